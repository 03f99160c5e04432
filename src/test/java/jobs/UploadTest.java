/*
 * Exercises three ways of uploading a video under Robolectric: the Upload tab through the picker
 * to the new form, the older form with its input checks, and the bulk upload of a folder. Each
 * test signs in a new user whose name is made unique with System.nanoTime(), and prepares files
 * whose size, duration and frame the shadow media retriever will report. It then drives the
 * activities by clicking their views and waits with Host.idleUntil, because the uploads finish on
 * later looper turns. Finally it reads the stored video back from the backend through api(), by
 * category or language feed, to check its owner and display mode. Static DeviceVideos.rows, the
 * upload count in prefs() and CustomApp.apiUrl are shared between tests, so each test sets what it
 * relies on, and the bulk test puts apiUrl back.
 */
package jobs;

import static jobs.ProfileAndFollowTest.BASE;
import static jobs.SignInSettingsTest.answer;
import static jobs.SignInSettingsTest.api;
import static jobs.SignInSettingsTest.prefs;
import static jobs.SignInSettingsTest.signIn;
import static jobs.SignInSettingsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.EditText;

import com.belrerix.core.LoginActivity;
import com.belrerix.core.Sure;
import com.belrerix.core.UploadVideoActivity;
import com.belrerix.core.UploadVideoActivityNew;
import com.belrerix.core.UploadVideoActivity_Chi;
import com.belrerix.core.VideoPickerActivity;
import com.download.snake.video.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import net.alhazmy13.mediapicker.Video.VideoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.CustomApp;
import app.media.VideoUploader;
import host.AppTest;
import host.Host;
import pojo.UserModel;

/** Jobs 16 (upload from the Upload tab), 17 (older upload form) and 18 (bulk upload). */
public class UploadTest extends AppTest {

    /** MediaStore's video table as VideoPickerActivity reads it. */
    public static class DeviceVideos extends ContentProvider {
        /**
         * Static, so every provider instance and every test sees the same list; the Upload-tab
         * test clears it before adding its row. Each row's length must equal the column count of
         * the projection the caller asks for, or MatrixCursor.addRow throws
         * IllegalArgumentException.
         */
        static final ArrayList<Object[]> rows = new ArrayList<>();

        /**
         * Returning true marks the provider as started; the insert, delete, update and getType
         * overrides below do nothing and are not exercised.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Selection, arguments and sort order are ignored: every stored row comes back in
            // insertion order, whatever is asked.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }
    }

    /** A video file as the media retriever sees it: size, 10 s, a frame in the middle. */
    public static File fakeVideo(File file, int width, int height) throws Exception {
        // The file is written only when it is missing, so a file that already exists keeps its
        // bytes and length. Its content is not a playable video; what the code under test learns
        // comes from the metadata registered below.
        file.getParentFile().mkdirs();
        if (!file.exists()) Files.write(file.toPath(), ("video " + file.getName()).getBytes("UTF-8"));
        Context context = RuntimeEnvironment.getApplication();
        // Metadata is registered for both a file Uri and a plain path because the shadow retriever
        // answers only for the exact DataSource the caller passed to setDataSource. "10000" is a
        // duration of 10,000 ms, and the frame time 5,000,000 is in microseconds (5 s), the middle
        // of that duration.
        for (DataSource source : new DataSource[]{DataSource.toDataSource(context, Uri.fromFile(file)),
                DataSource.toDataSource(file.getAbsolutePath())}) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
            // The frame has the requested size, so 240x320 gives a portrait frame and 320x240 a
            // landscape one, as the displayMode assertions later expect.
            ShadowMediaMetadataRetriever.addFrame(source, 5000000L, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        }
        return file;
    }

    /** The backend's feed of a category, as JSON objects by description. */
    static JSONObject inCategory(int categoryId, String description) throws Exception {
        // Only the objects this one request returns are searched. The first one whose description
        // matches exactly is returned, otherwise null, and callers dereference the result, so a
        // missing upload fails the test there.
        JSONArray feed = new JSONArray(api("status/by/category/0/created/0/" + categoryId, ""));
        for (int i = 0; i < feed.length(); i++) {
            if (description.equals(feed.getJSONObject(i).optString("description"))) return feed.getJSONObject(i);
        }
        return null;
    }

    /**
     * Same linear scan as inCategory, but matching the integer "id" over any feed path.
     */
    static boolean inFeed(String feed, int videoId) throws Exception {
        JSONArray videos = new JSONArray(api(feed, ""));
        for (int i = 0; i < videos.length(); i++) if (videos.getJSONObject(i).getInt("id") == videoId) return true;
        return false;
    }

    /**
     * Granted on the shadow application so the activities' storage permission checks pass.
     */
    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void uploadTabPublishesADeviceVideoWithTwoCategoriesAndHashtags() throws Exception {
        UserModel user = signIn("tab" + System.nanoTime());
        grantStorage();
        File video = fakeVideo(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "beach.mp4"), 240, 320);
        // Each row holds the path and a duration of 15000 ms; the picker shows that as "00:15",
        // which is checked below.
        DeviceVideos.rows.clear();
        DeviceVideos.rows.add(new Object[]{video.getAbsolutePath(), 15000L});
        // "media" is the authority of MediaStore content Uris, so the picker's query is answered
        // by DeviceVideos.
        Robolectric.setupContentProvider(DeviceVideos.class, "media");

        Sure sure = Robolectric.buildActivity(Sure.class).setup().get();
        // The category response must be in prefs before the form builds its category views from
        // it.
        assertTrue(Host.idleUntil(() -> prefs().getCatRes() != null, 5000));
        sure.findViewById(R.id.layoutTabUpload).performClick();
        VideoPickerActivity picker = Host.follow(sure, VideoPickerActivity.class, 2000);
        assertEquals(1, picker.videos.size());
        assertEquals("00:15", picker.videos.get(0).title);
        picker.findViewById(R.id.txtBtnNextVideoPicker).performClick();
        UploadVideoActivityNew form = Host.follow(picker, UploadVideoActivityNew.class, 2000);

        assertEquals(4, form.categoryFlowLayout.getChildCount());
        // Clicking the second, third and fourth children selects three categories. The third
        // selection is refused with a toast, which leaves two ids joined as "_2_3".
        for (int i = 1; i <= 3; i++) form.categoryFlowLayout.getChildAt(i).performClick();
        assertEquals("Max two categories allowed", ShadowToast.getTextOfLatestToast());
        assertEquals("_2_3", form.joinSelectedCategoryIds());

        // The nanoTime suffix makes the description unique, so inCategory finds only this upload.
        String description = "Sunny day #beach" + System.nanoTime();
        // With an empty description, the join button inserts "#", which is then replaced by the
        // real text.
        form.findViewById(R.id.txtBtnJoinInActivity).performClick();
        assertEquals("#", form.descriptionEdit.getText().toString());
        form.descriptionEdit.setText(description);
        form.findViewById(R.id.txtBtnPublishVideo).performClick();
        // The form finishes as soon as publish is clicked, while the upload goes on. Completion is
        // therefore detected through the upload count, with a wait of up to 10 s.
        assertTrue(form.isFinishing());

        assertTrue(Host.idleUntil(() -> prefs().getUploadCount() == 1, 10000));
        assertEquals("Thank you for uploading video", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
        // 64 zero bytes with no registered metadata: uploadVideo is called directly and must
        // return false with the corrupted-file toast.
        File broken = new File(video.getParentFile(), "broken.mp4"); // no video track for the retriever
        Files.write(broken.toPath(), new byte[64]);
        assertFalse(VideoUploader.uploadVideo(broken.getAbsolutePath(), "_2", "Broken"));
        assertEquals("Video file corrupted", ShadowToast.getTextOfLatestToast());
        JSONObject uploaded = inCategory(3, description);
        assertEquals(user.userId, uploaded.getInt("userid"));
        assertEquals("portrait", uploaded.getString("displayMode"));
        // One upload is listed under both chosen categories with the same id.
        assertEquals(uploaded.getInt("id"), inCategory(2, description).getInt("id"));
    }

    @Test
    public void olderUploadFormChecksItsInputAndUploads() throws Exception {
        // With no login the form finishes at once and starts LoginActivity.
        prefs().clearLoginInfo();
        UploadVideoActivity signedOut = Robolectric.buildActivity(UploadVideoActivity.class).setup().get();
        assertTrue(signedOut.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());

        UserModel user = signIn("old" + System.nanoTime());
        // An upload count of 2 makes the form refuse at start with the hourly-limit toast. The
        // count is reset to 0 so that the later upload is allowed.
        prefs().setUploadCount(2);
        assertTrue(Robolectric.buildActivity(UploadVideoActivity.class).setup().get().isFinishing());
        assertEquals("Max video upload limit of this hour is finished", ShadowToast.getTextOfLatestToast());
        prefs().setUploadCount(0);

        grantStorage();
        // Both spinners need their lists, so the wait covers categories and languages.
        assertTrue(Host.idleUntil(() -> prefs().getCatRes() != null && prefs().getLanguageRes() != null, 5000));
        UploadVideoActivity form = Robolectric.buildActivity(UploadVideoActivity.class).setup().get();
        form.uploadButton.performClick();
        assertEquals("Please select video", ShadowToast.getTextOfLatestToast());

        // the video picker asks the system picker, which answers with a content Uri
        Uri picked = Uri.parse("content://media/external/video/media/5");
        // Opening the picked Uri yields 2048 zero bytes; the picker then returns a file path in
        // the EXTRA_VIDEO_PATH list.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(new byte[2048]));
        form.addVideoButton.performClick();
        Activity picker = started(form, VideoActivity.class);
        // Delivers RESULT_OK with the Uri as the answer to the intent the picker started.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(Host.idleUntil(picker::isFinishing, 5000));
        String path = shadowOf(picker).getResultIntent().getStringArrayListExtra("EXTRA_VIDEO_PATH").get(0);
        // Metadata can only be registered now, once the path is known; 320x240 makes this upload
        // landscape. The file the picker returned is not overwritten if it already exists.
        fakeVideo(new File(path), 320, 240);
        answer(form, picker);
        assertEquals(path, form.videoPath);
        assertEquals(new File(path).getName(), form.addVideoText.getText().toString());

        form.uploadButton.performClick();
        // An empty description is rejected with the field error "Required" before any category
        // check.
        assertEquals("Required", String.valueOf(form.descriptionEdit.getError()));
        String description = "Old form #retro" + System.nanoTime();
        form.descriptionEdit.setText(description);
        // The condition is never true, so this only runs the looper for 200 ms and lets the text
        // change settle before the next click.
        Host.idleUntil(() -> false, 200);
        form.uploadButton.performClick();
        assertEquals("Please select category", ShadowToast.getTextOfLatestToast());
        form.categorySpinner.setSelection(4);
        // Spinner selection reaches the form through a posted listener, hence the wait for
        // categoryId.
        assertTrue(Host.idleUntil(() -> form.categoryId == 4, 2000));
        int language = form.languages.get(form.languages.size() - 1).id;
        form.languageSpinner.setSelection(form.languages.size() - 1);
        assertTrue(Host.idleUntil(() -> form.languageId == language, 2000));
        ConnectivityManager connectivity = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the upload is refused with a toast. The saved NetworkInfo is
        // restored so the next click can upload.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        form.uploadButton.performClick();
        assertEquals("No Network", ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        form.uploadButton.performClick();
        // Success shows in uploadingTitle; afterwards videoPath is cleared to "" and the upload
        // count is 1.
        assertTrue(Host.idleUntil(() -> "Uploading Complete".equals(form.uploadingTitle.getText().toString()), 10000));
        assertEquals("", form.videoPath);
        assertEquals(1, prefs().getUploadCount());
        JSONObject uploaded = inCategory(4, description);
        assertEquals(user.userId, uploaded.getInt("userid"));
        assertEquals("landscape", uploaded.getString("displayMode"));
        // The upload must appear in its chosen language's feed but not in the one numbered below
        // it, which shows the selected language id was sent.
        assertTrue(inFeed("status/all/0/created/" + language, uploaded.getInt("id")));
        assertFalse(inFeed("status/all/0/created/" + (language - 1), uploaded.getInt("id")));

        // a picked file over 8 MB, and one that is not .mp4
        try (RandomAccessFile big = new RandomAccessFile(path, "rw")) {
            // 8 * 1024 * 1024 + 1 = 8,388,609 bytes, one byte over 8 MB, set in place on the same
            // file.
            big.setLength(8 * 1024 * 1024 + 1);
        }
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(path));
        // onActivityResult is called directly, with request code 53213 and the path list a picker
        // would return. The size is refused both when the file is picked and again when upload is
        // clicked.
        form.onActivityResult(53213, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_VIDEO_PATH", paths));
        assertEquals("Max file size allowed 8.0MB", ShadowToast.getTextOfLatestToast());
        form.uploadButton.performClick();
        assertEquals("Max length of video is 8.0MB", ShadowToast.getTextOfLatestToast());
        // Only the extension's case changes, and ".MP4" is refused.
        paths.set(0, path.replace(".mp4", ".MP4"));
        form.onActivityResult(53213, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_VIDEO_PATH", paths));
        assertEquals("Select only mp4 video file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bulkUploadSendsEveryMp4OfTheFolderAndDeletesIt() throws Exception {
        UserModel user = signIn("bulk" + System.nanoTime());
        String folder = "batch" + System.nanoTime();
        // The typed folder name below is resolved against this same root, so the batch folder is
        // placed under it.
        File dir = new File(UploadVideoActivity_Chi.storageRootPath + folder);
        // The stored description is expected to be the name before "_1_a.mp4", as inCategory(1,
        // "BulkOne" + folder) checks below.
        File first = fakeVideo(new File(dir, "BulkOne" + folder + "_1_a.mp4"), 240, 320);
        File second = fakeVideo(new File(dir, "BulkTwo" + folder + "_1_b.mp4"), 320, 240);
        // A non-mp4 file must be left alone, and the broken mp4 is skipped while the others still
        // upload.
        File notes = new File(dir, "notes.txt");
        Files.write(notes.toPath(), "not a video".getBytes("UTF-8"));
        File broken = new File(dir, "broken.mp4"); // no video track for the retriever: skipped, the rest go on
        Files.write(broken.toPath(), new byte[64]);

        UploadVideoActivity_Chi bulk = Robolectric.buildActivity(UploadVideoActivity_Chi.class).setup().get();
        EditText path = bulk.findViewById(R.id.edtPath);
        EditText category = bulk.findViewById(R.id.edtCatId);
        path.setText("missing" + folder);
        category.setText("1");
        bulk.findViewById(R.id.btnStartUpload).performClick();
        // A folder that does not exist under the root is reported by toast, and nothing is sent.
        assertEquals("Folder Not Exist", ShadowToast.getTextOfLatestToast());

        path.setText(folder);
        bulk.findViewById(R.id.btnStartUpload).performClick();
        // Success means both uploaded mp4 files are deleted and the one skipped file is counted in
        // the toast; the wait lasts up to 15 s.
        assertTrue(Host.idleUntil(() -> !first.exists() && !second.exists()
                && "1 Files Not Uploaded".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(notes.exists() && broken.exists());
        // After a batch the path field is cleared, so it is typed again before the second run.
        assertEquals("", path.getText().toString());
        JSONObject one = inCategory(1, "BulkOne" + folder);
        JSONObject two = inCategory(1, "BulkTwo" + folder);
        assertEquals(user.userId, one.getInt("userid"));
        assertEquals("portrait", one.getString("displayMode"));
        assertEquals("landscape", two.getString("displayMode"));
        // The two uploads must get different ids.
        assertFalse(one.getInt("id") == two.getInt("id"));

        // Removing the broken file leaves the failed upload as the only cause of the "1 Files Not
        // Uploaded" count in the second run.
        broken.delete();
        File third = fakeVideo(new File(dir, "BulkThree" + folder + "_1_c.mp4"), 240, 320);
        CustomApp.apiUrl = BASE + "down/"; // the upload fails: the file stays, the batch says so
        path.setText(folder);
        category.setText("1");
        bulk.findViewById(R.id.btnStartUpload).performClick();
        // The result is kept and apiUrl is restored before asserting, so a failure cannot leave
        // later tests on the wrong base URL.
        boolean reported = Host.idleUntil(() -> "1 Files Not Uploaded".equals(ShadowToast.getTextOfLatestToast()), 15000);
        CustomApp.apiUrl = BASE + "api/";
        assertTrue(reported);
        // A file whose upload failed is not deleted.
        assertTrue(third.exists());
    }
}
