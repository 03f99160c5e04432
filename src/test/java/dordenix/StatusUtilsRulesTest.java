/*
 * Checks StatusUtils against files written to Robolectric's external storage. loadStatuses fills a
 * list from either the WhatsApp status folder or the saved folder, depending on the source code
 * passed; it keeps only media names and puts the shared adStatus entry after every six statuses.
 * copyStatus and isStatusSaved copy and look up a status under its own name in the saved folder,
 * and checkWhatsAppInstalled consults the package manager. The put helper writes files whose
 * content is their name and whose age in minutes sets their modification time, so both the order
 * and the copies can be checked.
 */
package dordenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import host.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import statussaver.ModelWhatsAppStatus;

/** The rules the status saver rests on: listing both folders, saving, WhatsApp's presence. */
public class StatusUtilsRulesTest extends AppTest {

    private static File put(File dir, String name, int age) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), name.getBytes());
        // A larger age means an older file, so it lists later in a newest-first listing.
        file.setLastModified(System.currentTimeMillis() - age * 60000L);
        return file;
    }

    @Test
    public void listsMediaNewestFirstWithAdSlots() throws Exception {
        File statuses = StatusUtils.getWhatsAppStatusDirectory();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses"), statuses);
        ArrayList<ModelWhatsAppStatus> list = new ArrayList<>();
        // A stale entry, to show that loadStatuses clears the list it is given before filling it.
        list.add(new ModelWhatsAppStatus(2));
        // No folder yet: an empty list (what was in it is gone)
        StatusUtils.loadStatuses(1012, list);
        assertTrue(list.isEmpty());

        // The .nomedia file, a text file and a name without an extension must all stay out of the
        // listing.
        put(statuses, ".nomedia", 0);
        put(statuses, "notes.txt", 7);
        put(statuses, "README", 9);
        for (int i = 1; i <= 13; i++) {
            // s1 is 2 minutes old and s13 is 26, so s1 comes first; every third file (s3, s6, s9,
            // s12) is a video.
            put(statuses, "s" + i + (i % 3 == 0 ? ".mp4" : ".jpg"), 2 * i);
        }
        put(StatusUtils.getSavedDirectory(), "kept.png", 1);

        StatusUtils.loadStatuses(1012, list);
        // 13 statuses, an ad slot after the 6th and after 6 more
        assertEquals(15, list.size());
        int n = 1;
        for (int i = 0; i < list.size(); i++) {
            ModelWhatsAppStatus status = list.get(i);
            if (i == 6 || i == 13) {
                assertSame(StatusUtils.adStatus, status);
                assertEquals(2, status.viewType);
                continue;
            }
            String name = "s" + n + (n % 3 == 0 ? ".mp4" : ".jpg");
            assertEquals(name, status.name);
            assertEquals(new File(statuses, name).getAbsolutePath(), status.path);
            // The type is expected to be 102 for the .mp4 names and 101 for the images; statuses
            // have viewType 1 and ads viewType 2.
            assertEquals(n % 3 == 0 ? 102 : 101, status.type);
            assertEquals(1, status.viewType);
            n++;
        }

        // Any other source lists the saved folder
        StatusUtils.loadStatuses(1013, list);
        assertEquals(1, list.size());
        assertEquals("kept.png", list.get(0).name);
        assertEquals(101, list.get(0).type);
    }

    @Test
    public void savesIntoTheSavedFolderUnderItsName() throws Exception {
        File source = put(StatusUtils.getWhatsAppStatusDirectory(), "clip.mp4", 1);
        ModelWhatsAppStatus status = new ModelWhatsAppStatus(102, source.getAbsolutePath(), "clip.mp4", 1, 0);
        assertFalse(StatusUtils.isStatusSaved(status));

        File copy = StatusUtils.copyStatus(status);
        // The copy lands in VideoStatus/Saved WhatsApp Status under external storage, keeps the
        // file name and has the same bytes.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "VideoStatus/Saved WhatsApp Status/clip.mp4"), copy);
        assertEquals("clip.mp4", new String(Files.readAllBytes(copy.toPath())));
        assertTrue(StatusUtils.isStatusSaved(status));

        // A status whose file does not exist makes copyStatus return null and counts as not saved.
        ModelWhatsAppStatus gone = new ModelWhatsAppStatus(101, new File(source.getParent(), "gone.jpg").getPath(), "gone.jpg", 1, 0);
        assertNull(StatusUtils.copyStatus(gone));
        assertFalse(StatusUtils.isStatusSaved(gone));
    }

    @Test
    public void whatsAppMustBeInstalledAndEnabled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no WhatsApp package installed, code 1 refuses while code 0 lets the caller go on.
        assertFalse(StatusUtils.checkWhatsAppInstalled(activity, 1));
        // Other callers' codes never block
        assertTrue(StatusUtils.checkWhatsAppInstalled(activity, 0));

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        // A disabled WhatsApp still counts as missing; installing the same package again with
        // enabled set to true replaces it and passes.
        whatsApp.applicationInfo.enabled = false;
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        assertFalse(StatusUtils.checkWhatsAppInstalled(activity, 1));
        whatsApp.applicationInfo.enabled = true;
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        assertTrue(StatusUtils.checkWhatsAppInstalled(activity, 1));
    }
}
