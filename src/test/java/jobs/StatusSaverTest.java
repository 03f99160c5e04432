/*
 * Runs the status saver from its launcher screen over files written into the status folder on
 * external storage, with storage permissions granted before each test. put writes files with
 * chosen ages, and the listing's newest-first order follows from those ages. page and shown find
 * pager fragments by the "android:switcher:<pager id>:<index>" tag, and row waits for a grid row
 * to be bound. open taps a row and follows to the details screen. listOpenSaveAndDeleteSaved runs
 * one chain: list, open, save, Saved tab, select, delete.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.viewpager.transform.RotateDownTransformer;

import com.belrerix.core.StatusSaverDetailsActivity;
import com.belrerix.core.WhatsAppStatusSaverActivity;
import com.download.snake.video.R;

import java.io.File;
import java.nio.file.Files;

import host.AppTest;
import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import dordenix.StatusUtils;
import statussaver.ModelWhatsAppStatus;

/** Job 19: WhatsApp status saver, from its launcher entry. */
public class StatusSaverTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File statuses;

    @Before
    public void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        // mkdirs creates the folder and its parents so put can write into it; an existing folder
        // is left as it is.
        statuses.mkdirs();
    }

    /** A file in {@code dir}, {@code age} minutes old (the listing is newest first). */
    static File put(File dir, String name, int age) throws Exception {
        // The content is just the name's bytes. lastModified is set back by age minutes, so age 4
        // puts it 240000 ms in the past.
        File file = new File(dir, name);
        Files.write(file.toPath(), name.getBytes());
        file.setLastModified(System.currentTimeMillis() - age * 60000L);
        return file;
    }

    private static View page(WhatsAppStatusSaverActivity activity, int index) {
        Fragment saver = activity.getSupportFragmentManager().findFragmentById(R.id.container_status_saver);
        // This tag is the one the pager's fragment adapter gives its pages, and it resolves only
        // after the pager has created that page.
        return saver.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerStatusDownloader + ":" + index).getView();
    }

    private static RecyclerView.ViewHolder row(View page, int position) {
        RecyclerView grid = page.findViewById(R.id.recyclerViewStatusSaverGrid);
        // The results of both waits are ignored, so after a timeout this returns null and the
        // caller fails on its next use.
        Host.idleUntil(() -> grid.getAdapter().getItemCount() > position, 5000);
        grid.scrollToPosition(position);
        Host.idleUntil(() -> grid.findViewHolderForAdapterPosition(position) != null, 2000);
        return grid.findViewHolderForAdapterPosition(position);
    }

    /** The details pager's current page. */
    private static Fragment shown(StatusSaverDetailsActivity details) {
        ViewPager pager = details.findViewById(R.id.pagerStatusSaverDetails);
        return details.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerStatusSaverDetails + ":" + pager.getCurrentItem());
    }

    private StatusSaverDetailsActivity open(WhatsAppStatusSaverActivity activity, int page, int position) {
        row(page(activity, page), position).itemView.performClick();
        return Host.follow(activity, StatusSaverDetailsActivity.class, 3000);
    }

    @Test
    public void listOpenSaveAndDeleteSaved() throws Exception {
        // .nomedia and notes.txt sit among the statuses but are not listed, as the row order below
        // shows.
        put(statuses, ".nomedia", 0);
        for (int i = 1; i <= 8; i++) {
            // Ages of 2i minutes make s1 the newest and s8 the oldest; only s2 and s7 are videos.
            put(statuses, "s" + i + (i == 2 || i == 7 ? ".mp4" : ".jpg"), 2 * i);
        }
        put(statuses, "notes.txt", 5);
        File saved = StatusUtils.getSavedDirectory();
        // An older file already in the saved folder, listed after the new save.
        put(saved, "old.jpg", 30);
        ActivityController<WhatsAppStatusSaverActivity> controller = Robolectric.buildActivity(WhatsAppStatusSaverActivity.class).setup();
        WhatsAppStatusSaverActivity activity = controller.get();

        // s1..s6, ad row, s7, s8: the tap on s7 opens the pager at s7 (index 6 among the statuses)
        StatusSaverDetailsActivity details = open(activity, 0, 7);
        // The list is paused and stopped while the details screen is in front, then restarted
        // after it finishes.
        controller.pause().stop();
        ViewPager pager = details.findViewById(R.id.pagerStatusSaverDetails);
        // Index 6 because the ad row is not a page of the details pager.
        assertEquals(6, pager.getCurrentItem());
        assertEquals("s7.mp4", ((ModelWhatsAppStatus) shown(details).getArguments().getSerializable("extra_model")).name);
        assertTrue(ReflectionHelpers.getField(pager, "mPageTransformer") instanceof RotateDownTransformer);

        View detail = shown(details).getView();
        TextView label = detail.findViewById(R.id.txtDownloadStatusSaver);
        assertEquals("Download", label.getText().toString());
        detail.findViewById(R.id.viewBtnDownloadWhatsAppStatusSaver).performClick();
        // The label changes once the copy is done, and the file then exists in the saved folder.
        assertTrue(Host.idleUntil(() -> "Downloaded".contentEquals(label.getText()), 5000));
        assertEquals("Status saved successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(saved, "s7.mp4").exists());
        details.finish();
        controller.restart().resume();

        // The bottom bar's Saved tab shows the saved page: the new save first, then the older one
        activity.findViewById(R.id.tab_status_saved).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pagerStatusDownloader)).getCurrentItem());
        View savedPage = page(activity, 1);
        // Called only to wait until the saved grid has bound a second row.
        row(savedPage, 1);
        RecyclerView grid = savedPage.findViewById(R.id.recyclerViewStatusSaverGrid);
        assertEquals(2, grid.getAdapter().getItemCount());

        // Select the new save, delete it with the FAB: the older one stays
        View fab = savedPage.findViewById(R.id.fabDeleteStatus);
        // The delete FAB stays hidden until a row is selected.
        assertFalse(fab.isShown());
        row(savedPage, 0).itemView.findViewById(R.id.imgSelectStatusSaver).performClick();
        assertTrue(Host.idleUntil(fab::isShown, 2000));
        fab.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The deletion's AsyncTask is held on this executor, so it runs only at runAll, after the
        // screen has been paused and resumed.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> false, 200);
        controller.pause().resume(); // the screen comes back while the deletion still runs
        background.runAll();
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getItemCount() == 1, 5000));
        assertFalse(new File(saved, "s7.mp4").exists());
        assertTrue(new File(saved, "old.jpg").exists());
        // Deleting a save leaves the original status in place.
        assertTrue(new File(statuses, "s7.mp4").exists());
    }

    @Test
    public void shareAndOpenWhatsApp() throws Exception {
        // Built before any status file is put, so the list page shows its how-to.
        WhatsAppStatusSaverActivity empty = Robolectric.buildActivity(WhatsAppStatusSaverActivity.class).setup().get();
        View how = page(empty, 0).findViewById(R.id.layoutHowTo);
        assertTrue(Host.idleUntil(how::isShown, 5000));
        // Without WhatsApp the how-to's button only tells so
        how.findViewById(R.id.txtBtnOpenWhatsApp).performClick();
        assertEquals("Install WhatsApp first", ShadowToast.getTextOfLatestToast());
        // Without the app installed, the button only shows a toast and starts no activity.
        assertNull(shadowOf(empty).getNextStartedActivity());

        put(statuses, "a.jpg", 1);
        WhatsAppStatusSaverActivity activity = Robolectric.buildActivity(WhatsAppStatusSaverActivity.class).setup().get();
        StatusSaverDetailsActivity details = open(activity, 0, 0);
        View detail = shown(details).getView();
        // Shared files go out as a content Uri under the app's provider authority, with the path
        // below external storage.
        Uri expected = Uri.parse("content://com.download.snake.video.provider/external/WhatsApp/Media/.Statuses/a.jpg");

        detail.findViewById(R.id.viewBtnShareStatusSaver).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertEquals(expected, share.getParcelableExtra(Intent.EXTRA_STREAM));

        detail.findViewById(R.id.viewBtnShareStatusSaverOnWhatsApp).performClick();
        Intent toWhatsApp = shadowOf(details).getNextStartedActivity();
        // The direct share targets the com.whatsapp package with the same stream Uri.
        assertEquals("com.whatsapp", toWhatsApp.getPackage());
        assertEquals(expected, toWhatsApp.getParcelableExtra(Intent.EXTRA_STREAM));

        // With WhatsApp installed the menu item opens it
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        // Registering the activity with a MAIN/LAUNCHER filter lets the package manager resolve a
        // launch intent for the package, so the menu item can start it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsApp, launcher);
        shadowOf(activity).clickMenuItem(R.id.menuOpenWhatsApp);
        assertEquals(whatsApp, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
