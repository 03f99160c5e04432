/*
 * Lists, saves and shares status media files, reading from the WhatsApp status folder and from a
 * Saved folder that this code creates on external storage. loadStatuses fills the caller's list
 * with image and video entries, newest first, with the shared adStatus entry mixed in. copyStatus
 * and isStatusSaved map an entry to a file of the same name in the Saved folder. The share and
 * open methods hand files to other apps through the FileProvider. showToast keeps one static
 * Toast, so each new message replaces the previous one.
 */
package dordenix;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.CustomApp;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;

import app.media.AppUtils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

import statussaver.ModelWhatsAppStatus;

public class StatusUtils {

    /**
     * Holds the last toast shown, so that showToast can cancel it before showing the next.
     */
    public static Toast toast;

    /**
     * One shared instance, so the same object appears at every placeholder position in a loaded
     * list.
     */
    public static final ModelWhatsAppStatus adStatus = new ModelWhatsAppStatus(2);

    public static boolean checkWhatsAppInstalled(Activity context, int status) {
        try {
            // Only status value 1 checks the package. Any other value, or an unexpected error,
            // returns true.
            if (status == 1) {
                if (!isPackageEnabled(context, "com.whatsapp") ) {

                    showToast(context, "Install WhatsApp first");

                    return false;

                }
            }
        } catch (Exception e) {

            e.printStackTrace();

        }

        return true;

    }


    public static File copyStatus(ModelWhatsAppStatus status) {

        try {
            File srcFile = new File(status.path);
            File destFile = new File(StatusUtils.getSavedDirectory() + File.separator + srcFile.getName());
            // Keeps the source file name, so saving the same status again overwrites the earlier
            // copy. Any failure gives null.
            FileUtils.copyFile(srcFile, destFile);
            return destFile;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Source 1012 reads the WhatsApp status folder and any other value reads the saved folder.
     * The list is cleared first, so after an exception it holds only what was added before it.
     */
    public static void loadStatuses(int source, ArrayList<ModelWhatsAppStatus> statusArrayList) {

        statusArrayList.clear();

        try {

            File statusesDirectory;

            if (source == 1012) {

                statusesDirectory = getWhatsAppStatusDirectory();

            } else {

                statusesDirectory = getSavedDirectory();

            }

            // A missing folder leaves the list empty. The status folder is never created here.
            if (statusesDirectory.exists() && statusesDirectory.isDirectory()) {


                File[] files = statusesDirectory.listFiles();

                // Sorted by last-modified time, latest first. The index i below is the file's rank
                // in that order and also counts files that get skipped.
                Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

                for ( int i = 0; i < files.length; i++ ) {

                    File statusFile = files[i];

                    // The type comes from the file name's extension, not its contents. Names with
                    // no known media extension are skipped.
                    if (isImageFile(statusFile.getAbsolutePath())) {

                        statusArrayList.add(new ModelWhatsAppStatus(101, statusFile.getAbsolutePath(), statusFile.getName(), 1, i));

                    } else if (isVideoFile(statusFile.getAbsolutePath())) {

                        statusArrayList.add(new ModelWhatsAppStatus(102, statusFile.getAbsolutePath(), statusFile.getName(), 1, i));

                    }

                    // Insert the placeholder entry after the 6th item and then after every 7 more
                    if (statusArrayList.size() == 6) {

                        statusArrayList.add(StatusUtils.adStatus);

                    } else if (statusArrayList.size() > 3 && (statusArrayList.size() - 6) % 7 == 0 ) {


                        // Placeholders land when the size reaches 13, 20, 27 and so on. After the
                        // first insert at size 6, each later one comes once six more media files
                        // have been added. Java's remainder keeps the sign, so sizes 4 and 5 give
                        // -2 and -1 and add nothing.
                        statusArrayList.add(StatusUtils.adStatus);


                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static File getSavedDirectory() {

        String absPath = Environment.getExternalStorageDirectory() + File.separator + AppUtils.storageFolder + File.separator + "Saved" + " WhatsApp Status" + File.separator;

        File file = new File(absPath);

        // Creates the folder when it is absent, and returns null only if mkdirs fails.
        if ( !file.exists() && !file.isDirectory() ) {

            if (file.mkdirs()) {
                return file;
            }

        } else {

            return file;
        }

        return null;
    }

    public static File getWhatsAppStatusDirectory() {

        // The folder is not created when missing, and loadStatuses tests exists before listing.
        String absPath = Environment.getExternalStorageDirectory() + File.separator + "WhatsApp" + File.separator + "Media" + File.separator + ".Statuses";

        return new File(absPath);

    }

    public static boolean isPackageEnabled(Context context, String packageName) {

        try {

            PackageManager pm = context.getPackageManager();

            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);

            return appInfo.enabled;

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();

            return false;

        }
    }

    public static boolean isImageFile(String path) {

        // The type is guessed from the extension only, so a renamed file is classified by its new
        // name.
        String mimeType = URLConnection.guessContentTypeFromName(path);

        return mimeType != null && mimeType.startsWith("image");

    }

    public static boolean isStatusSaved(ModelWhatsAppStatus status) {
        try {
            File srcFile = new File(status.path);
            File destFile = new File(StatusUtils.getSavedDirectory() + File.separator + srcFile.getName());
            // Only the file name is compared, so any file with that name in the Saved folder
            // counts as saved.
            return destFile.exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isVideoFile(String path) {

        String mimeType = URLConnection.guessContentTypeFromName(path);

        return mimeType != null && mimeType.startsWith("video");

    }

    public static void openWhatsApp(Context context) {

        final String appPackageName = "com.whatsapp";

        // This is null when the package has no launch intent. Starting it then fails, and the
        // catch shows the install toast.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(appPackageName);

        try {

            context.startActivity(launchIntent);

        } catch (Exception e) {

            e.printStackTrace();

            showToast(context, "Install WhatsApp first");

        }

    }

    public static void scanMediaFile(Context context, File file) {

        if (context == null ) {
            return;
        }

        if (file == null) {
            return;
        }

        try {
            MediaScannerConnection.scanFile( context, new String[] {
                    file.toString () }, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } catch ( Exception e ) {

            e.printStackTrace();

        }
    }

    public static void shareStatus(Context context, ModelWhatsAppStatus status) {

        Uri sharingUri = FileProvider.getUriForFile(context, "com.download.snake.video.provider", new File(status.path));

        String type = status.type == 102 ? "video/*" : "image/*";

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(type);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, CustomApp.shareSubject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, CustomApp.shareText);
        shareIntent.putExtra(Intent.EXTRA_STREAM, sharingUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser lets the user pick any receiver, and the read grant lets that app open the
        // content URI.
        context.startActivity(Intent.createChooser(shareIntent, "Choose one..."));

    }

    public static void shareToWhatsApp(Context context, ModelWhatsAppStatus status) {

        Uri sharingUri = FileProvider.getUriForFile(context, "com.download.snake.video.provider", new File(status.path));

        String type = status.type == 102 ? "video/*" : "image/*";

        Intent waIntent = new Intent(Intent.ACTION_SEND);
        waIntent.setPackage("com.whatsapp");
        waIntent.setType(type);
        waIntent.putExtra(Intent.EXTRA_SUBJECT, CustomApp.shareSubject);
        waIntent.putExtra(Intent.EXTRA_TEXT, CustomApp.shareText);
        waIntent.putExtra(Intent.EXTRA_STREAM, sharingUri);
        // setFlags clears earlier flags, so the read grant has to be added after it, as the next
        // line does.
        waIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            // A missing target is ignored without any message.
            context.startActivity(waIntent);
        } catch (ActivityNotFoundException e) {
        }
    }

    public static void showToast(Context context, String msg) {

        if (context == null) return;

        try {

            // Cancelling the previous toast stops queued messages from showing one after another.
            if (StatusUtils.toast != null ) {
                toast.cancel();
            }

            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.show();

        } catch (Exception e) {

            e.printStackTrace();

        }
    }
}
