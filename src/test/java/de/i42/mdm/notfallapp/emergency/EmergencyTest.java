/*
 * Covers the emergency screen's two alarms on an activated device. A confirmed call sends a ping
 * with emergency 1 and the newest saved location. It asks for CALL_PHONE when that permission is
 * missing and, once granted, dials with ACTION_CALL. The silent alarm sends emergency 2 without
 * any dialog. confirmCall taps the call button, accepts the dialog and idles the main looper, and
 * pings are read from the stub backend after waiting for their count.
 */
package de.i42.mdm.notfallapp.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import de.i42.location.model.Location;
import de.i42.mdm.notfallapp.AppTestCase;
import de.i42.mdm.notfallapp.core.event.ShowFragmentNavigationEvent;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.core.util.Preferences;
import de.i42.mdm.notfallapp.emergency.fragment.EmergencyFragment;
import de.i42.mdm.notfallapp.mdm.activity.MainActivity;

/**
 * Emergency call from the main screen's call tab and the silent alarm.
 */
public class EmergencyTest extends AppTestCase {

    @Test
    public void confirmedCallPingsWithLastLocationAndDialsStoredNumber() throws Exception {
        activate("t2-device");
        new Location(52.0, 13.0, 1000L).save();
        new Location(52.52, 13.405, 2000L).save();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The big call tab shows the emergency screen, its alarm button hidden.
        activity.findViewById(de.i42.mdm.notfallapp.mdm.R.drawable.item_tabbar_call).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.emergency_alarm_button).getVisibility());

        // Without CALL_PHONE the first confirmation asks for it and dials nothing.
        confirmCall(activity);
        // With the permission denied, the request is recorded and shows up as a started
        // ACTION_REQUEST_PERMISSIONS activity. No call intent follows it.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The ping is sent even though no call was placed.
        waitFor(() -> backend.getPings().size() == 1);
        JsonObject ring = backend.getPings().get(0).getAsJsonObject("ring");
        assertEquals(1, ring.get("emergency").getAsInt());
        // 52.52, 13.405 is the fix with the later timestamp (2000), so the ring carries the newest
        // location, not the first one saved.
        assertEquals(52.52, ring.get("lat").getAsDouble(), 0);
        assertEquals(13.405, ring.get("lon").getAsDouble(), 0);

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        confirmCall(activity);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+49 30 1234567", call.getDataString());
        // Each confirmation pings again, so the total is now two.
        waitFor(() -> backend.getPings().size() == 2);
    }

    @Test
    public void silentAlarmPingsWithEmergencyTwo() throws Exception {
        activate("t2-device");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventBus.getDefault().post(new ShowFragmentNavigationEvent(new EmergencyFragment()));
        shadowOf(Looper.getMainLooper()).idle();

        // The id is read back from the preferences into the ping; the answer's reset clears it.
        activity.findViewById(R.id.emergency_alarm_button).performClick();
        waitFor(() -> backend.getPings().size() == 1);
        // Emergency 2 marks the silent alarm, against 1 for the confirmed call.
        assertEquals(2, backend.getPings().get(0).getAsJsonObject("ring").get("emergency").getAsInt());
        // No confirmation dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void confirmCall(MainActivity activity) {
        activity.findViewById(R.id.emergency_call_doc_button).performClick();
        // Accepts the confirmation with its positive button. The idle then runs what the click
        // posted to the main looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
