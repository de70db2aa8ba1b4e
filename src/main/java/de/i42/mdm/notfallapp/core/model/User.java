/*
 * Keeps the user's profile fields in preferences behind one shared instance, with a string flag
 * that tracks whether the profile has been uploaded. Every setter writes its field and then sets
 * the flag to "0". A caller that uploads the profile sets it back to "1". toJsonObject wraps the
 * profile under the key "user" for upload.
 */
package de.i42.mdm.notfallapp.core.model;

import android.content.Context;

import de.i42.mdm.notfallapp.core.util.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    private static final String PREF_EKVNR = "user_ekvnr";
    private static final String PREF_BIRTHDAY = "user_birthday";
    private static final String PREF_FIRSTNAME = "user_firstname";
    private static final String PREF_LASTNAME = "user_lastname";
    private static final String PREF_PHONE = "user_phone";
    private static final String PREF_EMAIL = "user_email";
    /**
     * The flag holds "1" when synced and "0" after a local change. Despite the key name, "1" means
     * synced, not changed.
     */
    private static final String PREF_USER_DATA_SYNCED = "user_has_changed";
    public static final String USER_DATA_NOT_SYNCED_VALUE = "0";
    public static final String USER_DATA_SYNCED_VALUE = "1";

    /**
     * Created on the first getInstance call. The context passed on that first call is the one used
     * for every later read and write.
     */
    private static User instance = null;

    private Context context;

    private User(Context context) {
        this.context = context;
        // When the flag has never been written, the default "-1" is returned, and the empty
        // profile counts as synced. An existing flag is left untouched.
        if (Preferences.get(PREF_USER_DATA_SYNCED, "-1", context).equals("-1")) {
            setSynced(USER_DATA_SYNCED_VALUE);
        }
    }

    public static User getInstance(Context context) {
        if (instance == null) {
            // Context arguments passed on later calls are ignored once the instance exists.
            instance = new User(context);
        }
        return instance;
    }

    public String getEKVNr() {
        return Preferences.get(PREF_EKVNR, "", context);
    }

    public void setEKVNr(String value) {
        Preferences.set(PREF_EKVNR, value, context);
        // Each setter marks the data unsynced, even when the new value equals the stored one.
        setSynced(USER_DATA_NOT_SYNCED_VALUE);
    }

    public String getBirthday() {
        return Preferences.get(PREF_BIRTHDAY, "", context);
    }

    public void setBirthday(String value) {
        Preferences.set(PREF_BIRTHDAY, value, context);
        setSynced(USER_DATA_NOT_SYNCED_VALUE);
    }

    public String getFirstname() {
        return Preferences.get(PREF_FIRSTNAME, "", context);
    }

    public void setFirstname(String value) {
        Preferences.set(PREF_FIRSTNAME, value, context);
        setSynced(USER_DATA_NOT_SYNCED_VALUE);
    }

    public String getLastname() {
        return Preferences.get(PREF_LASTNAME, "", context);
    }

    public void setLastname(String value) {
        Preferences.set(PREF_LASTNAME, value, context);
        setSynced(USER_DATA_NOT_SYNCED_VALUE);
    }

    public String getPhone() {
        return Preferences.get(PREF_PHONE, "", context);
    }

    public void setPhone(String value) {
        Preferences.set(PREF_PHONE, value, context);
        setSynced(USER_DATA_NOT_SYNCED_VALUE);
    }

    public String getEMail() {
        return Preferences.get(PREF_EMAIL, "", context);
    }

    public void setEMail(String value) {
        Preferences.set(PREF_EMAIL, value, context);
        setSynced(USER_DATA_NOT_SYNCED_VALUE);
    }

    /**
     * Produces {"key":"user","value":{...}} with name, phone, email and birthday. EKVNr is stored
     * but not included. On JSONException the partly filled object is returned.
     */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        JSONObject content = new JSONObject();

        try {
            content.put("firstname", getFirstname());
            content.put("lastname", getLastname());
            content.put("phone", getPhone());
            content.put("email", getEMail());
            content.put("birthday", getBirthday());

            json.put("key", "user");
            json.put("value", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void setSynced(String value) {
        Preferences.set(PREF_USER_DATA_SYNCED, value, context);
    }

    /**
     * Any value other than "1", including a missing flag, counts as not synced.
     */
    public boolean isSynced() {
        return Preferences.get(PREF_USER_DATA_SYNCED, "", context).equals(USER_DATA_SYNCED_VALUE);
    }
}
