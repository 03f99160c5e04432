/*
 * Robolectric tests that open a BaseAct, call the AppUtils dialog methods, and inspect
 * ShadowDialog and the activities started. The schedules are driven by pushing stored PrefsManager
 * timestamps back past their waiting periods, so no test really waits. shownAfter counts how many
 * dialogs a single call shows. The update test also changes the installed version code and puts it
 * back to 1.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.CustomApp;
import com.belrerix.core.BaseAct;
import com.download.snake.video.R;

import host.AppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The update dialog's types and the rate prompt and share reminder schedules (AppUtils). */
public class ReminderAndUpdateRulesTest extends AppTest {

    /**
     * One day in milliseconds, used to move stored timestamps into the past.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private Activity activity;
    private PrefsManager prefs;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(BaseAct.class).setup().get();
        prefs = CustomApp.getInstance().getPrefsManager();
    }

    /**
     * Builds a config string holding only update_dialog, with an empty message.
     */
    private static String update(int storeVersion, String type, String pkg) {
        return "{\"update_dialog\":{\"store_version_code\":" + storeVersion + ",\"type\":\"" + type
                + "\",\"package\":\"" + pkg + "\",\"message\":\"\"}}";
    }

    @Test
    public void updateDialogOnlyForANewerStoreVersionAndAKnownType() throws Exception {
        // None of these five calls shows a dialog: store version 1, the types "none" and "later",
        // and a store version equal to the installed one.
        AppUtils.showUpdateDialog(activity, update(1, "force", ""));
        AppUtils.showUpdateDialog(activity, update(2, "none", ""));
        AppUtils.showUpdateDialog(activity, update(2, "later", ""));
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).setLongVersionCode(2);
        AppUtils.showUpdateDialog(activity, update(2, "force", "")); // the installed app is already that version
        assertNull(ShadowDialog.getLatestDialog());
        // With the app back at version 1, store version 2 counts as newer.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).setLongVersionCode(1);

        AppUtils.showUpdateDialog(activity, update(2, "Normal", "com.other.app"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("New version"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the store page of the package named in the config and finishes
        // the activity.
        assertEquals("market://details?id=com.other.app", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    /**
     * Counts by difference because ShadowDialog keeps every dialog shown earlier in the test.
     */
    private int shownAfter(Runnable call) {
        int before = ShadowDialog.getShownDialogs().size();
        call.run();
        return ShadowDialog.getShownDialogs().size() - before;
    }

    @Test
    public void ratePromptShowsOnTheFirstFifthAndTenthStartAfterTwoDaysUntilRated() {
        // The first call shows nothing and only stores a timestamp from within the last day.
        assertEquals(0, shownAfter(() -> AppUtils.checkRateAppPrompt(activity)));
        assertTrue(prefs.getDateCountRater() > System.currentTimeMillis() - DAY);
        // Moved back two days plus one second, so the waiting period has passed.
        prefs.setDateCountRater(System.currentTimeMillis() - 2 * DAY - 1000);
        List<Integer> shownAt = new ArrayList<>();
        // Across 12 starts the prompt appears on starts 1, 5 and 10 only.
        for (int start = 1; start <= 12; start++) {
            if (shownAfter(() -> AppUtils.checkRateAppPrompt(activity)) > 0) shownAt.add(start);
        }
        assertEquals(Arrays.asList(1, 5, 10), shownAt);

        // Resetting the threshold and count makes the next call show the prompt again.
        prefs.setAppRateThreshold(0);
        prefs.setAppRateCount(0);
        assertEquals(1, shownAfter(() -> AppUtils.checkRateAppPrompt(activity)));
        ShadowDialog.getLatestDialog().findViewById(R.id.txtBntRate).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://"));
        // Once rated, even a reset count brings no prompt.
        prefs.setAppRateCount(0);
        assertEquals(0, shownAfter(() -> AppUtils.checkRateAppPrompt(activity)));
    }

    @Test
    public void shareReminderNeedsWhatsAppAndShowsTwiceEachAfterThreeDays() {
        // Without WhatsApp installed, nothing is stored and the date stays 0.
        AppUtils.showWhatsappShareReminder(activity);
        assertEquals(0, prefs.getShareDialogDateCount());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);

        // The first call after installing shows nothing and records the current time.
        assertEquals(0, shownAfter(() -> AppUtils.showWhatsappShareReminder(activity)));
        // In each of the two rounds, three days later one dialog shows and the immediate next call
        // shows none.
        for (int count = 1; count <= 2; count++) {
            assertTrue(prefs.getShareDialogDateCount() > System.currentTimeMillis() - DAY);
            prefs.setShareDialogDateCount(System.currentTimeMillis() - 3 * DAY - 1000);
            assertEquals(1, shownAfter(() -> AppUtils.showWhatsappShareReminder(activity)));
            assertEquals(0, shownAfter(() -> AppUtils.showWhatsappShareReminder(activity)));
        }
        // After two showings a third one never comes, even after three more days.
        prefs.setShareDialogDateCount(System.currentTimeMillis() - 3 * DAY - 1000);
        assertEquals(0, shownAfter(() -> AppUtils.showWhatsappShareReminder(activity)));

        // Share opens a chooser whose wrapped intent targets the com.whatsapp package.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtBntShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    }
}
