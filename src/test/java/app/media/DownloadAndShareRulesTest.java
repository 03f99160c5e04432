/*
 * Robolectric tests against the test Host, covering what ShareHelper.checkShareApps requires for
 * each share target and how VideoDownloader.startDownload reports, names, saves and counts a
 * download. The download test makes one uploaded video with ownVideo and reuses it through four
 * cases, changing its title and addresses between them. Every run goes through a Recorder
 * listener, and download() blocks until "failed" arrives. The video's love count, read from the
 * backend, is the running check that only a successful save counts.
 */
package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import host.AppTest;
import host.Host;
import jobs.CommentsTest;
import jobs.SaveShareReportDeleteTest;
import pojo.ModelVideos;

/** The rules under saving and sharing: VideoDownloader's naming and failure paths, ShareHelper.checkShareApps. */
public class DownloadAndShareRulesTest extends AppTest {

    /**
     * Media files are served by the test Host on its fixed port.
     */
    private static final String MEDIA = "http://127.0.0.1:" + Host.PORT + "/media/";

    @Test
    public void eachShareTargetDemandsItsOwnApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Targets 1 and 6 return true on a bare device with no other apps installed.
        assertTrue(ShareHelper.checkShareApps(activity, 1));
        assertTrue(ShareHelper.checkShareApps(activity, 6));
        String[][] targets = {{"2", "com.whatsapp", "WhatsApp"}, {"3", "com.facebook.katana", "Facebook"},
                {"4", "com.instagram.android", "Instagram"}, {"5", "com.facebook.orca", "Messenger"}};
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        for (String[] target : targets) {
            int app = Integer.parseInt(target[0]);
            // When a target's app is missing, the check returns false and shows a toast naming
            // that app.
            assertFalse(target[2], ShareHelper.checkShareApps(activity, app));
            assertEquals("Install " + target[2] + " first", ShadowToast.getTextOfLatestToast());
            // An installed but disabled app still fails the check.
            install(packages, target[1], false);
            assertFalse(target[2] + " disabled", ShareHelper.checkShareApps(activity, app));
            install(packages, target[1], true);
            assertTrue(target[2], ShareHelper.checkShareApps(activity, app));
        }
    }

    /** Loads the watermarked copy when there is one, names the file after title and videoPath, counts it once saved. */
    @Test
    public void downloadSavesUnderTitleAndUrlNameAndCountsOnlyWhenSaved() throws Exception {
        ModelVideos video = ownVideo();
        // Baseline count; it must rise by exactly one across the whole test.
        int love = SaveShareReportDeleteTest.love(video);
        // videoPath points at a file the host lacks while watermarkUrl points at a real one. The
        // saved bytes equal tiny.mp4, so the watermark copy is what gets fetched, yet the name
        // comes from videoPath's last segment: "Rules clip" + "_" + "no-such-clip.mp4".
        video.videoPath = MEDIA + "no-such-clip.mp4";
        video.watermarkUrl = MEDIA + "tiny.mp4";
        Recorder done = download(video);
        File saved = new File(AppUtils.getStorageDir(), "Rules clip_no-such-clip.mp4");
        // "failed" comes after "downloaded" even on success; download() waits for it as the end of
        // every run.
        assertEquals(Arrays.asList("start", "downloaded", "failed"), done.calls);
        assertEquals(saved, done.file);
        assertArrayEquals(SaveShareReportDeleteTest.tinyMp4(), Files.readAllBytes(saved.toPath()));
        // The temp file is gone once the save completes, and its folder is ".temp" beside the
        // saved file.
        assertFalse(AppUtils.getTempVideoFile(video).exists());
        assertEquals(new File(saved.getParentFile(), ".temp"), AppUtils.getTempVideoFile(video).getParentFile());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "null").exists()); // no "null/.temp"
        // The last progress value is 100, and the loop checks that each value is strictly greater
        // than the one before.
        assertEquals(100, (int) done.progress.get(done.progress.size() - 1));
        for (int i = 1; i < done.progress.size(); i++) {
            assertTrue(done.progress.get(i) > done.progress.get(i - 1));
        }
        // The count is raised in the background, so it is polled for up to five seconds.
        assertTrue(Host.idleUntil(() -> SaveShareReportDeleteTest.love(video) == love + 1, 5000));

        // a missing file fails; nothing is saved or counted
        video.watermarkUrl = null;
        video.title = "Missing";
        // Compared as a set because only membership is fixed, not order.
        assertEquals(new HashSet<>(Arrays.asList("start", "failed")), new HashSet<>(download(video).calls));
        assertFalse(AppUtils.getVideoFile(video).exists());

        // an empty answer is a failed save
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", ex -> {
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        empty.start();
        try {
            video.videoPath = "http://127.0.0.1:" + empty.getAddress().getPort() + "/empty.mp4";
            // An empty body is reported as saveFailed before the final failed.
            assertEquals(Arrays.asList("start", "saveFailed", "failed"), download(video).calls);
            assertFalse(AppUtils.getVideoFile(video).exists());
        } finally {
            empty.stop(0);
        }

        // a title that leads out of the storage folder gives no file, and the download never starts
        video.title = "../../outside";
        video.videoPath = MEDIA + "tiny.mp4";
        // A title containing "../" that would leave the storage folder gives no file at all.
        assertNull(AppUtils.getVideoFile(video));
        Recorder none = new Recorder();
        VideoDownloader.startDownload(video, 1, none);
        // The predicate is never true; this only lets any background work run for 500 ms.
        Host.idleUntil(() -> false, 500);
        // No callback at all, not even start.
        assertTrue(none.calls.isEmpty());
        // The failed, empty and blocked runs added nothing to the count.
        assertEquals(love + 1, SaveShareReportDeleteTest.love(video));
    }

    private static void install(ShadowPackageManager packages, String name, boolean enabled) {
        // Removed first so that each install replaces the previous entry with the new enabled
        // flag.
        packages.removePackage(name);
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.enabled = enabled;
        packages.installPackage(info);
    }

    private static Recorder download(ModelVideos video) {
        Recorder recorder = new Recorder();
        VideoDownloader.startDownload(video, 1, recorder);
        assertTrue(Host.idleUntil(() -> recorder.calls.contains("failed"), 10000));
        // Extra idle time so late callbacks land before the caller makes its assertions.
        Host.idleUntil(() -> false, 300);
        return recorder;
    }

    /** A video uploaded by a new user, as the backend lists it. */
    private static ModelVideos ownVideo() throws Exception {
        CommentsTest.signIn("rules");
        SaveShareReportDeleteTest.upload(AppUtils.getCurrentUser(), "Rules clip");
        ArrayList<ModelVideos> videos = new ArrayList<>();
        // Premium value 4 yields no ad rows (see ParsingAndPagingRulesTest), so the list holds
        // only videos.
        JsonParser.parseVideosWithAds(CommentsTest.api("status/by/user/0/created/0/" + AppUtils.getCurrentUser().userId,
                null, JSONArray.class), videos, 4);
        for (ModelVideos v : videos) {
            if ("Rules clip".equals(v.title)) {
                return v;
            }
        }
        throw new AssertionError("upload not listed");
    }

    /**
     * Logs callback names in arrival order, each progress value, and the file passed to
     * onDownloaded.
     */
    private static class Recorder implements VideoDownloader.DownloadListener {
        final List<String> calls = new ArrayList<>();
        final List<Integer> progress = new ArrayList<>();
        File file;

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onProgress(int value) {
            progress.add(value);
        }

        @Override
        public void onFailed() {
            calls.add("failed");
        }

        @Override
        public void onSaveFailed() {
            calls.add("saveFailed");
        }

        @Override
        public void onDownloaded(File videoFile, ModelVideos video, int selectedPosition) {
            calls.add("downloaded");
            file = videoFile;
        }
    }
}
