/*
 * Keeps app settings in one private SharedPreferences file, opened as "philipsDataPrefs", through
 * typed getters and setters. Each instance opens the file and creates one editor. Most setters
 * only stage a value on that editor, and nothing reaches the file until commitChanges() or another
 * committing method runs. Getters read the stored file directly, so they do not see values that
 * are staged but not yet committed.
 */
package com.philips.dreammapper.fragment.debug;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesStore {
    private final SharedPreferences prefs;
    /**
     * This single editor is shared by every setter. A commit from any method writes everything
     * staged on it, including values from earlier setter calls.
     */
    private final SharedPreferences.Editor editor;

    public PreferencesStore(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. Every instance opened with the same name works on the
        // same file.
        prefs = context.getSharedPreferences("philipsDataPrefs", 0);
        editor = prefs.edit();
    }


    public void setCountry(String country) {
        editor.putString("countryPrefKey", country);
    }

    public void setOtherPcmUrl(String otherPcmUrl) {
        editor.putString("otherPcmKey", otherPcmUrl);
    }

    public void setOtherWebUrl(String otherWebUrl) {
        editor.putString("otherWebKey", otherWebUrl);
    }

    public void setPreviousPage(String previousPage) {
        editor.putString("PreviousPageKey", previousPage);
    }

    public int getAutomaticBluetooth() {
        // Returns -1 when the key was never stored and when prefs is null.
        return prefs != null ? prefs.getInt("automaticBluetoothKey", -1) : -1;
    }

    public void setAppsId(String id) {
        editor.putString("appsId", id);
    }


    public String getCountry() {
        return prefs != null ? prefs.getString("countryPrefKey", null) : null;
    }

    public String getOtherPcmUrl() {
        return prefs.getString("otherPcmKey", "");
    }

    public String getOtherWebUrl() {
        return prefs.getString("otherWebKey", "");
    }

    public String getWebUrl() {
        // Falls back to "Prod" when no server choice has been stored.
        return prefs.getString("webKey", "Prod");
    }

    public String getAppsId() {
        return prefs.getString("appsId", null);
    }

    public boolean isUseLocal() {
        return prefs.getBoolean("useLocal", false);
    }

    public boolean isAppTaggingStatus() {
        return prefs.getBoolean("APPTAGING_STATUS", false);
    }

    public void setAutomaticBluetooth(int automaticBluetooth) {
        editor.putInt("automaticBluetoothKey", automaticBluetooth);
    }

    public void clearBluetoothSettings() {
        editor.remove("automaticBluetoothKey");
        editor.remove("bt_data_share_consented");
        // commit() writes synchronously, so both keys are removed from the file before this method
        // returns.
        editor.commit();
    }

    public void setUseLocal(boolean useLocal) {
        editor.putBoolean("useLocal", useLocal);
    }

    public String getPreviousPage() {
        return prefs.getString("PreviousPageKey", null);
    }

    public void setWebKey(String webKey) {
        editor.putString("webKey", webKey);
    }

    public boolean isBtDataShareConsented() {
        return prefs != null && prefs.getBoolean("bt_data_share_consented", false);
    }

    public void clearServerSettings() {
        editor.remove("webKey");
        editor.remove("otherWebKey");
        editor.remove("otherPcmKey");
        editor.remove("useLocal");
        editor.remove("PreviousPageKey");
        // Removes every server-related key in one synchronous commit.
        editor.commit();
    }

    public void commitChanges() {
        editor.commit();
    }

    public void setBtDataShareConsented(boolean consented) {
        editor.putBoolean("bt_data_share_consented", consented);
        // Commits at once, which also writes any values staged earlier through this instance's
        // editor.
        editor.commit();
    }

    public void setAppTaggingStatus(boolean status) {
        editor.putBoolean("APPTAGING_STATUS", status);
        editor.commit();
    }

}
