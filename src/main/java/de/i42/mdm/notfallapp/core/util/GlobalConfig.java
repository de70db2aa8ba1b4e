/*
 * Supplies app-wide configuration values, mostly by reading a string resource through the held
 * Context on each call, so the database name, endpoint URLs, font names and preference key names
 * come from resources rather than code. One shared instance is handed out by getInstance, and
 * Preferences uses it to find its preferences file name. Location coordinates are the exception:
 * they are written as strings through Preferences and read back with a "0" default.
 */
package de.i42.mdm.notfallapp.core.util;

import android.content.Context;

import de.i42.mdm.notfallapp.core.R;

/**
 * App übergreifende Konstanten
 */
public class GlobalConfig implements Config {

    /**
     * Lazily created shared instance; once set, every later getInstance call returns it.
     */
    private static GlobalConfig ourInstance;
    private final Context context;

    /**
     * Creates the instance on the first call only; the Context passed on later calls is ignored,
     * so every result depends on the Context given first. The null check is not synchronized.
     */
    public static GlobalConfig getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new GlobalConfig(context);
        }
        return ourInstance;
    }

    public Context getContext() {
        return context;
    }

    public GlobalConfig(Context context) {
        this.context = context;
    }

    /**
     * Uses the application's package name, taken from the application context rather than from the
     * held Context itself.
     */
    public String getTag() {
        return context.getApplicationContext().getPackageName();
    }

    @Override
    public String getDBName() {
        return context.getString(R.string.config_db_name);
    }

    @Override
    public String getRegisterKey() {
        return context.getString(R.string.config_register_key);
    }

    @Override
    public String getUrlRegister() {
        return context.getString(R.string.config_url_register);
    }

    @Override
    public String getUrlAuth() {
        return context.getString(R.string.config_url_auth);
    }

    @Override
    public String getUrlData() {
        return context.getString(R.string.config_url_data);
    }

    @Override
    public String getOldApiUrl() {
        return context.getString(R.string.config_url_old_api);
    }

    /**
     * Not declared in Config, so only reachable through a GlobalConfig reference.
     */
    public String getUrlFileUpload() {
        return context.getString(R.string.config_url_file_upload);
    }

    public String getPreferencesFileName() {
        return context.getString(R.string.config_prefs_file_name);
    }

    public String getPrimaryFont() {
        return context.getString(R.string.config_primary_font);
    }
    public String getSecondaryFont() {
        return context.getString(R.string.config_secondary_font);
    }

    @Override
    public String getPrefApiTimestamp() {
        return context.getString(R.string.config_pref_api_timestamp);
    }
    @Override
    public String getPrefDeviceId() {
        return context.getString(R.string.config_pref_device_id);
    }
    @Override
    public String getPrefPinCodeId() {
        return context.getString(R.string.config_pref_pincode_id);
    }
    @Override
    public String getPrefCustomerId() {
        return context.getString(R.string.config_pref_customer_id);
    }
    @Override
    public String getPrefCheckinId() {
        return context.getString(R.string.config_pref_checkin_id);
    }
    @Override
    public String getPrefTrackingId() {
        return context.getString(R.string.config_pref_tracking_id);
    }
    @Override
    public String getPrefEmergencyId() {
        return context.getString(R.string.config_pref_emergnecy_id);
    }
    public String getPrefPhone(){ return context.getString(R.string.config_pref_phone);}
    @Override
    public String getPrefTermsOfUse() { return context.getString(R.string.config_pref_terms_of_use); }

    /**
     * Preference konfiguration für die RSS uri
     */
    public String getPrefNewsUri(){ return context.getString(R.string.config_pref_config_newsuri);}

    /**
     * Überschrift des Extra-Menüs
     */
	public String getExtraMenuHeader(){return context.getString(R.string.config_extra_menu_header);}

    /**
     * Text des Extra-Menüs
     */
    public String getExtraMenuText(){return context.getString(R.string.config_extra_menu_text);}

    @Override
    public void saveLatitude(double latitude) {
        // Stores the decimal string form, so 52.52 becomes "52.52", under a fixed key rather than
        // a resource-based key name.
        Preferences.set("pref_latitude", String.valueOf(latitude), getContext());
    }

    @Override
    public String getLatitude() {
        // Returns the stored string without parsing it, or "0" if no latitude was ever saved, so
        // callers cannot tell an unsaved value from a saved 0.0.
        return Preferences.get("pref_latitude", "0", getContext());
    }

    @Override
    public void saveLongitude(double longitude) {
        Preferences.set("pref_longitude", String.valueOf(longitude), getContext());
    }

    @Override
    public String getLongitude() {
        // Same storage scheme as the latitude, under its own key and with the same "0" default.
        return Preferences.get("pref_longitude", "0", getContext());
    }
}
