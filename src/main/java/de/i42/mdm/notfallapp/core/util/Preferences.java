/*
 * Static wrapper around one SharedPreferences file whose name comes from GlobalConfig. Every call
 * first makes sure the file and a shared editor are open, then reads, writes or removes a string
 * value by key.
 */
package de.i42.mdm.notfallapp.core.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    protected static SharedPreferences preferences;
    protected static SharedPreferences.Editor editor;

    public static void set(String key, String value, Context context) {
        initPreferences(context);
        editor.putString(key, value);
        // commit writes synchronously, so the value is stored by the time set returns.
        editor.commit();
    }

    public static String get(String key, String fallback, Context context) {
        initPreferences(context);
        return preferences.getString(key, fallback);
    }

    public static void remove(String key, Context context) {
        initPreferences(context);
        editor.remove(key);
        // apply writes asynchronously, unlike set.
        editor.apply();
    }

    private static void initPreferences(Context context) {
        // Opened only once; the Context passed on later calls is not used to reopen the file.
        if (preferences == null) {
            Config config = GlobalConfig.getInstance(context);
            preferences = context.getSharedPreferences(config.getPreferencesFileName(), Context.MODE_PRIVATE);
            editor = preferences.edit();
        }
    }

}
