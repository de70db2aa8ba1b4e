/*
 * Drives LoginActivity and LogoutActivity against the stub backend. Login is checked for its
 * dialogs, the requests sent, where the token is stored and whether it shows up in the log; logout
 * is checked for the token and cached insurants it removes. login fills both fields and taps the
 * button; takeDialogMessage reads the shown dialog and closes it.
 */
package de.i42.mdm.notfallapp.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import de.i42.mdm.notfallapp.AppTestCase;
import de.i42.mdm.notfallapp.archive.activity.LoginActivity;
import de.i42.mdm.notfallapp.archive.activity.LogoutActivity;
import de.i42.mdm.notfallapp.archive.model.InsurantDataFetcher;
import de.i42.mdm.notfallapp.archive.util.LoginManager;

/**
 * Login to the TPA service and logout.
 */
public class LoginTest extends AppTestCase {

    @Test
    public void loginShowsADialogForEmptyFieldsOfflineAndARefusedAccount() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Both fields are empty, so the tap shows the failure dialog without any network check.
        activity.findViewById(R.id.login_button_login).performClick();
        assertEquals(activity.getString(R.string.login_failed_message), takeDialogMessage());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        login(activity, "max.mustermann", "geheim123");
        assertEquals(activity.getString(R.string.no_internet_connection_message), takeDialogMessage());
        // Offline, not even the login request was sent.
        assertTrue(backend.getRequests().isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        login(activity, "max.mustermann", "falsch");
        // The refused answer arrives asynchronously, so the wait lasts until its dialog shows.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.login_failed_message), takeDialogMessage());
        // Exactly one request was made, to the login path.
        assertEquals("[/tpa/login]", backend.getRequests().toString());
        // A refused login leaves the activity open and stores no token.
        assertFalse(activity.isFinishing());
        assertFalse(LoginManager.getInstance().isLoggedIn(activity));
    }

    @Test
    public void knownAccountStoresTheTokenAndLogoutClearsIt() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The spaces around the user name do not stop the login.
        login(login, " max.mustermann ", "geheim123");
        // A successful login closes the activity.
        waitFor(() -> login.isFinishing());
        String token = LoginManager.getInstance().getLoginToken(app);
        assertTrue(LoginManager.getInstance().isLoggedIn(app));
        // The backend holds exactly that one token.
        assertEquals("[" + token + "]", backend.getTokens().toString());
        // No log message contains the token.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(token));
        }

        // Seeds a cached insurant list, so the test can check that logout removes it.
        InsurantDataFetcher.getInstance().saveInsurantList("[{\"id\":\"1\"}]", app);
        LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class).setup().get();
        // Nothing is clicked: the logout activity does its work on its own and then finishes.
        waitFor(() -> logout.isFinishing());
        // The backend no longer holds the token.
        assertTrue(backend.getTokens().isEmpty());
        assertFalse(LoginManager.getInstance().isLoggedIn(app));
        // After logout the stored token reads as an empty string.
        assertEquals("", LoginManager.getInstance().getLoginToken(app));
        assertEquals(0, InsurantDataFetcher.getInstance().fetchInsurants(app).length);
    }

    /**
     * Fills the user name and password fields and taps the login button; the field ids are used as
     * they stand.
     */
    private static void login(LoginActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.login_edittext_username)).setText(user);
        ((EditText) activity.findViewById(R.id.login_edittetx_passowrd)).setText(password);
        activity.findViewById(R.id.login_button_login).performClick();
    }

    /**
     * The message of the dialog on screen, which is then closed.
     */
    private static String takeDialogMessage() {
        // Dismissing the dialog matters: otherwise a later waitFor on the latest dialog showing
        // would pass at once on this old one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }
}
