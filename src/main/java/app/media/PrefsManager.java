/*
 * Typed getters and setters over one SharedPreferences file, each pair tied to a fixed key and
 * default. The file handle is static and opened by the first constructor call, so later instances
 * reuse it whatever Context they receive. Every setter opens a fresh editor, keeps it in the
 * editor field and saves with apply, which writes asynchronously while getters see the new value
 * at once. The upload counter and its hour stamp work together so that updateUploadDate resets the
 * count when the hour changes.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

public class PrefsManager {

    /**
     * Shared across all instances; until some PrefsManager has been constructed it is null and
     * every method here would throw.
     */
    public static SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public PrefsManager(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("app_pref_new", Context.MODE_PRIVATE);
        }
    }

    public void markInstalled() {
        editor = prefs.edit();
        editor.putBoolean("install_api", true);
        editor.apply();
    }

    public void setLanguageRes(String res) {
        editor = prefs.edit();
        editor.putString("language_res", res);
        editor.apply();
    }

    public void setCatRes(String res) {
        editor = prefs.edit();
        editor.putString("cat_res", res);
        editor.apply();
    }

    public void setUpdateRes(String res) {
        editor = prefs.edit();
        editor.putString("update_res", res);
        editor.apply();
    }

    public boolean isInstallApi() {
        return prefs.getBoolean("install_api", false);
    }

    public void saveLoginInfo(JSONArray jsonArray) {
        editor = prefs.edit();
        editor.putString("login_info_new", jsonArray.toString());
        editor.apply();
    }

    public void clearLoginInfo() {
        editor = prefs.edit();
        editor.remove("login_info_new");
        editor.apply();
    }

    public String getLoginInfo() {
        return prefs.getString("login_info_new", null);
    }

    /**
     * Logged in means only that a login string is stored; clearLoginInfo removes the key, so this
     * turns false.
     */
    public boolean isLoggedIn() {
        return getLoginInfo() != null;
    }

    public void setNotificationEnabled(boolean isEnabled) {
        editor = prefs.edit();
        editor.putBoolean("notification_enabled", isEnabled);
        editor.apply();
    }

    public boolean isNotificationEnabled() {
        // Defaults to true, unlike the other boolean flags here, which default to false.
        return prefs.getBoolean("notification_enabled", true);
    }

    public String getLanguageRes() {
        return prefs.getString("language_res", null);
    }

    public String getCatRes() {
        return prefs.getString("cat_res", null);
    }

    public String getUpdateRes() {
        // Returns an empty string when unset, while getLanguageRes and getCatRes return null, so
        // callers must test these differently.
        return prefs.getString("update_res", "");
    }

    public void setBoolean(String prefName, boolean isEnabled) {
        editor = prefs.edit();
        editor.putBoolean(prefName, isEnabled);
        editor.apply();
    }

    /**
     * Reads flags stored by setBoolean under any caller-chosen key; with false as the default, a
     * missing key and a stored false look the same.
     */
    public boolean getBoolean(String prefName) {
        return prefs.getBoolean(prefName, false);
    }

    public void setRateButtonClicked() {
        editor = prefs.edit();
        editor.putBoolean("rate_button_click", true);
        editor.apply();
    }

    public boolean isRateButtonClicked() {
        return prefs.getBoolean("rate_button_click", false);
    }

    public void setAppRateCount(int count) {
        editor = prefs.edit();
        editor.putInt("app_rate_count", count);
        editor.apply();
    }

    public int getAppRateCount() {
        return prefs.getInt("app_rate_count", 0);
    }

    public void setDateCountRater(long date) {
        editor = prefs.edit();
        editor.putLong("date_count_rater", date);
        editor.apply();
    }

    public long getDateCountRater() {
        return prefs.getLong("date_count_rater", 0);
    }

    public void setAppRateThreshold(int count) {
        editor = prefs.edit();
        editor.putInt("app_rate_threshold", count);
        editor.apply();
    }

    public int getAppRateThreshold() {
        return prefs.getInt("app_rate_threshold", 0);
    }

    public void setAutoPlayEnabled(boolean enabled) {
        editor = prefs.edit();
        editor.putBoolean("auto_play_enabled", enabled);
        editor.apply();
    }

    public boolean isAutoPlayEnabled() {
        return prefs.getBoolean("auto_play_enabled", false);
    }

    public void setShareAppDialogCount(int count) {
        editor = prefs.edit();
        editor.putInt("share_app_dialog_count", count);
        editor.apply();
    }

    public int getShareAppDialogCount() {
        return prefs.getInt("share_app_dialog_count", 0);
    }

    public void setShareDialogDateCount(long date) {
        editor = prefs.edit();
        editor.putLong("share_dialog_date_count", date);
        editor.apply();
    }

    public long getShareDialogDateCount() {
        return prefs.getLong("share_dialog_date_count", 0);
    }

    // Resets the upload count once per hour-stamp change
    public void updateUploadDate() {
        // yyyyMMddHH read as an int is a ten-digit number that grows with every new hour, which
        // the comparison below relies on; the first call finds the default 0 and always resets.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", Locale.getDefault());

        int currDate = Integer.parseInt(sdf.format(new Date()));

        if (currDate > getDateToUpload()) {
            Logger.logDebug("MyUploadDate", "Seted : " + currDate);
            // VideoUploader.isUploadLimitReached compares upload_count against a maximum, so this
            // reset reopens uploads for each new hour stamp.
            setUploadCount(0);
            prefs.edit().putInt("date_to_upload", currDate).apply();
        } else {
            Logger.logDebug("MyUploadDate", "Seted Not Required : " + currDate);
        }
    }

    public void setUploadCount(int count) {
        prefs.edit().putInt("upload_count", count).apply();
    }

    public int getUploadCount() {
        return prefs.getInt("upload_count", 0);
    }

    public int getDateToUpload() {
        return prefs.getInt("date_to_upload", 0);
    }
}
