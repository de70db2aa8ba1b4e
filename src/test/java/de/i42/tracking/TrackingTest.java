package de.i42.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import de.i42.location.service.LocationService;
import de.i42.mdm.notfallapp.AppTestCase;
import de.i42.mdm.notfallapp.core.event.ShowFragmentNavigationEvent;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.core.util.Preferences;
import de.i42.mdm.notfallapp.mdm.activity.MainActivity;
import de.i42.tracking.fragment.TrackingFragment;

/**
 * Tracking: the chosen interval drives a repeating alarm that pings, and the location service.
 */
public class TrackingTest extends AppTestCase {

    @Test
    public void chosenIntervalPingsByAlarmAndServiceStoresFixes() throws Exception {
        activate("t2-device");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventBus.getDefault().post(new ShowFragmentNavigationEvent(new TrackingFragment()));
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.fragment_tracking_button_05).performClick();
        assertEquals("5", Preferences.get(GlobalConfig.getInstance(app).getPrefTrackingId(), "", app));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(5000, alarm.getIntervalMs());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());

        // The alarm fires: TimerReceiver pings.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> backend.getPings().size() == 1);

        // The service, started as the screen started it, stores a fix fed to the device.
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        feedFixAndAssertStored(41.9, 12.5);

        // Tapping the chosen interval again stops the alarm.
        activity.findViewById(R.id.fragment_tracking_button_05).performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
