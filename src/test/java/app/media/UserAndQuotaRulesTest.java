/*
 * Checks two rules kept in the app's preferences through PrefsManager. The first is that stored
 * login info becomes the current user, and updateUserInfo rewrites its name and avatar while
 * keeping its id and token. The second is the hourly upload quota: its limit comes from the
 * backend's config answer, and its count starts over when the stored hour is older than the
 * current one. Before anything is saved, getCurrentUser is null and the limit is 2.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.CustomApp;
import host.AppTest;
import host.Host;
import jobs.SignInSettingsTest;
import jobs.UploadTest;
import pojo.UserModel;

/** AppUtils.getCurrentUser / updateUserInfo, and the hourly upload quota. */
public class UserAndQuotaRulesTest extends AppTest {

    /**
     * The app's preferences wrapper; corrupt or out-of-range values are written straight into
     * PrefsManager.prefs instead.
     */
    private final PrefsManager prefs = CustomApp.getInstance().getPrefsManager();

    @Test
    public void storedLoginIsTheCurrentUserAndEditsKeepItsIdAndToken() throws Exception {
        assertNull(AppUtils.getCurrentUser());

        // Login info is stored as name/value pairs; id 7 and token tok7 are the parts the edit
        // below must leave alone.
        prefs.saveLoginInfo(new JSONArray("[{\"name\":\"id\",\"value\":7},{\"name\":\"name\",\"value\":\"John\"},"
                + "{\"name\":\"type\",\"value\":\"google\"},{\"name\":\"token\",\"value\":\"tok7\"},"
                + "{\"name\":\"url\",\"value\":\"http://h/a.png\"}]"));
        AppUtils.updateUserInfo("Johnny", "http://h/b.jpg");
        UserModel user = AppUtils.getCurrentUser();
        assertEquals(7, user.userId);
        assertEquals("Johnny", user.name);
        assertEquals("tok7", user.token);
        assertEquals("http://h/b.jpg", user.avatarUrl);

        // A stored value that is not JSON makes updateUserInfo leave it as it is, neither
        // overwriting nor clearing it.
        PrefsManager.prefs.edit().putString("login_info_new", "not json").apply();
        AppUtils.updateUserInfo("X", "Y");
        assertEquals("not json", prefs.getLoginInfo());
    }

    @Test
    public void uploadQuotaComesFromTheConfigAndResetsEachHour() throws Exception {
        // With no config stored the limit is 2; after the backend's config answer is saved it is
        // 5.
        assertEquals(2, AppUtils.getMaxUploadCount());
        prefs.setUpdateRes(Host.http(CustomApp.configUrl, null));
        assertEquals(5, AppUtils.getMaxUploadCount());
        // The limit counts as reached at count equal to the limit: 4 of 5 still allows an upload,
        // 5 of 5 does not.
        prefs.setUploadCount(4);
        assertFalse(VideoUploader.isUploadLimitReached());
        prefs.setUploadCount(5);
        assertTrue(VideoUploader.isUploadLimitReached());

        // a full quota refuses the upload before sending
        SignInSettingsTest.signIn("quota" + System.nanoTime());
        File video = UploadTest.fakeVideo(new File(RuntimeEnvironment.getApplication().getFilesDir(), "q.mp4"), 240, 320);
        // The count is still 5 from above, so uploadVideo returns false and shows the limit toast.
        assertFalse(VideoUploader.uploadVideo(video.getAbsolutePath(), "_1", "quota"));
        assertEquals("Max video upload limit is finished ", ShadowToast.getTextOfLatestToast());

        // The hour is kept as the int form of yyyyMMddHH, which fits in an int and grows with
        // time, so comparing two keys compares hours.
        int hour = Integer.parseInt(new SimpleDateFormat("yyyyMMddHH", Locale.getDefault()).format(new Date()));
        // A stored hour one below the current one makes updateUploadDate zero the count and store
        // the current hour.
        PrefsManager.prefs.edit().putInt("date_to_upload", hour - 1).apply();
        prefs.updateUploadDate();
        assertEquals(0, prefs.getUploadCount());
        assertEquals(hour, prefs.getDateToUpload());
        prefs.setUploadCount(3);
        // A second call within the same hour keeps the count.
        prefs.updateUploadDate();
        assertEquals(3, prefs.getUploadCount());
        // a clock set back does not reset it
        PrefsManager.prefs.edit().putInt("date_to_upload", hour + 1).apply();
        prefs.updateUploadDate();
        assertEquals(3, prefs.getUploadCount());
    }
}
