/*
 * Robolectric tests of four jobs on the home feed and the video screen: saving a video, sharing
 * it, reporting a video or a user, and deleting an own video. The tests run against the local
 * backend and reuse CommentsTest's helpers to sign in, open home and read private fields. The
 * "more" sheet is a DialogFragment tagged "share_dialog_fragment"; sheet waits for it,
 * moreSheetRow taps a row on a foreign video, and deleteFromMoreSheet taps Delete on an own video
 * and confirms. Results are checked on the screen and on the backend: love reads a video's
 * download count from the uploader's video list, and storedReport finds a report line in the
 * backend's reports.txt. upload posts a real multipart upload carrying the seed's tiny.mp4.
 */
package jobs;

import static jobs.CommentsTest.api;
import static jobs.CommentsTest.currentPage;
import static jobs.CommentsTest.field;
import static jobs.CommentsTest.openHome;
import static jobs.CommentsTest.signIn;
import static jobs.CommentsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belrerix.core.AllUserProfileActivity;
import com.belrerix.core.Sure;
import com.belrerix.core.VDODet;
import com.download.snake.video.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.media.AppUtils;
import app.progress.DownloadProgressDialog;
import host.AppTest;
import host.Host;
import pojo.ModelVideos;
import pojo.UserModel;

/** Jobs 5, 6 and 7: save and share a video, report a video or a user, delete an own video. */
public class SaveShareReportDeleteTest extends AppTest {

    @Test
    public void saveCountsTheDownloadAndSharesTheSavedFile() throws Exception {
        // Grants WRITE_EXTERNAL_STORAGE before the save tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Sure sure = openHome();
        ModelVideos video = field(sure.homeFragment, "video");
        // Baselines: the backend download count and the count the page shows.
        int love = love(video);
        int shown = video.downloads;
        View page = currentPage(sure);

        // The save shows a DownloadProgressDialog. After the "Downloading complete" toast it must
        // be closed with its progress at 100.
        page.findViewById(R.id.btnDownloadDetails).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof DownloadProgressDialog);
        assertTrue(Host.idleUntil(() -> "Downloading complete".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(progress.isShowing());
        assertEquals(100, ((DownloadProgressDialog) progress).progressView.getProgress());
        // The saved name is the title, "_" and the last segment of videoPath. For example, title
        // "Clip" with a path ending "/media/tiny.mp4" gives "Clip_tiny.mp4". Its length must equal
        // the Content-Length the server reports for that URL.
        File saved = new File(AppUtils.getStorageDir(), video.title + "_" + video.videoPath.substring(video.videoPath.lastIndexOf('/') + 1));
        assertEquals(new java.net.URL(video.videoPath).openConnection().getContentLengthLong(), saved.length());
        // The shown count rises at once; the backend count is polled because it updates
        // asynchronously.
        assertEquals(String.valueOf(shown + 1), text(page.findViewById(R.id.txtDownloadCountDetails)));
        assertTrue(Host.idleUntil(() -> love(video) == love + 1, 5000));

        // A second save is refused with a toast and opens no new dialog, so the latest dialog is
        // still the first one.
        page.findViewById(R.id.btnDownloadDetails).performClick();
        assertEquals("Already downloaded", ShadowToast.getTextOfLatestToast());
        assertSame(progress, ShadowDialog.getLatestDialog());

        // Registers a package named com.whatsapp so the WhatsApp share has a target.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        page.findViewById(R.id.btnDownloadShareWhatsAppDetails).performClick();
        Intent sent = shadowOf(sure).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        // The shared stream is a content URI under the app's provider authority, pointing at the
        // saved file.
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.download.snake.video.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/" + saved.getName()));

        // Sharing from the more sheet wraps a send of the same stream in a chooser, and it does
        // not raise the download count again.
        moreSheetRow(sure, R.id.lyoutShareMore);
        Intent chooser = shadowOf(sure).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(stream, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(love + 1, love(video));
    }

    @Test
    public void reportVideoFromMoreSheet() throws Exception {
        Sure sure = openHome();
        ModelVideos video = field(sure.homeFragment, "video");
        MaterialDialog dialog = openVideoReport(sure);
        // The nanoTime suffix makes the message unique, so storedReport finds this run's line
        // among earlier reports.
        String message = "Stolen clip " + System.nanoTime();
        ((RadioGroup) dialog.findViewById(R.id.radioGroupReport)).check(2);
        ((EditText) dialog.findViewById(R.id.edtNameReport)).setText("Ann");
        ((EditText) dialog.findViewById(R.id.edtEmailReport)).setText("ann@example.com");
        ((EditText) dialog.findViewById(R.id.edtMessageReport)).setText(message);
        // A valid submit closes the dialog before the reply arrives.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(Host.idleUntil(() -> "Report submitted successfully".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Radio id 2 is stored as REPORT_TYPE "Sexual". The split cuts the line at " ====
        // (APP_VER" so the trailing version part is left out.
        assertEquals("ann@example.com\tAnn\t" + message + " ==== VIDEO_ID: " + video.videoId + " ==== (REPORT_TYPE: Sexual)",
                storedReport(message).split(" ==== \\(APP_VER")[0]);
    }

    /** The video report asks for a reason, then a name, an email of the right form and a message, in that order. */
    @Test
    public void videoReportChecksReasonNameEmailAndMessage() {
        // All fields are filled but no reason is chosen, so the reason check fires first, as a
        // toast.
        MaterialDialog dialog = openVideoReport(openHome());
        EditText name = (EditText) dialog.findViewById(R.id.edtNameReport);
        EditText email = (EditText) dialog.findViewById(R.id.edtEmailReport);
        EditText message = (EditText) dialog.findViewById(R.id.edtMessageReport);
        View submit = dialog.getActionButton(DialogAction.POSITIVE);
        name.setText("Ann");
        email.setText("ann@example.com");
        message.setText("why");
        submit.performClick();
        assertEquals("Please select any report type", ShadowToast.getTextOfLatestToast());
        ((RadioGroup) dialog.findViewById(R.id.radioGroupReport)).check(1);
        // Each row holds name, email, message, the field that should be flagged, and its error
        // text. A single space counts as empty, and "ann@example" fails the email form check.
        String[][] steps = {{" ", "ann@example.com", "why", "name", "Required"}, {"Ann", "", "why", "email", "Required"},
                {"Ann", "ann@example", "why", "email", "Enter valid email"}, {"Ann", "ann@example.com", " ", "message", "Required"}};
        for (String[] step : steps) {
            name.setText(step[0]);
            email.setText(step[1]);
            message.setText(step[2]);
            submit.performClick();
            EditText flagged = step[3].equals("name") ? name : step[3].equals("email") ? email : message;
            assertEquals(step[3], step[4], String.valueOf(flagged.getError()));
            // The error is cleared so a leftover error cannot satisfy the next row's check.
            flagged.setError(null);
        }
        // The dialog stays open through every failed submit, and the latest toast is still the
        // reason prompt, not a success.
        assertTrue(dialog.isShowing());
        assertEquals("Please select any report type", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportUserFromProfile() throws Exception {
        signIn("reporter");
        UserModel ravi = new UserModel();
        ravi.userId = 2;
        ravi.name = "Ravi Kumar";
        AllUserProfileActivity profile = Robolectric.buildActivity(AllUserProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AllUserProfileActivity.class).putExtra("user_model", ravi)).setup().get();
        // Gives the profile half a second to load before the report icon is tapped.
        Host.idleUntil(() -> false, 500);
        profile.findViewById(R.id.imgReportUserProfile).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText message = (EditText) dialog.findViewById(R.id.edtMessageReport);
        // With the default choice the message box is hidden.
        assertEquals(View.GONE, message.getVisibility());
        ((EditText) dialog.findViewById(R.id.edtEmailReport)).setText("lee@example.com");
        // "Something else" shows the message box and needs a message
        ((RadioGroup) dialog.findViewById(R.id.radioGroupReport)).check(3);
        assertEquals(View.VISIBLE, message.getVisibility());
        // With "Something else" chosen, an empty message is flagged as Required and the report is
        // not sent.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Required", String.valueOf(message.getError()));
        String text = "Fake account " + System.nanoTime();
        message.setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(Host.idleUntil(() -> "Report submitted successfully".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The user report line names the user id twice, then the type, then the message; no
        // reporter name is included.
        assertEquals("lee@example.com\tUSER_ID = 2\tUSER_ID: 2 ==== (REPORT_TYPE: Something else) ==== " + text, storedReport(text));
    }

    @Test
    public void deleteOwnVideoFromMoreSheet() throws Exception {
        // The signed-in user id, used to list this user's videos on the backend.
        int me = signIn("owner");
        upload(AppUtils.getCurrentUser(), "Mine to delete");
        upload(AppUtils.getCurrentUser(), "Mine from home");
        Sure sure = openHome();
        sure.findViewById(R.id.layoutTabProfile).performClick();
        RecyclerView[] grid = new RecyclerView[1];
        // A one-slot array lets the lambda store the grid it finds. The wait also requires both
        // uploads to be laid out as rows.
        assertTrue(Host.idleUntil(() -> (grid[0] = sure.findViewById(R.id.recyclerViewVideoList)) != null
                && grid[0].getAdapter().getItemCount() == 2 && grid[0].getChildCount() == 2, 10000));

        sure.findViewById(R.id.layoutTabHome).performClick(); // one from the home feed, which the open grid drops too
        RecyclerView feed = sure.findViewById(R.id.recyclerViewDetails);
        List<ModelVideos> videos = field(sure.homeFragment, "videos");
        int at = 0;
        // Walks the feed for the video row titled "Mine from home". On reaching the last item it
        // scrolls to the end and waits up to 5 seconds for a next page; if none arrives, the
        // assertion fails.
        for (; videos.get(at).viewType != 1 || !videos.get(at).title.equals("Mine from home"); at++) {
            if (at == videos.size() - 1) { // pages on as the user scrolls to the end
                int end = videos.size();
                feed.scrollToPosition(end - 1);
                assertTrue(Host.idleUntil(() -> videos.size() > end, 5000));
            }
        }
        CommentsTest.showVideoAt(sure, at);
        deleteFromMoreSheet(currentPage(sure), sure.homeFragment.getChildFragmentManager());
        assertTrue(Host.idleUntil(() -> "Video Deleted".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The backend now lists one video for the user, and the still-open profile grid has
        // dropped the deleted one without a reload.
        assertEquals(1, api("status/by/user/0/created/0/" + me, null, JSONArray.class).length());
        assertEquals(1, grid[0].getAdapter().getItemCount());

        sure.findViewById(R.id.layoutTabProfile).performClick(); // the other from the grid's video screen
        assertTrue(Host.idleUntil(() -> grid[0].getChildCount() == 1, 5000));
        // Tapping the remaining grid item starts VDODet.
        grid[0].getChildAt(0).performClick();
        VDODet shown = Host.follow(sure, VDODet.class, 5000);
        assertTrue(Host.idleUntil(() -> shown.currentVideo != null, 5000));
        shown.detailsRecycler.getLayoutManager().findViewByPosition(shown.position).findViewById(R.id.btnDownloadShareDetails).performClick();
        sheet(shown.getSupportFragmentManager());
        // The Robolectric controller is read from the shadow by reflection so the activity can be
        // recreated.
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(shown), "controller");
        VDODet details = (VDODet) screen.recreate().get(); // a rotation while the more sheet is shown
        // After recreation the sheet is restored by the fragment manager and still offers Delete.
        DialogFragment restored = sheet(details.getSupportFragmentManager());
        assertEquals("Delete", text(restored.getView().findViewById(R.id.txtReportDelete)));
        restored.dismiss();
        // The dismissal must remove the tagged fragment before the page is used again.
        assertTrue(Host.idleUntil(() -> details.getSupportFragmentManager().findFragmentByTag("share_dialog_fragment") == null, 2000));
        assertTrue(Host.idleUntil(() -> details.currentVideo != null, 5000));
        assertEquals("Mine to delete", details.currentVideo.title);

        // Deleting the last own video from VDODet finishes that activity and empties both the
        // backend list and the grid.
        deleteFromMoreSheet(details.detailsRecycler.getLayoutManager().findViewByPosition(details.position), details.getSupportFragmentManager());
        assertTrue(Host.idleUntil(() -> details.isFinishing(), 10000));
        assertEquals(0, api("status/by/user/0/created/0/" + me, null, JSONArray.class).length());
        assertEquals(0, grid[0].getAdapter().getItemCount());
    }

    // ---- helpers ----

    private static MaterialDialog openVideoReport(Sure sure) {
        // On a foreign video the sheet's row reads "Report", so this tap opens the report dialog,
        // taken as the latest dialog.
        moreSheetRow(sure, R.id.layoutReportDelete);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the "more" sheet of an own video's page, taps its Delete row and confirms. */
    private static void deleteFromMoreSheet(View page, FragmentManager manager) {
        page.findViewById(R.id.btnDownloadShareDetails).performClick();
        DialogFragment sheet = sheet(manager);
        // The row text must read "Delete", which only an own video gets.
        assertEquals("Delete", text(sheet.getView().findViewById(R.id.txtReportDelete)));
        // The confirmation is an AlertDialog; its positive button sends the delete.
        sheet.getView().findViewById(R.id.layoutReportDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Opens the home feed's "more" sheet on the current video and taps one of its rows. */
    private static void moreSheetRow(Sure sure, int row) {
        // The sheet lives in the home fragment's child fragment manager, not the activity's.
        currentPage(sure).findViewById(R.id.btnDownloadShareDetails).performClick();
        DialogFragment sheet = sheet(sure.homeFragment.getChildFragmentManager());
        assertEquals("Report", text(sheet.getView().findViewById(R.id.txtReportDelete)));
        sheet.getView().findViewById(row).performClick();
        // A short idle lets the tapped row's dialog or activity start appear before the caller
        // looks for it.
        Host.idleUntil(() -> false, 200);
    }

    private static DialogFragment sheet(FragmentManager manager) {
        // Waits until the tagged sheet exists and has created its view, since callers look up rows
        // inside that view.
        DialogFragment[] sheet = new DialogFragment[1];
        assertTrue(Host.idleUntil(() -> (sheet[0] = (DialogFragment) manager.findFragmentByTag("share_dialog_fragment")) != null
                && sheet[0].getView() != null, 5000));
        return sheet[0];
    }

    /** The line of the backend's reports.txt holding the marker, without its time. */
    private static String storedReport(String marker) throws Exception {
        File reports = new File(Host.dataDir, "reports.txt");
        // A missing file is read as no lines, so the search ends in the AssertionError below.
        for (String line : reports.isFile() ? Files.readAllLines(reports.toPath()) : new java.util.ArrayList<String>()) {
            if (line.contains(marker)) {
                return line.substring(line.indexOf('\t') + 1);
            }
        }
        throw new AssertionError("no stored report with " + marker);
    }

    /** The backend's download count ("love") of a video. */
    public static int love(ModelVideos video) {
        try {
            // Lists every video of the uploader and picks this one by id. A video not listed gives
            // -1.
            JSONArray videos = api("status/by/user/0/created/0/" + video.uploaderId, null, JSONArray.class);
            for (int i = 0; i < videos.length(); i++) {
                if (videos.getJSONObject(i).getInt("id") == video.videoId) {
                    return videos.getJSONObject(i).getInt("love");
                }
            }
            return -1;
        } catch (Exception e) {
            // Failures are rethrown as AssertionError, so lambdas passed to Host.idleUntil can
            // call this without checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** The seed's video, which the backend serves as media/tiny.mp4. */
    public static byte[] tinyMp4() throws Exception {
        // The path is relative to the working directory the tests run in.
        return Files.readAllBytes(Paths.get("stubs/seed/media/tiny.mp4"));
    }

    /** Uploads a video for the user straight to the backend (multipart video/upload, as VideoUploader sends it). */
    public static void upload(UserModel user, String title) throws Exception {
        // A fresh boundary per call, built from nanoTime.
        String b = "b" + System.nanoTime();
        StringBuilder head = new StringBuilder();
        String[] fields = {"id", String.valueOf(user.userId), "key", user.token, "title", title, "description", title,
                "language", "_1", "categories", "_1", "displayType", "portrait"};
        for (int i = 0; i < fields.length; i += 2) {
            head.append("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n");
        }
        // The file part's header is followed by the raw bytes of tiny.mp4, then a CRLF and the
        // closing boundary.
        head.append("--" + b + "\r\nContent-Disposition: form-data; name=\"uploaded_file\"; filename=\"clip.mp4\"\r\n\r\n");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(head.toString().getBytes(StandardCharsets.UTF_8));
        body.write(tinyMp4());
        body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        // Posted to Host.PORT on the loopback address; only a JSON reply with code 200 passes.
        assertEquals(200, new JSONObject(Host.send("http://127.0.0.1:" + Host.PORT + "/api/video/upload",
                "multipart/form-data; boundary=" + b, body.toByteArray())).getInt("code"));
    }
}
