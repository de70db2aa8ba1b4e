/*
 * Robolectric test of the tracking screen. After activation and a location grant, MainActivity
 * shows TrackingFragment through an EventBus event. A tap on the 05 interval button stores the
 * interval, schedules a repeating RTC_WAKEUP alarm and starts LocationService. The test then fires
 * the alarm and waits for a ping at the backend, and runs the service by hand with the screen's
 * own intent so it can store a fix. A second tap stops the alarm and the service, and reopening
 * the screen turns tracking on again. Idling the main looper after each posted step lets
 * main-thread work finish before the asserts.
 */
package de.i42.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.Collections;


import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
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
        // The 05 button stores "5" under the tracking key, and the alarm repeats every 5000 ms,
        // that is 5 × 1000.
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
        // waitFor polls until the backend holds exactly one ping, since the request need not be
        // finished when idle() returns.
        waitFor(() -> backend.getPings().size() == 1);

        // The service, started as the screen started it (twice), stores a fix fed to the device once.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, started)
                .create().startCommand(0, 1).startCommand(0, 2);
        feedFixAndAssertStored(41.9, 12.5);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LocationService.class);
        // The shadowed ActivityManager now lists LocationService as running, so the second tap
        // finds the service running when it goes to stop it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        // Tapping the chosen interval again stops the alarm and the service, which then stores no fix.
        activity.findViewById(R.id.fragment_tracking_button_05).performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // destroy() tears the service down after the stop. A later GPS fix stamped at 1000000000
        // ns (1 s) of elapsed time must then add no row, so the count stays at the single fix
        // stored earlier.
        service.destroy();
        Location later = new Location(LocationManager.GPS_PROVIDER);
        later.setElapsedRealtimeNanos(1000000000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(later);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, de.i42.location.model.Location.getAll().size());

        // Reopened, the screen shows tracking off: one tap turns it on again.
        EventBus.getDefault().post(new ShowFragmentNavigationEvent(new TrackingFragment()));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.fragment_tracking_button_05).performClick();
        // A fresh TrackingFragment shows tracking as off, so one tap schedules the 5000 ms alarm
        // again instead of stopping it.
        assertEquals(5000, alarms.peekNextScheduledAlarm().getIntervalMs());
    }
}
