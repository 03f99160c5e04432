/*
 * Tests the Explore tab, the video grid screen VideoListByTagsAndCat and the debug feed
 * VDODetCheck against the backend replacement, using helpers from ProfileAndFollowTest and
 * CommentsTest. openGrid starts the grid screen with the intent extras it reads and returns the
 * fragment it shows. countVideos counts only viewType 1 rows, which leaves loading and other rows
 * out. Failures are made by pointing CustomApp.apiUrl at the backend's down/ path and then back at
 * api/, and tests that upload videos delete them at the end.
 */
package jobs;

import static jobs.ProfileAndFollowTest.BASE;
import static jobs.ProfileAndFollowTest.http;
import static jobs.ProfileAndFollowTest.shownIds;
import static jobs.ProfileAndFollowTest.signIn;
import static jobs.ProfileAndFollowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.belrerix.core.Sure;
import com.belrerix.core.VDODet;
import com.belrerix.core.VDODetCheck;
import com.belrerix.core.VideoListByTagsAndCat;
import com.download.snake.video.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import adapter.ExploreAdapter;
import app.CustomApp;
import app.media.AppUtils;
import app.profile.ExploreFragment;
import app.profile.VideoListFragment;
import host.AppTest;
import host.Host;
import model.Category;
import model.ExploreTag;
import pojo.ModelComment;
import pojo.ModelVideos;

/** Jobs 9 (Explore), 10 (browse a grid, open a video) and 20 (debug feed). */
public class ExploreAndGridTest extends AppTest {

    static VideoListFragment gridOf(VideoListByTagsAndCat screen) {
        // The grid is the fragment placed in the containerTagsCategory slot.
        return (VideoListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.containerTagsCategory);
    }

    static VideoListFragment openGrid(int fromTab, int catId, String tag) {
        // Either a category id or a tag drives the grid; callers pass -1 or null for whichever is
        // not used.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListByTagsAndCat.class)
                .putExtra("from_tab", fromTab).putExtra("extra_cat_id", catId).putExtra("extra_cat_name", "Grid")
                .putExtra("extra_tag", tag).putExtra("extra_tag_to_search", tag);
        return gridOf(Robolectric.buildActivity(VideoListByTagsAndCat.class, intent).setup().get());
    }

    static int countVideos(List<ModelVideos> rows) {
        int n = 0;
        for (ModelVideos v : rows) if (v.viewType == 1) n++;
        return n;
    }

    @Test
    public void exploreShowsTagsAndCategoriesAndOpensTheirGrids() {
        Sure sure = Robolectric.buildActivity(Sure.class).setup().get();
        // The popular tab opens Explore, which has loaded once its progress layout is hidden.
        sure.popularTabLayout.performClick();
        ExploreFragment explore = sure.exploreFragment;
        assertTrue(Host.idleUntil(() -> explore.progressLayout != null
                && explore.progressLayout.getVisibility() == View.GONE, 10000));
        List<String> names = new ArrayList<>();
        for (Category c : explore.categories) names.add(c.name);
        // The seeded categories, in this order.
        assertEquals(Arrays.asList("Funny", "Love", "Sad", "Dance"), names);
        ExploreTag firstTag = explore.tags.get(0);
        assertTrue(countVideos(firstTag.videos) > 0);

        Host.idleUntil(() -> explore.categoryRecyclerView.findViewHolderForAdapterPosition(0) != null, 5000);
        explore.categoryRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        List<Integer> funny = shownIds(gridOf(Host.follow(sure, VideoListByTagsAndCat.class, 5000)));
        assertTrue(funny.contains(1) && funny.contains(4));
        assertFalse(funny.contains(5)); // tagged #funny, filed under Dance

        Host.idleUntil(() -> explore.exploreRecyclerView.findViewHolderForAdapterPosition(0) != null, 5000);
        ((ExploreAdapter.ExploreTagViewHolder) explore.exploreRecyclerView.findViewHolderForAdapterPosition(0))
                .moreView.performClick();
        VideoListFragment tagGrid = gridOf(Host.follow(sure, VideoListByTagsAndCat.class, 5000));
        // The tag's grid shows as many videos as the tag's row on Explore, and each one has the
        // tag's search key in its title or description, ignoring case.
        assertEquals(countVideos(firstTag.videos), shownIds(tagGrid).size());
        for (ModelVideos v : tagGrid.videos) {
            assertTrue(v.viewType != 1 || (v.title + v.description).toLowerCase().contains(firstTag.searchKey));
        }

        // A search from the Explore box opens a grid holding only seeded video 1.
        explore.searchEditText.setText("cucumber");
        explore.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList(1), shownIds(gridOf(Host.follow(sure, VideoListByTagsAndCat.class, 5000))));
    }

    @Test
    public void gridPagesOnAndTheVideoScreenHandsItsPagesBack() throws Exception {
        // Thirteen uploads into category 77 make a full first page of 10 and a second page of 3.
        String[] user = signIn("p10-uploader", "Una Ten");
        for (int i = 0; i < 13; i++) ProfileAndFollowTest.upload(user, "Grid clip " + i, "_77");
        VideoListFragment grid = openGrid(7, 77, null);
        assertEquals(10, shownIds(grid).size());

        Host.idleUntil(() -> grid.recyclerView.findViewHolderForAdapterPosition(0) != null, 5000);
        grid.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        VDODet details = Host.follow(grid.getActivity(), VDODet.class, 5000);
        // Scrolling the video screen to its end loads the next page there, and the grid's list
        // comes out equal to the screen's, so pages loaded on that screen reach the grid.
        details.detailsRecycler.scrollToPosition(details.videos.size() - 1);
        assertTrue(Host.idleUntil(() -> countVideos(grid.videos) == 13, 10000));
        assertEquals(details.videos, grid.videos);
        // After the first and second page the helper's page reads 1.
        assertEquals(1, grid.loadingHelper.page);

        CustomApp.apiUrl = BASE + "down/"; // a failed next page drops only the loading row
        List<ModelVideos> rows = new ArrayList<>(grid.videos);
        grid.recyclerView.scrollToPosition(grid.videos.size() - 1);
        Host.idleUntil(() -> false, 1000);
        assertFalse(grid.loadingHelper.loading);
        assertEquals(1, grid.loadingHelper.page); // the next scroll asks the failed page again
        assertEquals(rows, grid.videos);
        assertTrue(grid.recyclerView.findViewHolderForAdapterPosition(rows.size() - 1) != null); // still at the end
        CustomApp.apiUrl = BASE + "api/";
        grid.recyclerView.scrollToPosition(0); // so that scrolling to the end asks again
        Host.idleUntil(() -> false, 300);
        grid.recyclerView.scrollToPosition(grid.videos.size() - 1);
        // With the backend back, asking again ends the paging with all 13 videos and no loading
        // placeholder left.
        assertTrue(Host.idleUntil(() -> grid.loadingHelper.reachedEnd && !grid.loadingHelper.loading, 10000));
        assertEquals(13, countVideos(grid.videos));
        assertFalse(grid.videos.contains(AppUtils.loadingPlaceholder));
        List<ModelVideos> uploads = new ArrayList<>(grid.videos);

        grid.reloadVideos(); // pull to refresh: from the first page again
        assertTrue(Host.idleUntil(() -> !grid.loadingHelper.loading, 10000));
        // Refreshing shows only the first 10 videos again and clears reachedEnd.
        assertEquals(10, countVideos(grid.videos));
        assertFalse(grid.loadingHelper.reachedEnd);
        Sure sure = Robolectric.buildActivity(Sure.class).setup().get(); // a grid in Sure, no ad loaded:
        sure.profileTabLayout.performClick(); // every tap opens its video, the ad counter's 2nd too
        assertTrue(Host.idleUntil(() -> !sure.profileFragment.fragments.isEmpty(), 10000));
        VideoListFragment own = sure.profileFragment.fragments.get(0);
        shownIds(own);
        Host.idleUntil(() -> own.recyclerView.findViewHolderForAdapterPosition(0) != null, 5000);
        // Two taps in a row, each of which must start VDODet.
        for (int tap = 0; tap < 2; tap++) {
            own.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
            Host.follow(sure, VDODet.class, 5000);
        }
        for (ModelVideos v : uploads) { // leaves the other feeds as they were
            if (v.viewType == 1) http("api/video/delete", "user=" + user[0] + "&key=" + user[1] + "&id=" + v.mediaId);
        }
    }

    @Test
    public void gridShowsPromoAndEmptyStateAndRetriesAfterAnError() throws Exception {
        // The backend's config is fetched and its promo banner switched on before being stored, so
        // grids show the banner.
        JSONObject config = new JSONObject(http("config", null));
        config.getJSONObject("promo_banner").put("visible", true).put("title", "Try Snake");
        CustomApp.getInstance().getPrefsManager().setUpdateRes(config.toString());
        // A tag that matches nothing shows the empty state, with the promo still visible.
        VideoListFragment empty = openGrid(8, -1, "zzq-no-such-clip");
        assertTrue(Host.idleUntil(() -> empty.errorLayout.getVisibility() == View.VISIBLE, 10000));
        assertEquals("No related result found", text(empty.errorLayout.titleView));
        assertEquals(View.VISIBLE, empty.getView().findViewById(R.id.layoutPromo).getVisibility());
        assertEquals("Try Snake", text(empty.getView().findViewById(R.id.txtTitlePromo)));

        CustomApp.apiUrl = BASE + "down/";
        // A failing first load shows the error state; retry, after the API URL is restored, loads
        // video 1 and hides the error.
        VideoListFragment failing = openGrid(7, 1, null);
        assertTrue(Host.idleUntil(() -> failing.errorLayout.getVisibility() == View.VISIBLE, 10000));
        assertEquals("Something went wrong", text(failing.errorLayout.titleView));
        CustomApp.apiUrl = BASE + "api/";
        failing.errorLayout.retryButton.performClick();
        assertTrue(shownIds(failing).contains(1));
        assertEquals(View.GONE, failing.errorLayout.getVisibility());
    }

    static View comments(VDODetCheck check, int position) {
        // Throws if that row is not laid out.
        return check.detailsRecycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layoutCommentDetails);
    }

    @Test
    public void debugFeedLoadsTheTypedPageAndShowsComments() throws Exception {
        String[] user = signIn("p20-commenter", "Cody Twenty");
        for (int i = 0; i < 5; i++) ProfileAndFollowTest.upload(user, "Debug clip " + i, "_1"); // more than a page
        VDODetCheck check = Robolectric.buildActivity(VDODetCheck.class).setup().get();
        for (String typed : new String[]{"0", "1"}) {
            // Each typed page number is compared, id by id and in order, with the backend's own
            // answer for api/ plus that number.
            JSONArray page = new JSONArray(http("api/" + typed, null));
            ((EditText) check.findViewById(R.id.edtPage)).setText(typed);
            check.findViewById(R.id.btnLoad).performClick();
            assertTrue(Host.idleUntil(() -> check.videos.size() == page.length() && !check.progressDialog.isShowing(), 10000));
            for (int k = 0; k < page.length(); k++) assertEquals(page.getJSONObject(k).getInt("id"), check.videos.get(k).videoId);
        }
        assertTrue(check.videos.size() > 0);

        // A comment added straight through the API by the signed-in test user.
        http("api/comment/add", "user=" + user[0] + "&id=" + check.videos.get(0).videoId + "&comment=Debug+note");
        Host.idleUntil(() -> false, 500); // the list settles on its first video
        comments(check, 0).performClick();
        assertTrue(Host.idleUntil(() -> check.comments != null && !check.comments.isEmpty()
                && check.bottomSheetProgress.getVisibility() == View.GONE, 10000));
        ModelComment last = check.comments.get(check.comments.size() - 1);
        // The newly added comment is the last entry, shown as the commenter's name and message.
        assertEquals("Cody Twenty: Debug note", last.name + ": " + last.message);
        ((EditText) check.findViewById(R.id.edtPage)).setText("0"); // a full page to move through
        check.findViewById(R.id.btnLoad).performClick();
        assertTrue(Host.idleUntil(() -> check.videos.size() > 1 && !check.progressDialog.isShowing(), 10000));
        CommentsTest.answerLate(() -> { // the second video's list comes after the feed is back on the first
            comments(check, 0).performClick();
            Host.idleUntil(() -> false, 500);
            CommentsTest.showVideoAt(check.detailsRecycler, () -> check.currentPosition, 1);
            comments(check, 1).performClick();
            Host.idleUntil(() -> false, 500);
            CommentsTest.showVideoAt(check.detailsRecycler, () -> check.currentPosition, 0);
        });
        Host.idleUntil(() -> false, 500);
        // The second video's late list is not shown on the first video, so the comments field
        // stays null.
        assertNull(check.comments);
        // All of the user's uploads are read back from the backend and deleted.
        JSONArray uploads = new JSONArray(http("api/status/by/user/0/created/0/" + user[0], null));
        for (int i = 0; i < uploads.length(); i++) { // leaves the other feeds as they were
            http("api/video/delete", "user=" + user[0] + "&key=" + user[1] + "&id=" + uploads.getJSONObject(i).getInt("media_id"));
        }
    }
}
