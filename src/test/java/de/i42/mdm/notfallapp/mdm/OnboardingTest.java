/*
 * Exercises onboarding from the entry activity. With the terms of use marked accepted, the entry
 * activity leads to OnBoardingActivity, whose pager's last page holds the activation input and the
 * unlock button. One test checks the four pages and the dot indicator, one a successful unlock
 * against the stub backend, and one three failures. openActivationPage must run first, since it
 * fills the onboarding field the other helpers read. unlockFails taps unlock, waits for the error
 * dialog and the re-enabled button, and clears the dialog for the next call.
 */
package de.i42.mdm.notfallapp.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;

import de.i42.mdm.notfallapp.AppTestCase;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.core.util.Preferences;
import de.i42.mdm.notfallapp.mdm.activity.EntryPointActivity;
import de.i42.mdm.notfallapp.mdm.activity.OnBoardingActivity;
import de.i42.mdm.notfallapp.mdm.activity.PermissionMDMActivity;
import stub.backend.StubBackend;

/**
 * Onboarding: the pages, the activation against the stub backend and its error paths.
 */
public class OnboardingTest extends AppTestCase {

    /**
     * Set by openActivationPage; null until then.
     */
    private OnBoardingActivity onboarding;

    /** Starts the app with the terms accepted and swipes to the activation page. */
    private View openActivationPage() {
        // Accepting the terms beforehand makes the entry screen go on to onboarding.
        Preferences.set(GlobalConfig.getInstance(app).getPrefTermsOfUse(), "true", app);
        Robolectric.buildActivity(EntryPointActivity.class).setup();
        // The entry activity only records the onboarding intent, so the activity is built from
        // that intent here.
        onboarding = Robolectric.buildActivity(OnBoardingActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        ViewPager pager = onboarding.findViewById(R.id.onboarding_pager);
        // The last index is the count minus one: 3 with four pages.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        return onboarding.findViewById(R.id.fragment_onboarding_activation_unlock);
    }

    private String preference(String key) {
        // With a null default, a missing preference reads as null, which assertNull can test for.
        return Preferences.get(key, null, app);
    }

    /** Taps unlock; waits for the error dialog and returns its message; the inputs are enabled again. */
    private String unlockFails(View unlock) throws Exception {
        unlock.performClick();
        // The button is enabled again once the request ends. Waiting for both avoids reading the
        // dialog before the inputs are restored.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && unlock.isEnabled());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Reset so the next call waits for a new dialog instead of finding this one.
        ShadowAlertDialog.reset();
        assertTrue(onboarding.findViewById(R.id.fragment_onboarding_activation_input).isEnabled());
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * LEGACY graphics mode lets ShadowCanvas record the circles drawn.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void pagerShowsFourPagesAndIndicatorFollows() {
        View unlock = openActivationPage();
        ViewPager pager = onboarding.findViewById(R.id.onboarding_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, unlock.getVisibility());
        assertEquals(onboarding.getString(R.string.default_onboarding_activation_text),
                ((TextView) onboarding.findViewById(R.id.fragment_onboarding_activation_text)).getText().toString());

        for (int page : new int[]{1, 3}) {
            pager.setCurrentItem(page);
            Canvas canvas = new Canvas();
            onboarding.findViewById(R.id.onboardingIndicator).draw(canvas);
            ShadowCanvas drawn = shadowOf(canvas);
            // Four dots, one per page, each drawn as a circle.
            assertEquals(4, drawn.getCirclePaintHistoryCount());
            for (int circle = 0; circle < 4; circle++) {
                // Only the current page's dot is filled. For page 1, circle 1 is FILL and circles
                // 0, 2 and 3 are not.
                assertEquals(circle == page, drawn.getDrawnCircle(circle).paint.getStyle() == Paint.Style.FILL);
            }
        }
    }

    @Test
    public void unlockRegistersWithTheGroupAndOpensThePermissionScreen() throws Exception {
        View unlock = openActivationPage();
        GlobalConfig config = GlobalConfig.getInstance(app);
        // Read before unlocking; it is the key the backend should then list the device under.
        String deviceId = preference(config.getPrefDeviceId());

        unlock.performClick();
        // The button is disabled while the request runs.
        assertFalse(unlock.isEnabled());
        // A successful activation finishes the onboarding screen.
        waitFor(() -> onboarding.isFinishing());

        JsonObject group = backend.getData().getAsJsonArray("customerGroups").get(0).getAsJsonObject();
        assertEquals(onboarding.getString(R.string.config_register_key), group.get("groupId").getAsString());
        // The backend assigned customer id 1001 to this device, and the app stored the same value.
        assertEquals("1001", backend.getDevices().get(deviceId));
        assertEquals("1001", preference(config.getPrefCustomerId()));
        // The group's news URI and emergency number are copied into preferences.
        assertEquals(group.get("newsUri").getAsString(), preference(config.getPrefNewsUri()));
        assertEquals(group.get("emergencyNumber").getAsString(), preference(config.getPrefPhone()));
        assertEquals(PermissionMDMActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void activationFailsOfflineForAnUnknownGroupAndWithTheServerDown() throws Exception {
        View unlock = openActivationPage();
        String customerIdKey = GlobalConfig.getInstance(app).getPrefCustomerId();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Offline, the app reports no internet and sends nothing, which the empty request list
        // confirms.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(onboarding.getString(R.string.error_no_internet), unlockFails(unlock));
        assertTrue(backend.getRequests().isEmpty());
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // The groups are swapped for an empty array and put back in finally, so later steps see
        // the stub's data unchanged.
        JsonElement groups = backend.getData().remove("customerGroups");
        try {
            backend.getData().add("customerGroups", new JsonArray());
            // With no group matching the register key, the server's message is shown as it is.
            assertEquals("unknown customer group", unlockFails(unlock));
        } finally {
            backend.getData().add("customerGroups", groups);
        }
        // Only the unknown-group attempt reached the backend; the offline one did not.
        assertEquals(1, backend.getRequests().size());

        StubBackend.stop();
        // With the server stopped the unlock fails too; here only the dialog matters, not its
        // message.
        unlockFails(unlock);

        // After all three failures nothing is stored, the screen stays open and no next screen
        // starts.
        assertNull(preference(customerIdKey));
        assertFalse(onboarding.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
