/*
 * Static helpers shared across the app's screens, grouped around a few shared pieces of mutable
 * static state: the last toast, a per-type video list cache, the selected language id and the
 * storage folder name. The prompt helpers (rate, share, update) read and write counters and
 * timestamps through CustomApp's PrefsManager, so repeated calls across app launches move them
 * forward until their limits stop them. Several helpers parse JSON stored by PrefsManager, either
 * the saved login info or the saved update response, and fall back to defaults when a key is
 * missing. The file helpers build paths from storageFolder, so it must be set before any of them
 * run.
 */
package app.media;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.CustomApp;

import com.belrerix.core.LoginActivity;
import com.download.snake.video.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pojo.ModelLoadingHelper;
import pojo.ModelPromoBanner;
import pojo.ModelVideos;
import pojo.UserModel;

public class AppUtils {
    /**
     * The most recent toast, kept so showToast can cancel it before showing the next one.
     */
    public static Toast toast;

    /**
     * Shared sentinel list items, created once so every list can hold the same instances.
     */
    public static final ModelVideos adPlaceholder = new ModelVideos(2);
    public static final ModelVideos loadingPlaceholder = new ModelVideos(3);
    /**
     * Video lists keyed by status type; cacheVideos writes it and getCachedVideos reads it, and
     * neither is synchronized.
     */
    public static final HashMap<Integer, ArrayList<ModelVideos>> videoCache = new HashMap<>();

    /**
     * Sent with feed requests by buildLoadingUrl; stays 0 until some caller assigns it.
     */
    public static int languageId = 0;

    /**
     * Folder name relative to external storage; it must be assigned before getStorageDir,
     * getTempDir or tempFolder are used, or the path contains "null".
     */
    public static String storageFolder;

    /**
     * Matched as whole, case-sensitive entries by areAllBanned, not as substrings.
     */
    public static String[] bannedWords = {"sex", "boobs", "fuck", "porn", "penis", "pussi", "naked",
            "pornography", "nude", "lund", "bhosh", "piki", "piko"};

    /**
     * Ten color resources that getPlaceholderColor cycles through by position.
     */
    public static final int[] placeholderColors = {
            R.color.placeholder_color_1,
            R.color.placeholder_color_2,
            R.color.placeholder_color_3,
            R.color.placeholder_color_4,
            R.color.placeholder_color_5,
            R.color.placeholder_color_6,
            R.color.placeholder_color_7,
            R.color.placeholder_color_8,
            R.color.placeholder_color_9,
            R.color.placeholder_color_10,
    };

    /**
     * Sorted by threshold so formatCount can use floorEntry to pick the largest threshold not
     * above a value.
     */
    public static final NavigableMap<Long, String> unitSuffixes = new TreeMap<Long, String>();

    static {
        unitSuffixes.put(1_000L, "k");
        unitSuffixes.put(1_000_000L, "M");
        unitSuffixes.put(1_000_000_000L, "G");
        unitSuffixes.put(1_000_000_000_000L, "T");
        unitSuffixes.put(1_000_000_000_000_000L, "P");
        unitSuffixes.put(1_000_000_000_000_000_000L, "E");
    }

    /**
     * Opens the store page for the given package through the market scheme; if no app handles that
     * scheme, it opens the web store page instead.
     */
    public static void openPlayStore(Context context, String appPackageName) {
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // API 21 and later get CLEAR_WHEN_TASK_RESET; older versions get NEW_TASK and CLEAR_TASK
        // instead. Both sets include NO_HISTORY and MULTIPLE_TASK.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Stores a copy of the given list, so later changes to the caller's list do not reach the
     * cache.
     */
    public static void cacheVideos(int statusType, ArrayList<ModelVideos> videosToCache) {
        // For a new key, a fresh list is created and stored under it.
        if (!videoCache.containsKey(statusType)) {
            ArrayList<ModelVideos> cachedVideos = new ArrayList<>(videosToCache);
            videoCache.put(statusType, cachedVideos);
        } else {
            // An existing list is cleared and refilled in place, so a list reference already
            // returned by getCachedVideos shows the new contents; if the key maps to null, nothing
            // is stored.
            ArrayList<ModelVideos> cachedVideos = videoCache.get(statusType);
            if (cachedVideos != null) {
                cachedVideos.clear();
                cachedVideos.addAll(videosToCache);
                videoCache.put(statusType, cachedVideos);
            }
        }
    }

    /**
     * Opens the system chooser with the app's share subject and text; any failure, such as no app
     * able to receive it, is silently ignored.
     */
    public static void shareApp(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);

            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, CustomApp.shareSubject);
            intent.putExtra(Intent.EXTRA_TEXT,
                    CustomApp.shareText);
            context.startActivity(Intent.createChooser(intent, "choose one"));
        } catch (Exception e) {
        }
    }

    /**
     * Decides whether to show the rate dialog on this call. It stops for good once the rate button
     * was clicked, waits two days from the first recorded call, and then counts calls.
     */
    public static void checkRateAppPrompt(Activity context) {
        PrefsManager prefManager = CustomApp.getInstance().getPrefsManager();

        //check if rate button clicked
        if (prefManager.isRateButtonClicked()) {
            return;
        }

        //if date is 0;
        Long dateValue = prefManager.getDateCountRater();
        if (dateValue == 0) {
            dateValue = System.currentTimeMillis();
            prefManager.setDateCountRater(dateValue);
        }

        // 172800000 ms is 48 h × 3600 s × 1000 ms. The stored date is never reset here, so once
        // two days have passed, every later call counts.
        if (!(System.currentTimeMillis() >= (dateValue + 172800000))) {
            //two days not completed
        } else if (prefManager.getAppRateThreshold() < 3) {

            int count = prefManager.getAppRateCount();
            count++;

            prefManager.setAppRateCount(count);

            if (prefManager.getAppRateCount() == 1 || prefManager.getAppRateCount() == 5 || prefManager.getAppRateCount() == 10) {
                //rate dialog increment
                int thresholdValue = prefManager.getAppRateThreshold();
                thresholdValue++;

                prefManager.setAppRateThreshold(thresholdValue);

                showRateAppDialog(context);
            }
        }
        Logger.logDebug("myRaterCount", "Date long : " + prefManager.getDateCountRater());
        Logger.logDebug("myRaterCount", "Threshold : " + prefManager.getAppRateThreshold() + "  Count : " + prefManager.getAppRateCount());
    }

    /**
     * Creates a new interstitial on each call and shows it as soon as it loads. A failed load only
     * passes through to the base listener, so nothing is shown.
     */
    public static void showInterstitialAd(final Context context) {
        Logger.logDebug("MyAds", "Showing Direct");
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.google_full_screen));

        interstitialAd.loadAd(buildLoadingAdRequest());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitialAd.show();
            }
        });
    }

    /**
     * Shows the custom rate dialog. Pressing Rate records the click, which makes
     * checkRateAppPrompt return early on every later call, and then opens this app's store
     * listing.
     */
    public static void showRateAppDialog(final Activity context) {
        final PrefsManager prefManager = CustomApp.getInstance().getPrefsManager();

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);
        View customLayout = LayoutInflater.from(context).inflate(R.layout.rate_app_dialog, null);
        builder.setView(customLayout);

        final AlertDialog dialog = builder.create();
        // The decor view is made transparent so only the inflated layout's own background is
        // visible around the dialog.
        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        Window window = dialog.getWindow();
        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        View rate = customLayout.findViewById(R.id.txtBntRate);
        View exit = customLayout.findViewById(R.id.txtBtnExit);


        rate.setOnClickListener(
                 new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        prefManager.setRateButtonClicked();

                        openOwnPlayStoreListing(context);
                    }
                }
        );
        exit.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
        );
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Dismiss the dialog when the back button is pressed.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                // Returning false lets the dialog's default key handling run as well after the
                // explicit dismiss.
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Shows the custom share dialog. Its one button dismisses the dialog and opens a chooser whose
     * intent is limited to a single target package, with any failure ignored.
     */
    public static void showShareAppDialog(final Activity context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);
        View customLayout = LayoutInflater.from(context).inflate(R.layout.share_app_dialog, null);
        builder.setView(customLayout);

        final AlertDialog dialog = builder.create();
        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        Window window = dialog.getWindow();
        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        View share = customLayout.findViewById(R.id.txtBntShare);

        share.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        try {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            // Setting a package limits the send intent to that one app. If the app
                            // is absent, startActivity throws and the catch below swallows the
                            // error.
                            sendIntent.setPackage("com.whatsapp");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, CustomApp.shareSubject);
                            sendIntent.putExtra(Intent.EXTRA_TEXT,
                                    CustomApp.shareText);
                            context.startActivity(Intent.createChooser(sendIntent, "choose one"));
                        } catch (Exception e) {
                        }
                    }
                }
        );

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Dismiss the dialog when the back button is pressed.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Shows the share dialog at most twice, with three days between showings, and only when the
     * target package is installed and enabled.
     */
    public static void showWhatsappShareReminder(Activity activity) {
        if (!AppUtils.isPackageEnabled(activity, "com.whatsapp")) {
            return;
        }

        PrefsManager prefManager = CustomApp.getInstance().getPrefsManager();

        // max 2 times only and within the count
        if (prefManager.getShareAppDialogCount() >= 2) {
            return;
        }

        //if date is 0;
        Long dateValue = prefManager.getShareDialogDateCount();
        if (dateValue == 0) {
            dateValue = System.currentTimeMillis();
            prefManager.setShareDialogDateCount(dateValue);
        }

        // 259200000 ms is 72 h × 3600 s × 1000 ms.
        if (!(System.currentTimeMillis() >= (dateValue + 259200000))) {
              //three days not completed
        } else {
            // Resetting the date to 0 makes the next call start a fresh three-day window from that
            // moment.
            prefManager.setShareDialogDateCount(0L);
            int count = prefManager.getShareAppDialogCount();
            count= count + 1;
            prefManager.setShareAppDialogCount(count);

            AppUtils.showShareAppDialog(activity);
        }
    }

    /**
     * Cancels any toast still on screen before showing the new one, so rapid calls replace each
     * other instead of queueing. A null context only logs.
     */
    public static void showToast(final Context context, String message) {
        Logger.logDebug("myToast", "in toast");

        if (context == null) {
            Logger.logDebug("myToast", "Context is null");
            return;
        }
        try {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the "update_dialog" object from the server response and shows an update prompt only
     * when its store_version_code is above the installed one. A missing key throws JSONException
     * to the caller.
     */
    public static void showUpdateDialog(final Activity activity, String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int version_code = jsonObject.getJSONObject("update_dialog").getInt("store_version_code");
        String type = jsonObject.getJSONObject("update_dialog").getString("type");
        String packageName = jsonObject.getJSONObject("update_dialog").getString("package");
        String message = jsonObject.getJSONObject("update_dialog").getString("message");

        // An empty "package" field means the update points at this app's own listing.
        if (TextUtils.isEmpty(packageName)) {
            packageName = activity.getPackageName();
        }
        final String targetPackageName = packageName;

        // If the app's own package info cannot be read, the installed version stays 0, so any
        // positive store version triggers the prompt.
        int installedVersionCode = 0;
        try {
            installedVersionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // only when the store has a newer version than the installed one
        if (installedVersionCode < version_code) {
            Logger.logDebug("myDialog", "in condition");

            // if none
            if (type.equalsIgnoreCase("none")) {
                return;
            }

            boolean cancelable;
            if (type.equalsIgnoreCase("force")) {
                cancelable = false;
            } else if (type.equalsIgnoreCase("normal")) {
                cancelable = true;
            } else {
                return;
            }

            Logger.logDebug("myDialog", "create dialog");

            if (TextUtils.isEmpty(message)) {
                message = "New version of app available on play store please update for more interesting features.!";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(cancelable);
            builder.setTitle("Update");
            builder.setMessage(message);
            builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // After opening the store, finishAffinity closes this task's activities, so in
                    // force mode the user cannot continue on the old version.
                    AppUtils.openPlayStore(activity, targetPackageName);
                    activity.finishAffinity();
                }
            });
            if (cancelable) {
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            builder.show();
        }
    }

    /**
     * The saved login info is a JSON array of objects with "name" and "value" fields; this
     * overwrites the values whose name is "name" or "url" and saves the array back. Unparsable
     * info is logged and left unsaved.
     */
    public static void updateUserInfo(String newName, String newUrl) {
        PrefsManager prefsManager = CustomApp.getInstance().getPrefsManager();
        String loginInfo = prefsManager.getLoginInfo();
        try {
            JSONArray jsonArray = new JSONArray(loginInfo);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString("name").equals("name")) {
                    jsonObject.put("value", newName);
                } else if (jsonObject.getString("name").equals("url")) {
                    jsonObject.put("value", newUrl);
                }
            }
            Logger.logDebug("MyUpdatedUser", jsonArray.toString());
            CustomApp.getInstance().getPrefsManager().saveLoginInfo(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when every given string is an exact entry of bannedWords, for example {"nude","porn"}
     * gives true but {"nude","cat"} gives false. An empty array gives true, because containsAll of
     * an empty list is true; null gives false.
     */
    public static boolean areAllBanned(String[] strings) {
        if (strings == null) {
            return false;
        }
        List<String> bannedList = Arrays.asList(bannedWords);
        List<String> currentList = Arrays.asList(strings);
        if (bannedList.containsAll(currentList)) {
            return true;
        }

        return false;
    }

    /**
     * Returns whether the user is logged in. If not, it launches the login screen with a slide-up
     * animation, and callers should stop what they were doing on false.
     */
    public static boolean requireLogin(Activity activity) {
        if (!CustomApp.getInstance().getPrefsManager().isLoggedIn()) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
            activity.overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
            return false;
        }
        return true;
    }

    /**
     * Returns true only when write access to external storage is already held; below API 23 it is
     * granted at install. On false, any request result arrives in the activity's permission
     * callback under REQ_CODE.
     */
    public static boolean checkStoragePermission(final Activity activity, final int REQ_CODE) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an expanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs storage permission.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQ_CODE);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();

            } else if (CustomApp.getInstance().getPrefsManager().getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs storage permission.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivity(intent);

                        AppUtils.showToast(activity, "Go to Permissions to Grant Storage");

                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQ_CODE);
            }

            // Recorded after every non-granted pass, so the next call can tell a first request
            // from a permanent denial.
            CustomApp.getInstance().getPrefsManager().setBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            return false;
        }

        return true;
    }

    /**
     * Scales by densityDpi / 160 and truncates, for example 16 dp at 480 dpi gives 16 × 3 = 48 px.
     */
    public static int dpToPx(int dp, Context context) {
        Resources resources = context.getResources();
        float px = (float) dp * ((float) resources.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return (int) px;
    }

    /**
     * Builds the final download path as title + "_" + the URL's file name, for example title
     * "clip" with ".../a.mp4" gives "clip_a.mp4". Returns null if the storage folder can't be
     * created or the name would escape it.
     */
    public static File getVideoFile(ModelVideos modelVideos) {
        String fileName = getFileNameFromUrl(modelVideos.videoPath);
        fileName = modelVideos.title + "_" + fileName;
        File dir = getStorageDir();
        if (dir != null) {
            return fileInsideDir(dir, fileName);
        } else return null;
    }

    /**
     * Compares canonical paths so a file name with ".." segments or separators that resolves
     * outside dir gives null instead of a file elsewhere. The trailing separator keeps a sibling
     * such as "dir2" from matching "dir". An IOException also gives null.
     */
    private static File fileInsideDir(File dir, String fileName) {
        File file = new File(dir, fileName);
        try {
            String base = dir.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(base)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Relative path of a dot-prefixed subfolder under storageFolder, used by getTempDir.
     */
    public static String tempFolder() { return storageFolder + File.separator + ".temp"; }

    /**
     * Same naming as getVideoFile, but under the temp folder.
     */
    public static File getTempVideoFile(ModelVideos modelVideos) {
        String fileName = getFileNameFromUrl(modelVideos.videoPath);
        fileName = modelVideos.title + "_" + fileName;
        File dir = getTempDir();
        if (dir != null) {
            return fileInsideDir(dir, fileName);
        } else return null;
    }

    /**
     * Returns the app folder under external storage, creating it if needed. Returns null only when
     * it was missing and mkdirs failed.
     */
    public static File getStorageDir() {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + storageFolder);
        if (!file.exists() && !file.isDirectory()) {
            if (file.mkdirs()) {
                return file;
            }
            return null;
        } else return file;
    }

    /**
     * Same as getStorageDir for the temp subfolder; mkdirs also creates the parent folder if it is
     * missing.
     */
    public static File getTempDir() {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + tempFolder());
        if (!file.exists() && !file.isDirectory()) {
            if (file.mkdirs()) {
                return file;
            }
            return null;
        } else return file;
    }

    /**
     * Shortens a count to at most one decimal with a k/M/G/T/P/E suffix. For example 1234 uses
     * "k", divideBy / 10 = 100, truncated = 12, so the result is "1.2k". 15000 gives truncated
     * 150, which is at least 100, so the result is "15k". 1000 gives truncated 10, and since 1.0
     * equals 1 the result is "1k".
     */
    public static String formatCount(long value) {
        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE) return formatCount(-Long.MAX_VALUE);
        // Negative values are formatted as positive with a leading minus; Long.MIN_VALUE takes the
        // branch above first, because negating it would overflow back to itself.
        if (value < 0) return "-" + formatCount(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        Map.Entry<Long, String> entry = unitSuffixes.floorEntry(value);
        Long divideBy = entry.getKey();
        String suffix = entry.getValue();

        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A decimal is shown only for single-digit leading parts whose tenth digit isn't zero, so
        // 999999 gives truncated 9999 and the result "999k", not a rounded "1M".
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    /**
     * Builds the ad request used by showInterstitialAd, registering one test device id on the
     * builder.
     */
    public static AdRequest buildLoadingAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("YOUR_TEST_DEVICE_ID");// add test device
        return builder.build();
    }

    /**
     * Reads the "promo_banner" object from the saved update response. Any missing key or parse
     * error gives null rather than a partly filled banner.
     */
    public static ModelPromoBanner getPromoBanner() {
        ModelPromoBanner modelPromoBanner = null;
        try {
            JSONObject jsonObject = new JSONObject(CustomApp.getInstance().getPrefsManager().getUpdateRes()).getJSONObject("promo_banner");
            modelPromoBanner = new ModelPromoBanner();
            modelPromoBanner.imageUrl = jsonObject.getString("appIcon");
            modelPromoBanner.title = jsonObject.getString("title");
            modelPromoBanner.description = jsonObject.getString("desc");
            modelPromoBanner.targetUrl = jsonObject.getString("storeLink");
            modelPromoBanner.colorHex = jsonObject.getString("color");
        } catch (Exception e) {
            e.printStackTrace();
            modelPromoBanner = null;
        }
        return modelPromoBanner;
    }

    /**
     * Returns the list stored by cacheVideos for this type, or null if none was stored.
     */
    public static ArrayList<ModelVideos> getCachedVideos(int statusType) {
        return videoCache.get(statusType);
    }

    /**
     * Returns null when logged out. Otherwise it fills a UserModel from the name/value pairs in
     * the saved login info. A parse error partway through returns the fields read up to that
     * point, and unknown names are skipped.
     */
    public static UserModel getCurrentUser() {
        if (!CustomApp.getInstance().getPrefsManager().isLoggedIn()) {
            return null;
        }
        String userInfo = CustomApp.getInstance().getPrefsManager().getLoginInfo();
        UserModel modelUser = new UserModel();
        try {
            JSONArray jsonArray = new JSONArray(userInfo);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                if (jsonObject.getString("name").equals("id")) {
                    modelUser.userId = jsonObject.getInt("value");
                } else if (jsonObject.getString("name").equals("name")) {
                    modelUser.name = jsonObject.getString("value");
                } else if (jsonObject.getString("name").equals("type")) {
                    jsonObject.getString("value");
                } else if (jsonObject.getString("name").equals("token")) {
                    modelUser.token = jsonObject.getString("value");
                } else if (jsonObject.getString("name").equals("url")) {
                    modelUser.avatarUrl = jsonObject.getString("value");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return modelUser;
    }

    /**
     * Reads "max_upload_count.count" from the saved update response and falls back to 2 when it is
     * absent or unparsable.
     */
    public static int getMaxUploadCount() {
        int maxCount = 2;
        try {
            JSONObject jsonObject = new JSONObject(CustomApp.getInstance().getPrefsManager().getUpdateRes()).getJSONObject("max_upload_count");

            maxCount = jsonObject.getInt("count");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return maxCount;
    }

    /**
     * Uses the platform's guess from the URL's last path segment, with no content-disposition or
     * MIME type to go on.
     */
    public static String getFileNameFromUrl(String downloadUrl) {
        String fileName = URLUtil.guessFileName(downloadUrl, null, null);
        return fileName;
    }

    /**
     * Cycles through the ten colors, for example position 13 gives index 3, which is
     * placeholder_color_4; the position must not be negative, or the remainder is a negative
     * index.
     */
    public static int getPlaceholderColor(int placeholderPosition) {
        int totalColors = placeholderColors.length;
        return placeholderColors[placeholderPosition % totalColors];
    }

    /**
     * The context must be an Activity because of the cast below. From API 17 the real metrics
     * include system bar areas in the height.
     */
    public static int getScreenHeight(Context activity) {
        int height = 0;
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ((Activity) activity).getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
        } else {
            ((Activity) activity).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        }
        height = outMetrics.heightPixels;
        return height;
    }

    /**
     * Same as getScreenHeight, returning the width in pixels instead.
     */
    public static int getScreenWidth(Context activity) {
        int width = 0;
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ((Activity) activity).getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
        } else {
            ((Activity) activity).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        }
        width = outMetrics.widthPixels;
        return width;
    }

    /**
     * Maps a feed type code to its API URL and, for types 1 and 9, also writes languageId into the
     * helper's request params, creating them if needed. Types 3 and 6 need a logged-in user, and
     * those cases and any unlisted code return an empty string.
     */
    public static String buildLoadingUrl(int loadType, ModelLoadingHelper helper) {
        String url = "";
        if (loadType == 9) {
            if (helper.requestParams == null) {
                helper.requestParams = new RequestParams();
            }
            helper.requestParams.put("languageId", AppUtils.languageId);
            url = VideoApi.randomVideoUrl(helper.page);

        } else if (loadType == 1) {
            if (helper.requestParams == null) {
                helper.requestParams = new RequestParams();
            }
            helper.requestParams.put("languageId", AppUtils.languageId);
            url = VideoApi.randomVideoUrl(helper.page);

        } else if (loadType == 10) {
            url = VideoApi.statusAllUrl(helper.page, AppUtils.languageId);

        } else if (loadType == 2) {
            url = VideoApi.statusAllDownloadsUrl(helper.page, AppUtils.languageId);

        } else if (loadType == 3) {
            UserModel modelUser = getCurrentUser();
            if (modelUser != null) {
                url = VideoApi.statusByMeUrl(helper.page, modelUser.userId);
            }
        } else if (loadType == 4) {
            url = VideoApi.statusByUserUrl(helper.page, helper.userId);

        } else if (loadType == 6) {
            UserModel modelUser = getCurrentUser();
            if (modelUser != null) {
                url = VideoApi.statusByFollowUrl(helper.page, modelUser.userId);
            }
        } else if (loadType == 7) {
            url = VideoApi.statusByCategoryUrl(helper.page, helper.categoryId);

        } else if (loadType == 8) {
            url = VideoApi.statusByQueryUrl(helper.page, helper.query);
        }

        return url;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Passing 0 as the flags hides the keyboard however it was opened.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * False both for a disabled app and for a package that is not installed.
     */
    public static boolean isPackageEnabled(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True only when an active network exists and reports connected; a null context or any
     * exception gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (conMgr.getActiveNetworkInfo() != null
                    && conMgr.getActiveNetworkInfo().isConnected())
                return true;
            else
                return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Type codes 3, 4 and 5 count as premium; every other code does not.
     */
    public static boolean isPremiumType(int typeInt) {
        return typeInt == 3 || typeInt == 4 || typeInt == 5;
    }

    /**
     * Reads "promo_banner.visible" from the saved update response; any missing key or parse error
     * hides the banner.
     */
    public static boolean isPromoBannerVisible() {

        try {
            JSONObject jsonObject = new JSONObject(CustomApp.getInstance().getPrefsManager().getUpdateRes()).getJSONObject("promo_banner");
            return jsonObject.getBoolean("visible");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same store flow as openPlayStore, always targeting this app's own package.
     */
    public static void openOwnPlayStoreListing(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * Opens any URL in a matching app, granting read access to the URI. If no app handles it, or
     * parsing or starting fails, a toast is shown instead.
     */
    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(context, "Not any app found to handle this operation");
        }
    }

}
