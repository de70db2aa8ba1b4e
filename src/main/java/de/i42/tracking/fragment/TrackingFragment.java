/*
 * Shows three mutually exclusive tracking buttons and turns each tap into a stored choice, a
 * repeating alarm and a location service run. Each click handler clears the other two flags,
 * toggles its own and calls changeButtonColor, which repaints the buttons, writes the preference
 * and passes the interval to startAlarmManager. That method either schedules the TimerReceiver
 * broadcast and restarts LocationService, or cancels the alarm and stops the service. onCreateView
 * must run first, since it wires the buttons and reads the preference key that every later write
 * uses.
 */
package de.i42.tracking.fragment;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.i42.location.service.LocationService;
import de.i42.mdm.notfallapp.core.ui.ButtonMain;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.core.util.Preferences;
import de.i42.tracking.R;
import de.i42.tracking.timerreceiver.TimerReceiver;

/**
 * Screen with three tracking buttons where at most one is selected; the choice is stored as "1",
 * "5" or "15" ("0" when off) and drives a repeating alarm and the location service.
 */
public class TrackingFragment extends Fragment {

    /**
     * Read from GlobalConfig in onCreateView and null until then, so changeButtonColor depends on
     * the view having been created.
     */
    String prefTrackingIdKey;
    ButtonMain tracking01Button;
    ButtonMain tracking05Button;
    ButtonMain tracking15Button;
    /**
     * These flags let a second tap on the highlighted button be recognised as turning tracking
     * off.
     */
    Boolean isCheckTracking01 = false;
    Boolean isCheckTracking05 = false;
    Boolean isCheckTracking15 = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final FrameLayout layout =
                (FrameLayout) inflater.inflate(R.layout.fragment_tracking, container, false);
        tracking01Button = (ButtonMain) layout.findViewById(R.id.fragment_tracking_button_01);
        tracking05Button = (ButtonMain) layout.findViewById(R.id.fragment_tracking_button_05);
        tracking15Button = (ButtonMain) layout.findViewById(R.id.fragment_tracking_button_15);

        // Tapping an unselected button selects it, while tapping the selected one again passes 0,
        // which stores "0" and stops tracking; the other two flags are cleared first in both
        // cases.
        tracking01Button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                TrackingFragment.this.isCheckTracking05 = false;
                TrackingFragment.this.isCheckTracking15 = false;
                if (isCheckTracking01) {
                    isCheckTracking01 = false;
                    changeButtonColor(0);
                } else {
                    changeButtonColor(R.string.tracking01);
                    isCheckTracking01 = true;
                }
            }
        });

        tracking05Button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                TrackingFragment.this.isCheckTracking01 = false;
                TrackingFragment.this.isCheckTracking15 = false;
                if (TrackingFragment.this.isCheckTracking05) {
                    TrackingFragment.this.isCheckTracking05 = false;
                    changeButtonColor(0);
                }
                else {
                    TrackingFragment.this.isCheckTracking05 = true;
                    changeButtonColor(R.string.tracking05);
                }

            }
        });


        tracking15Button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                TrackingFragment.this.isCheckTracking01 = false;
                TrackingFragment.this.isCheckTracking05 = false;
                if (TrackingFragment.this.isCheckTracking15) {
                    TrackingFragment.this.isCheckTracking15 = false;
                    changeButtonColor(0);
                }
                else {
                    TrackingFragment.this.isCheckTracking15 = true;
                    changeButtonColor(R.string.tracking15);
                }
            }
        });

        this.prefTrackingIdKey = GlobalConfig.getInstance(getContext()).getPrefTrackingId();
        // "0" (nothing stored yet, or tracking off) hits the default branch, so no button is highlighted.
        String trackingId = Preferences.get(this.prefTrackingIdKey, "0", getContext());

        // Only the highlight and the flags are restored here; no alarm or service is started, so
        // those stay as they were.
        switch (trackingId) {
            case "1":
                 tracking01Button.setBackground(getDrawable(R.drawable.button_select));
                 isCheckTracking01 = true;
                 break;
            case "5":
                 tracking05Button.setBackground(getDrawable(R.drawable.button_select));
                 isCheckTracking05 = true;
                 break;
            case "15":
                tracking15Button.setBackground(getDrawable(R.drawable.button_select));
                isCheckTracking15 = true;
                break;
            default:
                break;
        }
        return layout;
    }

    /**
     * The argument is compared with string resource ids used as selectors, and any other value,
     * such as 0, falls to the off branch. All three backgrounds are reset first so that only the
     * chosen button ends up highlighted. For example, R.string.tracking15 gives interval 15,
     * stores "15" and highlights the third button.
     */
    private void changeButtonColor(int buttonId) {
        tracking01Button.setBackground(getDrawable(R.drawable.button_statecolor));
        tracking05Button.setBackground(getDrawable(R.drawable.button_statecolor));
        tracking15Button.setBackground(getDrawable(R.drawable.button_statecolor));
        int interval = 0;
        if (buttonId == R.string.tracking01){
           interval = 1;
            Preferences.set(prefTrackingIdKey, "1", getContext());
            tracking01Button.setBackground(getDrawable(R.drawable.button_select));
        } else if (buttonId == R.string.tracking05){
            interval = 5;
            Preferences.set(prefTrackingIdKey, "5", getContext());
            tracking05Button.setBackground(getDrawable(R.drawable.button_select));
        } else if (buttonId == R.string.tracking15){
            interval = 15;
            Preferences.set(prefTrackingIdKey, "15", getContext());
            tracking15Button.setBackground(getDrawable(R.drawable.button_select));
        } else {
            Preferences.set(prefTrackingIdKey, "0", getContext());
        }

        // Reached from every branch, so interval 0 also gets here and cancels the alarm.
        startAlarmManager(interval);
    }

    public void startAlarmManager(int interval) {
        AlarmManager alarmManager =
                (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        final Intent timerIntent = new Intent(getActivity(), TimerReceiver.class);

        if (interval > 0) {
            // Request code 0 with the same TimerReceiver intent means a new schedule replaces the
            // earlier one, and the cancel branch matches that same alarm.
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(getActivity(), 0, timerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The period is interval*1000 milliseconds, so 1, 5 and 15 fire every 1000, 5000 and
            // 15000 ms. The first alarm is due at the current wall-clock time and wakes the
            // device.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval*1000, pendingIntent);

            // Stopping first means a running LocationService is started again rather than left as
            // it was.
            stopService();
            startServcieWithInterval(interval);
        } else {
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(getActivity(), 0, timerIntent, 0);
            alarmManager.cancel(pendingIntent);
            stopService();

        }

    }

    /**
     * This does nothing unless the service is running.
     */
    private void stopService() {
        if (isMyServiceRunning(LocationService.class)) {
            getActivity().stopService(new Intent(getActivity(), LocationService.class));
        }
    }

    /**
     * Calls stopService itself, so the service is restarted even without a prior stop.
     */
    private void startServcieWithInterval(int interval) {
        stopService();
        Intent locationIntent = new Intent(getActivity(), LocationService.class);
        // The service always gets an update interval of 1, whatever interval was chosen
        locationIntent.putExtra(LocationService.EXTRA_UPDATE_INTERVAL, 1);
        getActivity().startService(locationIntent);
    }

    /**
     * Resolves drawables through the hosting activity, so the fragment must be attached.
     */
    private Drawable getDrawable(int id){
        return ContextCompat.getDrawable(getActivity(), id);
    }

    /**
     * Scans every running service that ActivityManager reports, with Integer.MAX_VALUE as the list
     * cap, and matches on the fully qualified class name; returns false when nothing matches.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


}
