/*
 * Checks for and shares a saved video through numbered targets: 1 keeps the file, 2 to 5 each aim
 * at one fixed package, and 6 opens the system chooser. checkShareApps is a separate pre-check
 * with the same codes, and shareVideo does not call it. shareVideo resolves the file, registers it
 * with the media scanner, and wraps it in a FileProvider content URI. It then sends that URI in an
 * ACTION_SEND intent that grants the receiver read permission.
 */
package app.media;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.CustomApp;

import java.io.File;

import pojo.ModelVideos;

public class ShareHelper {

    /**
     * Each code checks its own app: 2 WhatsApp, 3 Facebook, 5 Messenger, 4 Instagram. A missing
     * app shows a toast and gives false. Any other value gives true.
     */
    public static boolean checkShareApps(Activity context, int app) {
        try {
            if (app == 2) {
                if (!isAppInstalled(context, "com.whatsapp")) {

                    AppUtils.showToast(context, "Install WhatsApp first");

                    return false;
                }
            }
            if (app == 3) {
                if (!isAppInstalled(context, "com.facebook.katana")) {

                    AppUtils.showToast(context, "Install Facebook first");

                    return false;

                }
            }
            if (app == 5) {
                if (!isAppInstalled(context, "com.facebook.orca")) {

                    AppUtils.showToast(context, "Install Messenger first");

                    return false;

                }
            }
            if (app == 4) {
                if (!isAppInstalled(context, "com.instagram.android")) {

                    AppUtils.showToast(context, "Install Instagram first");

                    return false;

                }
            }
        } catch (Exception e) {
            // An unexpected error is only logged, and the method falls through to true, so sharing
            // still goes ahead.
            e.printStackTrace();
        }

        return true;

    }
    /**
     * A disabled app counts as not installed.
     */
    public static boolean isAppInstalled (Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            // Flag 0 asks for no extra metadata. An unknown package throws NameNotFoundException,
            // which is handled below as not installed.
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return info.enabled;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void scanFile(Context context, File file) {

        if ( context == null ) return;

        if (file == null) return;

        try {
            // A null MIME type array lets the scanner work out the type from the file. The
            // completion listener is empty, so nothing waits for the scan to finish.
            MediaScannerConnection.scanFile(context, new String[] {file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareVideo(Activity context, ModelVideos video, int app) {

        File file = AppUtils.getVideoFile(video);

        // Nothing is scanned or shared when getVideoFile gives null for this video.
        if (file == null) {
            return;
        }

        // Scanning first adds the file to the media store even for code 1, which returns right
        // after.
        ShareHelper.scanFile(context, file);

        // The authority must match the FileProvider declared for the app. Receivers read the file
        // through this content URI, not through the raw path.
        Uri uri = FileProvider.getUriForFile(context, "com.download.snake.video.provider", file);

        // 1: keep the file only, nothing to share
        if (app == 1) {
            return;
        }

        // Codes outside 1 to 6 match no branch below, so the file is only scanned. With code 6 no
        // package is set, and the chooser wrapper shows the picker each time instead of using a
        // remembered default.
        if (app == 6) {

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("video/*");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, CustomApp.shareSubject);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, CustomApp.shareText);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(sharingIntent, "Choose one..."));

        } else if (app == 2) {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.whatsapp");
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, CustomApp.shareSubject);
            intent.putExtra(Intent.EXTRA_TEXT, CustomApp.shareText);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // setFlags replaces all flags, so the read grant is added after it. Swapping the two
            // lines would drop the grant, and the target could not open the URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // Only this target tells the user. The branches below just log the missing
                // activity.
                AppUtils.showToast(context, "WhtasApp not installed in your device");
            }
        } else if (app == 4) {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.instagram.android");
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, CustomApp.shareSubject);
            intent.putExtra(Intent.EXTRA_TEXT, CustomApp.shareText);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        } else if (app == 3) {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.facebook.katana");
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, CustomApp.shareSubject);
            intent.putExtra(Intent.EXTRA_TEXT, CustomApp.shareText);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        } else if (app == 5) {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.facebook.orca");
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, CustomApp.shareSubject);
            intent.putExtra(Intent.EXTRA_TEXT, CustomApp.shareText);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }
}
