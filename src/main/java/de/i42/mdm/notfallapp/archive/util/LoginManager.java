package de.i42.mdm.notfallapp.archive.util;

import android.content.Context;

import de.i42.mdm.notfallapp.core.util.Preferences;

/**
 * Die {@code LoginManager}-Klasse enthält Operationen zur Verwaltung der Authentifizierung:
 * <ul>
 * <li>isLoggedIn</li>
 * <li>getLoginToken</li>
 * <li>deleteLoginToken</li>
 * <li>setLoggedInWithToken</li>
 * </ul>
 *
 */
public class LoginManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static LoginManager instance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Überprüft ob ein Benutzer eingeloggt ist.
     * @param context
     * @return {@code true} wenn ein Benutzer eingeloggt ist, ansonsten {@code false}
     */
    public boolean isLoggedIn(Context context) {
        // Only the exact stored string "true" counts as logged in; an unset key falls back to
        // "false".
        return Preferences.get(ArchiveConfig.getInstance(context).getLoginState(), "false", context).equals("true");
    }

    /**
     * Liefert Login-Token.
     * @param context
     * @return das gespeicherte Login-Token, oder einen leeren String
     */
    public String getLoginToken(Context context) {
        return Preferences.get(ArchiveConfig.getInstance(context).getLoginToken(), "", context);
    }

    /**
     * Logged ein Benutzer mit einem Token ein.
     * @param token Der Benutzer-Token.
     * @param context
     */
    public void setLoggedInWithToken(String token, Context context) {
        // An empty token is ignored, so any previous token and login state stay as they were; a
        // null token throws on isEmpty.
        if (token.isEmpty()) {
            return;
        }
        // The token is stored before the state is set to "true", so a logged-in state always has a
        // token written before it.
        Preferences.set(ArchiveConfig.getInstance(context).getLoginToken(), token, context);
        Preferences.set(ArchiveConfig.getInstance(context).getLoginState(), "true", context);

    }

    /**
     * Löscht das Login-Token und den Login-Status aus den Einstellungen.
     * @param context
     */
    public void deleteLoginToken(Context context) {
        // Both keys are removed, so isLoggedIn falls back to false and getLoginToken to an empty
        // string.
        Preferences.remove(ArchiveConfig.getInstance(context).getLoginToken(), context);
        Preferences.remove(ArchiveConfig.getInstance(context).getLoginState(), context);

    }
}
