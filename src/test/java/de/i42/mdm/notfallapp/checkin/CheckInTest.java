/*
 * Drives the check-in screen inside the main activity and checks three things: each tap stores the
 * chosen place's code under the check-in preference, tapping the current choice again stores "0",
 * and a reopened screen marks the stored choice by its button background. show() brings the screen
 * up through the event bus, tap() clicks a button and reads the preference back, and background()
 * reports which drawable a button was made from.
 */
package de.i42.mdm.notfallapp.checkin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import de.i42.mdm.notfallapp.AppTestCase;
import de.i42.mdm.notfallapp.checkin.fragment.CheckInFragment;
import de.i42.mdm.notfallapp.core.event.ShowFragmentNavigationEvent;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.core.util.Preferences;
import de.i42.mdm.notfallapp.mdm.activity.MainActivity;

/**
 * Check-in: one of hotel, office and meeting, or none.
 */
public class CheckInTest extends AppTestCase {

    @Test
    public void choiceIsStoredToggledAndRestored() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        show();

        // Codes traced here: hotel "1", office "2", meeting "3". A second tap on meeting, the
        // current choice, clears it to "0", and office then sets "2" again.
        tap(activity, R.id.checkin_hotel, "1");
        tap(activity, R.id.checkin_office, "2");
        tap(activity, R.id.checkin_meeting, "3");
        tap(activity, R.id.checkin_meeting, "0");
        tap(activity, R.id.checkin_office, "2");

        // Reopened, office is shown chosen, so tapping it again deselects it.
        show();
        assertEquals(R.drawable.button_select, background(activity, R.id.checkin_office));
        assertEquals(R.drawable.button_statecolor, background(activity, R.id.checkin_hotel));
        tap(activity, R.id.checkin_office, "0");
        assertEquals(R.drawable.button_statecolor, background(activity, R.id.checkin_office));
    }

    private static void show() {
        EventBus.getDefault().post(new ShowFragmentNavigationEvent(new CheckInFragment()));
        // Idling the main looper lets the posted navigation run, so the fragment's views exist
        // before findViewById is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(MainActivity activity, int id, String stored) {
        activity.findViewById(id).performClick();
        // The default "" only comes back when nothing was stored, so it fails every expected code.
        assertEquals(stored, Preferences.get(GlobalConfig.getInstance(app).getPrefCheckinId(), "", app));
    }

    private static int background(MainActivity activity, int id) {
        // Returns the resource id the background drawable was created from: button_select for the
        // chosen place, button_statecolor for the others.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }
}
