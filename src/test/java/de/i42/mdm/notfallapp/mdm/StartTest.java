/*
 * Robolectric tests of how the app starts. launch() runs EntryPointActivity through its full setup
 * and returns the one activity it started. Before launching, each test prepares state: it stores
 * the accepted terms and a customer id through Preferences and grants permissions through the
 * shadow. The tests then check where the launcher routes, the terms screen's accept and decline
 * buttons, and the settings dialog of both permission screens. Robolectric keeps started
 * activities in a queue, and getNextStartedActivity takes them off one at a time, so every read
 * uses up one intent and a later null shows nothing else was started.
 */
package de.i42.mdm.notfallapp.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import de.i42.mdm.notfallapp.AppTestCase;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.core.util.Preferences;
import de.i42.mdm.notfallapp.mdm.activity.EntryPointActivity;
import de.i42.mdm.notfallapp.mdm.activity.MainActivity;
import de.i42.mdm.notfallapp.mdm.activity.OnBoardingActivity;
import de.i42.mdm.notfallapp.mdm.activity.PermissionMDMActivity;
import de.i42.mdm.notfallapp.onboarding.fragment.PagePermissionFragment;
import de.i42.mdm.notfallapp.onboarding.activity.TermsOfUseActivity;

/**
 * The start: the launcher's routing, the terms of use and the permission screen.
 */
public class StartTest extends AppTestCase {

    /** Launches the app as Android does and returns the screen the launcher started. */
    private Intent launch() {
        // setup() drives create, start and resume, and EntryPointActivity picks its target during
        // these. The intent it starts then waits in the application's queue. The read returns null
        // when nothing was started, which makes assertScreen fail with a NullPointerException.
        Robolectric.buildActivity(EntryPointActivity.class).setup();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Compares against the class name in the intent's component, so this works only for explicit
     * intents; an implicit intent has a null component and throws here.
     */
    private static void assertScreen(Class<? extends Activity> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private void setPreference(String key, String value) {
        Preferences.set(key, value, app);
    }

    /** Records whether remote debugging of WebViews was switched on. */
    @Implements(WebView.class)
    public static class DebuggingWebView extends ShadowWebView {
        /**
         * Static and false by default. It changes only when app code calls the shadowed static
         * method, so false after a launch means the call was absent or passed false.
         */
        static boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebuggingWebView.class)
    public void firstStartShowsTermsDeclineStaysAcceptOpensOnboarding() {
        Intent intent = launch();
        assertScreen(TermsOfUseActivity.class, intent);
        TermsOfUseActivity terms = Robolectric.buildActivity(TermsOfUseActivity.class, intent).setup().get();
        WebView web = terms.findViewById(R.id.terms_of_use_web_view);
        // The terms are loaded with loadDataWithBaseURL, so the shadow's record of that call holds
        // the page text, which must contain the request to agree.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Bitte stimmen Sie diesen Bedingungen zu"));
        assertFalse(DebuggingWebView.debugging);

        // Declining shows an alert whose message is terms_of_use_error_text, while the screen
        // keeps running and starts nothing.
        terms.findViewById(R.id.terms_terms_of_use_button_disclaim).performClick();
        assertEquals(terms.getString(R.string.terms_of_use_error_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(terms.isFinishing());
        // Null because launch() already took the terms intent off the queue.
        assertNull(shadowOf(app).getNextStartedActivity());

        terms.findViewById(R.id.terms_of_use_button_accept).performClick();
        // Accepting stores the string "true" under the terms key that GlobalConfig names, then
        // finishes the screen and opens onboarding.
        assertEquals("true", Preferences.get(GlobalConfig.getInstance(app).getPrefTermsOfUse(), "", app));
        assertTrue(terms.isFinishing());
        assertScreen(OnBoardingActivity.class, shadowOf(app).getNextStartedActivity());
    }

    /**
     * Each step adds state and relaunches. Accepted terms alone lead to onboarding. A stored
     * customer id then leads to the permission screen. With location, camera and storage granted,
     * the launcher goes straight to MainActivity.
     */
    @Test
    public void startRoutesByTermsActivationAndPermissions() {
        GlobalConfig config = GlobalConfig.getInstance(app);
        setPreference(config.getPrefTermsOfUse(), "true");
        assertScreen(OnBoardingActivity.class, launch());

        setPreference(config.getPrefCustomerId(), "1001");
        assertScreen(PermissionMDMActivity.class, launch());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertScreen(MainActivity.class, launch());
        // Each launch() took its own intent, so an empty queue here shows no launch left a second
        // screen behind.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void permissionScreenOffersSettingsAndStartsOnlyWhenAllGranted() {
        GlobalConfig config = GlobalConfig.getInstance(app);
        setPreference(config.getPrefTermsOfUse(), "true");
        setPreference(config.getPrefCustomerId(), "1001");
        // The intent the launcher produced becomes the permission screen's own intent, as if the
        // system had started it.
        ActivityController<PermissionMDMActivity> controller =
                Robolectric.buildActivity(PermissionMDMActivity.class, launch()).setup();
        PermissionMDMActivity activity = controller.get();
        View startButton = activity.findViewById(R.id.permissionButton);
        // Hidden at first, while none of the permissions is granted.
        assertEquals(View.GONE, startButton.getVisibility());

        // a denial the system may ask again: no dialog
        String location = Manifest.permission.ACCESS_FINE_LOCATION;
        activity.findViewById(R.id.switchLocation).performClick();
        assertEquals(location, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started activity. Taking it off here
        // leaves the settings intent as the next entry read below.
        shadowOf(app).getNextStartedActivity(); // the system's permission request
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(location, true);
        // The result is delivered by hand with request code 1 and a single DENIED entry for
        // location.
        activity.onRequestPermissionsResult(1, new String[]{location}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // a permanent denial: the settings dialog opens the app's settings page
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(location, false);
        activity.onRequestPermissionsResult(1, new String[]{location}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_required_text), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the button click posted, so the settings intent is
        // queued before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI is "package:" plus the app's package name, which points the details page at
        // this app.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        shadowOf(app).grantPermissions(location);
        // Pausing and resuming makes the screen check its permissions again. With location alone
        // the button stays hidden; with camera and storage also granted it shows.
        controller.pause().resume();
        assertEquals(View.GONE, startButton.getVisibility());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.pause().resume();
        assertEquals(View.VISIBLE, startButton.getVisibility());

        // The start button finishes the permission screen and opens MainActivity, and the final
        // null shows it started nothing else.
        startButton.performClick();
        assertTrue(activity.isFinishing());
        assertScreen(MainActivity.class, shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void permissionPageOffersSettingsAfterAPermanentDenial() {
        // A bare FragmentActivity hosts the fragment, so the fragment's permission request and its
        // result both pass through the host, where the shadow records the request.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new PagePermissionFragment()).commitNow();
        host.findViewById(R.id.switchCamera).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // The request's own code and permissions are passed back as denied. No rationale flag is
        // set in this test, and the settings dialog appears as it does after a permanent denial.
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(host.getString(R.string.permission_required_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
