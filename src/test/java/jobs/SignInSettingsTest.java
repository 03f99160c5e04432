/*
 * Drives the sign-in, profile-edit and settings screens under Robolectric against a live backend
 * reached through Host.http, checking both the login that PrefsManager stores and what the backend
 * answers. register and value read a backend user, whose "values" array holds name/value pairs.
 * signIn stores such a user the way the login screen does, so a test can start already logged in.
 * started and answer carry startActivityForResult requests and their results between activities by
 * hand, because the shadows only record started activities. All tests share the application's
 * PrefsManager, so each one clears or replaces the login before relying on it.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;

import com.belrerix.core.EditUserActivity;
import com.belrerix.core.LoginActivity;
import com.belrerix.core.PrivacyPolicy;
import com.belrerix.core.SettingActivity;
import com.belrerix.core.Sure;
import com.download.snake.video.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import net.alhazmy13.mediapicker.Image.ImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.CustomApp;
import app.media.AppUtils;
import app.media.PrefsManager;
import host.AppTest;
import host.Host;
import pojo.UserModel;

/** Jobs 14 (sign in), 13 (edit profile) and 15 (settings). */
public class SignInSettingsTest extends AppTest {

    /**
     * Prefixes the path with CustomApp.apiUrl and returns the response body that Host.http gives
     * back as text.
     */
    static String api(String path, String form) throws Exception {
        return Host.http(CustomApp.apiUrl + path, form);
    }

    /** The backend's user for a social id (user/register answers an existing user unchanged). */
    public static JSONObject register(String name, String socialId, String type) throws Exception {
        // Besides signing in, tests call this with the throwaway name "x" only to read an existing
        // user's current fields back.
        return new JSONObject(api("user/register", "name=" + name + "&username=" + socialId + "&type=" + type));
    }

    /** Stores a new backend user as the login, the way LoginActivity does. */
    public static UserModel signIn(String socialId) throws Exception {
        // The social id doubles as the display name, which is why the edit screen is expected to
        // open with the social id in its name field.
        JSONObject answer = register(socialId, socialId, "google");
        // The stored login is the backend's raw values array, and the returned model is read back
        // through AppUtils after the save.
        prefs().saveLoginInfo(answer.getJSONArray("values"));
        return AppUtils.getCurrentUser();
    }

    static String value(JSONObject answer, String name) throws Exception {
        JSONArray values = answer.getJSONArray("values");
        // The loop has no bound, so a missing name never yields null: once i passes the end,
        // getJSONObject throws JSONException and the test fails. For example, with entries id and
        // name, looking up "url" throws at i = 2.
        for (int i = 0; ; i++) if (values.getJSONObject(i).getString("name").equals(name)) return values.getJSONObject(i).getString("value");
    }

    static PrefsManager prefs() {
        // One PrefsManager held by the application instance, so writes made in one helper or test
        // are seen by every screen built afterwards.
        return CustomApp.getInstance().getPrefsManager();
    }

    /** Creates the activity that {@code from} started for a result. */
    static Activity started(Activity from, Class<? extends Activity> type) {
        // peek leaves the request queued, so answer can still take it later with
        // getNextStartedActivityForResult; call started before answer for the same request.
        ShadowActivity.IntentForResult request = shadowOf(from).peekNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        // The new activity is built from the request's own intent, so it receives the same extras
        // that the caller sent.
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    /** Hands the finished {@code to}'s result back to {@code from}. */
    static void answer(Activity from, Activity to) {
        // getNext consumes the pending request, so each call needs a request that has not been
        // answered yet. The target's recorded result code and intent then reach the caller's
        // onActivityResult.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    private static LoginActivity signInWith(int button) {
        // Clearing first means isLoggedIn can only turn true through this sign-in.
        prefs().clearLoginInfo();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(button).performClick();
        // Only the Google button starts an activity for a result. It is answered with RESULT_OK
        // and an empty intent; the other button needs no answer.
        if (button == R.id.imgBtnLoginGoogle) {
            shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        }
        // Waits up to 10000 ms for both the stored login and the login screen finishing.
        assertTrue(Host.idleUntil(() -> prefs().isLoggedIn() && login.isFinishing(), 10000));
        return login;
    }

    @Test
    public void facebookAndGoogleSignInRegisterWithTheAvatar() throws Exception {
        signInWith(R.id.imgBtnLoginFacebook);
        UserModel facebook = AppUtils.getCurrentUser();
        assertEquals("Test User", facebook.name);
        assertTrue(facebook.avatarUrl, facebook.avatarUrl.contains("/media/avatar_" + facebook.userId + "_"));

        signInWith(R.id.imgBtnLoginGoogle);
        UserModel google = AppUtils.getCurrentUser();
        // A second provider account becomes a separate backend user with its own avatar path.
        assertNotEquals(facebook.userId, google.userId);
        assertTrue(google.avatarUrl.contains("/media/avatar_" + google.userId + "_"));

        signInWith(R.id.imgBtnLoginFacebook);
        // Signing in again with the first account returns the same user id, so the backend reuses
        // users per social id.
        assertEquals(facebook.userId, AppUtils.getCurrentUser().userId);
    }

    @Test
    public void googleAccountWithoutPhotoSignsInAndCancelledSignInsStoreNothing() throws Exception {
        prefs().clearLoginInfo();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // The Google stand-in's identity: a new id and no photo.
        final Context app = RuntimeEnvironment.getApplication();
        // nanoTime gives a social id that no earlier run registered, so the accepted sign-in below
        // creates a new backend user.
        final String id = "nophoto" + System.nanoTime();
        final Resources base = app.getResources();
        // getString answers "" for the photo string and the fresh id for the account id string,
        // and delegates every other resource to the real Resources.
        final Resources noPhoto = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override public String getString(int resId) {
                return resId == R.string.stub_account_photo ? "" : resId == R.string.stub_account_id ? id : base.getString(resId);
            }
        };
        // The client is obtained through an activity whose application context serves noPhoto, so
        // the sign-in answered below reports the fresh id and an empty photo, as the last
        // assertions check.
        GoogleSignIn.getClient(new Activity() {
            @Override public Context getApplicationContext() {
                return new ContextWrapper(app) {
                    @Override public Resources getResources() { return noPhoto; }
                };
            }
        }, null);

        login.googleButton.performClick();
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        // A false condition simply idles for 300 ms, letting the result handling post its toast.
        Host.idleUntil(() -> false, 300);
        assertEquals("Error while login !", ShadowToast.getTextOfLatestToast());
        // A direct call with request code 64206 takes a different branch, which shows the
        // cancelled toast.
        login.onActivityResult(64206, Activity.RESULT_CANCELED, null);
        assertEquals("Operation has been cancelled !", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().isLoggedIn());
        assertFalse(login.isFinishing());

        // The same request intent is reused, now answered with RESULT_OK, and the login then
        // completes.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        assertTrue(Host.idleUntil(() -> prefs().isLoggedIn() && login.isFinishing(), 10000));
        UserModel user = AppUtils.getCurrentUser();
        assertEquals("Test User", user.name);
        // With an empty photo, the avatar falls back to the backend's default image instead of an
        // uploaded one.
        assertTrue(user.avatarUrl, user.avatarUrl.endsWith("/media/default_avatar.png"));
        // Reading the fresh id back from the backend proves the stored login is the user created
        // for it.
        assertEquals(String.valueOf(user.userId), value(register("x", id, "google"), "id"));
    }

    @Test
    public void editProfileSendsTheNewNameAndTheCroppedAvatar() throws Exception {
        String socialId = "edit" + System.nanoTime();
        UserModel user = signIn(socialId);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditUserActivity edit = Robolectric.buildActivity(EditUserActivity.class).setup().get();
        assertEquals(socialId, edit.nameInput.getText().toString());

        edit.nameInput.setText("");
        // Saving with an empty name only sets the field error; the screen does not finish.
        edit.saveButton.performClick();
        assertEquals("Required", String.valueOf(edit.nameInput.getError()));

        // pick: the replacement picker asks the system picker, which answers with a content Uri
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 400 by 300 bitmap encoded as PNG bytes, served below as the picked image.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/77");
        // The supplier builds a new stream for each open, so the image can be read more than once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        edit.profileImage.performClick();
        Activity picker = started(edit, ImageActivity.class);
        // The picker itself launched a pick for a result, and answering it with the content Uri
        // makes the picker finish with its own result.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(picked));
        answer(edit, picker);
        Activity crop = started(edit, CropImageActivity.class);
        // The crop screen's result is handed back without any cropping done in the test; the edit
        // screen then holds a .jpg path.
        answer(edit, crop);
        assertTrue(edit.imagePath != null && edit.imagePath.endsWith(".jpg"));

        edit.nameInput.setText("New Name");
        edit.saveButton.performClick();
        // Saving uploads the name and the avatar; the test waits up to 10 s for the screen to
        // finish.
        assertTrue(Host.idleUntil(edit::isFinishing, 10000));
        JSONObject backend = register("x", socialId, "google");
        assertEquals("New Name", value(backend, "name"));
        assertTrue(value(backend, "url").contains("/media/avatar_" + user.userId + "_"));
        assertEquals("New Name", AppUtils.getCurrentUser().name);
        // The locally stored user now carries exactly the avatar URL that the backend holds.
        assertEquals(value(backend, "url"), AppUtils.getCurrentUser().avatarUrl);
    }

    @Test
    public void settingsStoreTheSwitchesOpenTheBackendPagesAndLogOut() throws Exception {
        signIn("set" + System.nanoTime());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Defaults for a fresh login: notifications on and auto-play off. Each click stores the
        // new switch state immediately.
        assertTrue(settings.notificationSwitch.isChecked());
        assertFalse(settings.autoPlaySwitch.isChecked());
        settings.notificationSwitch.performClick();
        settings.autoPlaySwitch.performClick();
        assertFalse(prefs().isNotificationEnabled());
        assertTrue(prefs().isAutoPlayEnabled());

        // Three parallel arrays: index i pairs a settings row with its expected URL and page
        // heading.
        int[] rows = {R.id.layoutPrivacy, R.id.layoutTermOfUSe, R.id.layoutCommunityContentStanderd};
        String[] urls = {CustomApp.privacyPolicyUrl, CustomApp.termsUrl, CustomApp.getStandard()};
        String[] titles = {"Privacy Policy", "Terms of Use", "Community Standards"};
        PrivacyPolicy page = null;
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // page is reassigned on each pass, so after the loop it is the last page opened.
            page = Host.follow(settings, PrivacyPolicy.class, 2000);
            String url = shadowOf(page.webView).getLastLoadedUrl();
            assertEquals(urls[i], url);
            // Fetches the loaded URL itself and checks that the backend serves the page with the
            // matching heading.
            assertTrue(Host.http(url, null).contains("<h1>" + titles[i] + "</h1>"));
        }
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no mail app on this device
        // The page's client claims a mailto link (returns true) and stays open even though nothing
        // can handle it.
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "mailto:help@example.com"));
        assertFalse(page.isFinishing());

        // Logout clears the stored login and restarts at Sure with CLEAR_TASK, so no screen from
        // the logged-in task stays behind.
        settings.logoutLayout.performClick();
        assertFalse(prefs().isLoggedIn());
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(Sure.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
