/*
 * Supplies configuration strings for the archive module, each read from the app's string resources
 * on every call through the context kept by GlobalConfig. The strings are extra archive folder and
 * list class values, login, logout, data and upload URLs, and the preference keys under which the
 * login token, login state and insurant lists are stored. One shared instance is created on first
 * use and reused afterwards.
 */
package de.i42.mdm.notfallapp.archive.util;

import android.content.Context;

import de.i42.mdm.notfallapp.archive.R;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;

/**
 * Die {@code ArchiveConfig}-Klasse enthält Konfigurationen für die TPA.
 *
 */
public class ArchiveConfig extends GlobalConfig {
    public static final String TAG = "TPA";
    private static ArchiveConfig ourInstance;

    /**
     * The first call creates the instance with that call's context. Every later call returns the
     * same object and ignores the context it is given.
     */
    public static ArchiveConfig getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new ArchiveConfig(context);
        }
        return ourInstance;
    }

    private ArchiveConfig(Context context) {
        super(context);
    }

    public String getExtraArchiveFolder() {
        return getContext().getString(R.string.config_extra_archive_folder);
    }

    public String getExtraListClass() {
        return getContext().getString(R.string.config_extra_list_class);
    }

    public String getTpaLoginUrl() {
        return getContext().getString(R.string.config_tpa_url_login);
    }

    public String getTpaLogoutUrl() {
        return getContext().getString(R.string.config_tpa_url_logout);
    }

    public String getTpaDataUrl() {
        return getContext().getString(R.string.config_tpa_url_data);
    }

    public String getTpaUploadUrl() {
        return getContext().getString(R.string.config_tpa_url_upload);
    }

    // Internal preference names

    public String getLoginToken() {
        // Returns the preference key, not the token itself. LoginManager passes it to
        // Preferences.get, set and remove to read, store and delete the token.
        return getContext().getString(R.string.config_pref_login_token);
    }

    public String getLoginState() {
        return getContext().getString(R.string.config_pref_login_state);
    }

    public String getInsurantList() {
        return getContext().getString(R.string.config_pref_insurant_list);
    }

    public String getInsurantDocTypeList() {
        return getContext().getString(R.string.config_pref_insurant_doc_type_list);
    }
}
