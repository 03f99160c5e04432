/*
 * Tests a user's profile screen, the Following tab and the own-profile tab, all against the local
 * backend at BASE. signIn registers or reuses a social account and saves its login through the
 * prefs manager, so the screens act as that user. upload and profileValue write and read backend
 * state directly, to set up and cross-check what the screens show. shownIds polls a
 * VideoListFragment until its list loads and returns only the video rows. Each test first signs
 * in, then opens a screen and polls with Host.idleUntil, because loads finish asynchronously.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import android.widget.TextView;

import com.belrerix.core.AllUserProfileActivity;
import com.belrerix.core.Sure;
import com.download.snake.video.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.CustomApp;
import app.media.FavoritesDb;
import app.profile.FollowersFragment;
import app.profile.ProfileFragment;
import app.profile.VideoListFragment;
import host.AppTest;
import host.Host;
import pojo.ModelVideos;
import pojo.UserModel;

/** Jobs 8 (a user's profile), 11 (Following tab) and 12 (own profile tab). */
public class ProfileAndFollowTest extends AppTest {

    /**
     * Backend root that all helpers here build their URLs on.
     */
    static final String BASE = "http://127.0.0.1:8090/";

    /** A GET (form null) or url-encoded POST to the backend. */
    static String http(String path, String form) throws Exception {
        return Host.http(BASE + path, form);
    }

    /** Signs a social account in (registered on first use) and stores the login as LoginActivity does: {id, token}. */
    static String[] signIn(String socialId, String name) throws Exception {
        // Spaces in the name become '+' for the url-encoded form. The returned "values" array is
        // saved whole; entry 0 holds the user id and entry 3 the token, and those two are
        // returned.
        JSONArray values = new JSONObject(http("api/user/register", "type=google&username=" + socialId + "&name="
                + name.replace(' ', '+'))).getJSONArray("values");
        CustomApp.getInstance().getPrefsManager().saveLoginInfo(values);
        return new String[]{values.getJSONObject(0).getString("value"), values.getJSONObject(3).getString("value")};
    }

    /** A video of that user, sent as the app's multipart video/upload. */
    static void upload(String[] user, String title, String categories) throws Exception {
        // The multipart body is assembled by hand with the fixed boundary "xyz". Each key/value
        // pair becomes one form-data part.
        String body = "";
        String[] kv = {"id", user[0], "key", user[1], "title", title, "categories", categories, "displayType", "portrait"};
        for (int k = 0; k < kv.length; k += 2) {
            body += "--xyz\r\nContent-Disposition: form-data; name=\"" + kv[k] + "\"\r\n\r\n" + kv[k + 1] + "\r\n";
        }
        // The file part carries the literal bytes "mp4", then the closing "--xyz--" boundary.
        body += "--xyz\r\nContent-Disposition: form-data; name=\"uploaded_file\"; filename=\"v.mp4\"\r\n\r\nmp4\r\n--xyz--\r\n";
        // The upload only counts as done when the JSON reply has code 200.
        assertEquals(200, new JSONObject(Host.send(BASE + "api/video/upload", "multipart/form-data; boundary=xyz", body.getBytes(StandardCharsets.UTF_8))).getInt("code"));
    }

    /**
     * Fetches the profile as seen by viewerId ("0" for no viewer) and returns the value of the
     * entry with the given name as a string. The loop has no end test; an absent name ends with
     * the JSONException that getJSONObject throws once i passes the array's end.
     */
    static String profileValue(int userId, String viewerId, String name) throws Exception {
        JSONArray values = new JSONObject(http("api/user/get/" + userId + "/" + viewerId, null)).getJSONArray("values");
        for (int i = 0; ; i++) {
            if (values.getJSONObject(i).getString("name").equals(name)) return values.getJSONObject(i).get("value").toString();
        }
    }

    /** Ids of the grid's videos (ad and loading rows left out) once it shows some. */
    static List<Integer> shownIds(VideoListFragment grid) {
        // The wait's result is not checked; after 10 seconds the current list is read as it is.
        Host.idleUntil(() -> grid.adapter != null && !grid.swipeRefresh.isRefreshing() && !grid.videos.isEmpty(), 10000);
        List<Integer> ids = new ArrayList<>();
        // viewType 1 marks the video rows; any other type is skipped.
        for (ModelVideos v : grid.videos) if (v.viewType == 1) ids.add(v.videoId);
        return ids;
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void userProfileShowsCountsFollowsAndListsVideos() throws Exception {
        // Only the user id is needed; it is the viewer id when reading the "follow" flag later.
        String me = signIn("p8-viewer", "Pia Eight")[0];
        // Baseline follower count of user 1, read without a viewer.
        int followers = Integer.parseInt(profileValue(1, "0", "followers"));
        UserModel maya = new UserModel();
        maya.userId = 1;
        ProfileFragment profile = (ProfileFragment) Robolectric.buildActivity(AllUserProfileActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), AllUserProfileActivity.class).putExtra("user_model", maya)).setup()
                .get().getSupportFragmentManager().findFragmentById(R.id.containerUser);
        // "Follow" only appears once the profile has loaded for a viewer who does not follow yet.
        assertTrue(Host.idleUntil(() -> text(profile.followButton).equals("Follow"), 10000));
        // The two count texts must equal the backend's followers and status values.
        assertEquals(followers + " " + profileValue(1, "0", "status"),
                text(profile.followersCountText) + " " + text(profile.videoCountText));

        // Following raises the shown count by one and makes the backend report "follow" as true
        // for this viewer.
        profile.followButton.performClick();
        assertTrue(Host.idleUntil(() -> text(profile.followButton).equals("Unfollow"), 10000));
        assertEquals(String.valueOf(followers + 1), text(profile.followersCountText));
        assertEquals("true", profileValue(1, me, "follow"));

        profile.followersLayout.performClick();
        assertTrue(Host.idleUntil(() -> profile.userList.size() == followers + 1, 10000));
        // The new follower is listed last, at index followers.
        assertEquals("Pia Eight", profile.userList.get(followers).name);
        profile.followingLayout.performClick();
        assertTrue(Host.idleUntil(() -> !profile.userList.isEmpty(), 10000));
        assertEquals("Ravi Kumar", profile.userList.get(0).name);
        // Size of the following list, kept to check that the next dialog holds nothing extra.
        int following = profile.userList.size();
        profile.followersLayout.performClick(); // closed before its list arrives: none of it in the next dialog
        // The followers dialog is closed before its list arrives, then the following list is
        // opened again.
        profile.dialog.dismiss();
        profile.followingLayout.performClick();
        assertTrue(Host.idleUntil(() -> profile.progressBar.getVisibility() == View.GONE, 10000));
        // Extra idle time so a late followers reply would have landed before the size check.
        Host.idleUntil(() -> false, 500);
        assertEquals(following, profile.userList.size());

        // The profile's first tab lists user 1's videos, among them ids 1 and 4.
        List<Integer> ids = shownIds(profile.fragments.get(0));
        assertTrue(ids.contains(1) && ids.contains(4));

        // Unfollowing brings the button and the count back to the baseline.
        profile.followButton.performClick();
        assertTrue(Host.idleUntil(() -> text(profile.followButton).equals("Follow"), 10000));
        assertEquals(String.valueOf(followers), text(profile.followersCountText));
    }

    @Test
    public void followingTabShowsFollowedUsersAndTheirVideos() throws Exception {
        String[] me = signIn("p11-viewer", "Fay Eleven");
        // Follows user 2 straight through the API, using the signed-in id and token in the path.
        http("api/user/follow/2/" + me[0] + "/" + me[1], null);
        Sure sure = Robolectric.buildActivity(Sure.class).setup().get();
        sure.followTabLayout.performClick();
        FollowersFragment follow = sure.followFragment;
        // Exactly one followed user is expected for this fresh account.
        assertTrue(Host.idleUntil(() -> follow.followers.size() == 1, 10000));
        assertEquals("Ravi Kumar", follow.followers.get(0).name);

        // The Following tab hosts a video list in containerFollow showing the followed user's
        // videos, ids 2 and 5.
        VideoListFragment feed = (VideoListFragment) follow.getChildFragmentManager().findFragmentById(R.id.containerFollow);
        List<Integer> ids = shownIds(feed);
        assertTrue(ids.contains(2) && ids.contains(5));

        // Waits until row 0 is bound; tapping it must start AllUserProfileActivity for user 2.
        Host.idleUntil(() -> follow.followersRecyclerView.findViewHolderForAdapterPosition(0) != null, 5000);
        follow.followersRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(2, Host.follow(sure, AllUserProfileActivity.class, 5000).user.userId);
    }

    @Test
    public void ownProfileTabShowsUploadsAndLikedVideos() throws Exception {
        String[] me = signIn("p12-owner", "Owen Twelve");
        // One upload, so the own video count should read "1".
        upload(me, "Owen's own clip", "_78");
        // Liked video 3 exists only in the local FavoritesDb. Its thumb is non-empty because
        // getFavorites skips rows with an empty thumb.
        ModelVideos liked = new ModelVideos(1);
        liked.videoId = 3;
        liked.thumb = BASE + "media/thumb_3.png";
        new FavoritesDb(RuntimeEnvironment.getApplication()).addFavorite(liked);

        Sure sure = Robolectric.buildActivity(Sure.class).setup().get();
        sure.profileTabLayout.performClick();
        ProfileFragment profile = sure.profileFragment;
        // videoCountText may still be null before the tab's view exists, hence the null check
        // inside the wait.
        assertTrue(Host.idleUntil(() -> profile.videoCountText != null && text(profile.videoCountText).equals("1"), 10000));
        // On the own profile the follow button reads "Edit Profile" next to the name.
        assertEquals("Owen Twelve Edit Profile", text(profile.nameText) + " " + text(profile.followButton));
        assertEquals(1, shownIds(profile.fragments.get(0)).size());
        // The single listed video belongs to the signed-in user.
        assertEquals(Integer.parseInt(me[0]), profile.fragments.get(0).videos.get(0).uploaderId);

        // The second page lists the locally liked videos, here only id 3.
        profile.pager.setCurrentItem(1);
        assertEquals(Arrays.asList(3), shownIds(profile.fragments.get(1)));
    }
}
