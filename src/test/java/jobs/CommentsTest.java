/*
 * Drives the home feed's comment sheet against the backend replacement and compares what the
 * screen shows with what the backend stores, read through the api helper. The tests read
 * Sure.homeFragment's current video, position and comment list by reflection, click views as a
 * user would, and use Host.idleUntil to wait for answers. answerLate swaps the HTTP client's
 * thread pool for a paused one, so requests made in the meantime only run after the screen has
 * moved on; this checks that late answers stay with their own video. The static helpers at the end
 * are shared with the other job tests.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerix.core.LoginActivity;
import com.belrerix.core.SplashScreenActivity;
import com.belrerix.core.Sure;
import com.download.snake.video.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.function.IntSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import adapter.CommentAdapter;
import app.CustomApp;
import app.media.VideoApi;
import host.AppTest;
import host.Host;
import pojo.ModelComment;
import pojo.ModelVideos;

/** Job 4: the home feed's comment sheet lists, adds (signed in), edits and deletes own comments, and shows the count. */
public class CommentsTest extends AppTest {

    @Test
    public void commentSheetListsAddsEditsAndDeletesOwnComment() throws Exception {
        Sure sure = openHome();
        ModelVideos video = field(sure.homeFragment, "video");
        View page = currentPage(sure);
        page.findViewById(R.id.layoutCommentDetails).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View title = sheet.findViewById(R.id.txtBottomSheetTitle);
        TextView input = sheet.findViewById(R.id.edtCommentDetails);
        View submit = sheet.findViewById(R.id.btnAddComment);
        RecyclerView list = sheet.findViewById(R.id.recyclerViewCommentBottomSheet);
        // n comes from the backend itself, so the test holds for whatever comments the seed has.
        int n = api("comment/list/" + video.videoId, null, JSONArray.class).length();
        // The sheet counts as loaded when its spinner is gone, the title reads Comments(n) and the
        // list has n rows.
        assertTrue(Host.idleUntil(() -> sheet.findViewById(R.id.progressBarBottomSheet).getVisibility() == View.GONE
                && text(title).equals("Comments(" + n + ")") && list.getAdapter().getItemCount() == n, 10000));

        // signed out, a reply asks to sign in
        input.setText("first try");
        submit.performClick();
        // A signed-out reply starts LoginActivity instead of sending anything; signIn then stores
        // a login so the next reply goes through.
        assertEquals(LoginActivity.class.getName(), shadowOf(sure).getNextStartedActivity().getComponent().getClassName());
        int me = signIn("comments");

        // The nanoTime suffix makes the text unique, so stored finds only this comment.
        String text = "Lovely clip " + System.nanoTime();
        input.setText(text);
        submit.performClick();
        assertTrue(Host.idleUntil(() -> text(title).equals("Comments(" + (n + 1) + ")"), 10000));
        // The count on the feed page is updated as well as the sheet title, and the stored comment
        // carries the signed-in user's id.
        assertEquals(String.valueOf(n + 1), text(page.findViewById(R.id.txtCommentsCountDetails)));
        assertEquals(me, stored(video, text).getInt("user_id"));

        chooseOnLastRow(list, "Edit");
        // Edit loads the comment into the input and renames the button Edit; once the edit is
        // saved it reads Reply again.
        assertEquals(text, text(input));
        assertEquals("Edit", text(submit));
        input.setText(text + " edited");
        submit.performClick();
        assertTrue(Host.idleUntil(() -> stored(video, text + " edited") != null
                && text(lastRow(list).findViewById(R.id.txtMessageComment)).equals(text + " edited"), 10000));
        assertEquals("Reply", text(submit));

        // Deleting brings both counts back to n and removes the comment from the backend.
        chooseOnLastRow(list, "Delete");
        assertTrue(Host.idleUntil(() -> text(title).equals("Comments(" + n + ")"), 10000));
        assertEquals(n, list.getAdapter().getItemCount());
        assertNull(stored(video, text + " edited"));
        assertEquals(String.valueOf(n), text(page.findViewById(R.id.txtCommentsCountDetails)));
    }

    @Test
    public void aLateListAndAnEditLeftOpenStayWithTheirVideo() throws Exception {
        Sure sure = openHome();
        signIn("moving");
        // The list request is held while the sheet is opened, closed and the feed moved to row 1,
        // so its answer arrives for a video that is no longer shown.
        answerLate(() -> { // the list arrives after the sheet is closed and the feed has moved on
            currentPage(sure).findViewById(R.id.layoutCommentDetails).performClick();
            Host.idleUntil(() -> false, 300);
            ShadowDialog.getLatestDialog().dismiss();
            showVideoAt(sure, 1);
        });
        // Gives the late answer time to be handled before the next sheet is opened.
        Host.idleUntil(() -> false, 500);

        ModelVideos video = field(sure.homeFragment, "video");
        Dialog sheet = openLoadedSheet(sure);
        TextView input = sheet.findViewById(R.id.edtCommentDetails);
        RecyclerView list = sheet.findViewById(R.id.recyclerViewCommentBottomSheet);
        int n = list.getAdapter().getItemCount();
        String text = "Kept " + System.nanoTime();
        input.setText(text);
        sheet.findViewById(R.id.btnAddComment).performClick();
        assertTrue(Host.idleUntil(() -> stored(video, text) != null && list.getAdapter().getItemCount() == n + 1, 10000));
        // The new comment is the last row; scrolling it into view lets chooseOnLastRow find that
        // row rather than fall back to the whole list.
        list.scrollToPosition(n);
        Host.idleUntil(() -> list.getLayoutManager().findViewByPosition(n) != null, 2000);
        chooseOnLastRow(list, "Edit"); // then the sheet is closed, and a reply on the next video is a new comment
        sheet.dismiss();
        showVideoAt(sure, 2);
        ModelVideos next = field(sure.homeFragment, "video");
        openLoadedSheet(sure);
        input.setText(text + " next");
        sheet.findViewById(R.id.btnAddComment).performClick();
        assertTrue(Host.idleUntil(() -> stored(next, text + " next") != null, 10000));
        // The first video's comment keeps its original text, so the edit left open did not carry
        // over.
        assertTrue(stored(video, text) != null);
    }

    /** Opens the current video's comment sheet and waits for its list. */
    private static Dialog openLoadedSheet(Sure sure) {
        currentPage(sure).findViewById(R.id.layoutCommentDetails).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Waits both for the fragment's comments field to be set and for the spinner to be hidden.
        assertTrue(Host.idleUntil(() -> field(sure.homeFragment, "comments") != null
                && sheet.findViewById(R.id.progressBarBottomSheet).getVisibility() == View.GONE, 10000));
        return sheet;
    }

    @Test
    public void onlyOwnCommentsOfferEditAndDelete() throws Exception {
        ArrayList<ModelComment> comments = new ArrayList<>();
        // Two comments, written by users 7 and 8.
        for (int user = 7; user <= 8; user++) {
            ModelComment c = new ModelComment();
            c.userId = user;
            comments.add(c);
        }
        CommentAdapter adapter = new CommentAdapter(Robolectric.buildActivity(Activity.class).setup().get(), comments);
        // Signed out, no row offers the menu; signed in as user 8, only user 8's row does.
        assertEquals(View.GONE, moreButton(adapter, 1).getVisibility());
        CustomApp.getInstance().getPrefsManager().saveLoginInfo(new JSONArray("[{\"name\":\"id\",\"value\":8}]"));
        assertEquals(View.GONE, moreButton(adapter, 0).getVisibility());
        assertEquals(View.VISIBLE, moreButton(adapter, 1).getVisibility());
    }

    private static View moreButton(CommentAdapter adapter, int position) {
        // Creates and binds a holder by hand with a bare FrameLayout parent, so no RecyclerView is
        // needed.
        CommentAdapter.CommentViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(adapter.activity), 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView.findViewById(R.id.imgMoreComment);
    }

    private static View lastRow(RecyclerView list) {
        // When the last row is not laid out this returns the list itself, so findViewById then
        // searches the rows that are.
        View row = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
        return row != null ? row : list;
    }

    private static void chooseOnLastRow(RecyclerView list, String action) {
        View more = lastRow(list).findViewById(R.id.imgMoreComment);
        // The more button must be visible, which happens only on the signed-in user's own
        // comments.
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The click listener is called directly for the item whose title matches; if no title
        // matches, nothing is chosen.
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (item.getTitle().toString().equals(action)) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
            }
        }
        // Lets the chosen action's effect reach the screen.
        Host.idleUntil(() -> false, 300);
    }

    /** The backend's stored comment with this content on the video, or null. */
    private static JSONObject stored(ModelVideos video, String content) {
        try {
            // Fetches the whole list on every call, so it can be polled inside idleUntil.
            JSONArray all = api("comment/list/" + video.videoId, null, JSONArray.class);
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("content").equals(content)) {
                    return all.getJSONObject(i);
                }
            }
            return null;
        } catch (Exception e) {
            // Wrapped as an AssertionError so this can be called inside lambdas without a throws
            // clause.
            throw new AssertionError(e);
        }
    }

    // ---- shared by the job tests ----

    /** Launcher → Sure; returns once the home feed has made a video the current one. */
    static Sure openHome() {
        Sure sure = Host.follow(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), Sure.class, 10000);
        // Ready once the home fragment has a current video and that video's page is laid out.
        assertTrue(Host.idleUntil(() -> field(sure.homeFragment, "video") != null && currentPage(sure) != null, 10000));
        return sure;
    }

    /** Scrolls the home feed to that row and stops on it, as a swipe does. */
    static void showVideoAt(Sure sure, int position) {
        showVideoAt(sure.findViewById(R.id.recyclerViewDetails), () -> CommentsTest.<Integer>field(sure.homeFragment, "currentPosition"), position);
    }

    /** Scrolls a feed to that row and stops on it, until the screen's current row is that one. */
    static void showVideoAt(RecyclerView feed, IntSupplier current, int position) {
        feed.scrollToPosition(position);
        // After the jump, a one-pixel smooth scroll ends the way a swipe would; the wait then
        // holds until the screen reports that row as current.
        feed.smoothScrollBy(0, 1);
        assertTrue(Host.idleUntil(() -> current.getAsInt() == position, 5000));
    }

    /** Runs {@code meanwhile} while the app's requests wait, then sends them: their answers come late. */
    static void answerLate(Runnable meanwhile) {
        ExecutorService pool = VideoApi.client.getThreadPool();
        PausedExecutorService held = new PausedExecutorService();
        // The original pool is put back in finally even if meanwhile throws; the held requests run
        // only after that.
        VideoApi.client.setThreadPool(held);
        try {
            meanwhile.run();
        } finally {
            VideoApi.client.setThreadPool(pool);
        }
        held.runAll();
    }

    static View currentPage(Sure sure) {
        RecyclerView feed = sure.findViewById(R.id.recyclerViewDetails);
        // Null when the current row is not laid out.
        return feed.getLayoutManager().findViewByPosition(CommentsTest.<Integer>field(sure.homeFragment, "currentPosition"));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Registers a new user with the backend and stores the login info as LoginActivity does; returns its id. */
    public static int signIn(String name) throws Exception {
        // The username gets a nanoTime suffix, so every call registers a new user.
        JSONObject answer = api("user/register", "type=google&name=" + name + "&username=test-" + name + System.nanoTime(), JSONObject.class);
        CustomApp.getInstance().getPrefsManager().saveLoginInfo(answer.getJSONArray("values"));
        // The first name/value pair of the answer holds the new user's id.
        return answer.getJSONArray("values").getJSONObject(0).getInt("value");
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField finds only fields declared on the object's own class, not inherited
            // ones.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A request to the backend's API (GET without a form, else POST); the answer as JSONArray or JSONObject. */
    public static <T> T api(String path, String form, Class<T> type) throws Exception {
        String body = Host.http("http://127.0.0.1:" + Host.PORT + "/api/" + path, form);
        // The caller picks JSONArray or JSONObject to match the shape the endpoint returns.
        return type.cast(type == JSONArray.class ? new JSONArray(body) : new JSONObject(body));
    }
}
