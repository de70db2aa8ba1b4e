/*
 * Checks which fragments the main screen shows and what the drawer entries open. shown idles the
 * main looper and returns the fragment in the main container, so each tab click is followed by it
 * before the fragment type is asserted. The drawer test checks the three entries in order. The
 * first starts PersonalDataActivity. The other two each start MenuTextActivity, with a header
 * string and a body containing a fixed phrase.
 */
package de.i42.mdm.notfallapp.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.i42.mdm.notfallapp.AppTestCase;
import de.i42.mdm.notfallapp.archive.fragment.ArchiveFragment;
import de.i42.mdm.notfallapp.core.activity.MenuTextActivity;
import de.i42.mdm.notfallapp.core.activity.PersonalDataActivity;
import de.i42.mdm.notfallapp.emergency.fragment.EmergencyFragment;
import de.i42.mdm.notfallapp.map.fragment.MapFragment;
import de.i42.mdm.notfallapp.mdm.activity.MainActivity;
import de.i42.mdm.notfallapp.mdm.fragment.NewsFragment;

/**
 * The main screen: the map first, the tab bar's tabs and the drawer's entries.
 */
public class MainScreenTest extends AppTestCase {

    private Fragment shown(MainActivity main) {
        // Fragment changes are posted to the main looper, so it must idle before the container
        // holds the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.mdm_main_activity);
    }

    @Test
    public void mapFirstThenTabsShowTheirFragments() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(main) instanceof MapFragment);

        // Tab views are found by their icon's drawable id.
        main.findViewById(R.drawable.item_tabbar_archive).performClick();
        assertTrue(shown(main) instanceof ArchiveFragment);

        main.findViewById(R.drawable.item_tabbar_call).performClick();
        Fragment call = shown(main);
        assertTrue(call instanceof EmergencyFragment);
        // On this screen, reached from the tab bar, the alarm and video chat buttons are hidden.
        assertEquals(View.GONE, call.getView().findViewById(R.id.emergency_alarm_button).getVisibility());
        assertEquals(View.GONE, call.getView().findViewById(R.id.emergency_call_video_chat_button).getVisibility());

        main.findViewById(R.drawable.item_tabbar_news).performClick();
        assertTrue(shown(main) instanceof NewsFragment);
    }

    @Test
    public void drawerOpensPersonalDataImprintAndAbout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = ((NavigationView) main.findViewById(R.id.base_drawer_navigation_view)).getMenu();
        // Exactly three entries: personal data, imprint and about.
        assertEquals(3, menu.size());

        assertEquals(main.getString(R.string.nav_personal_data), menu.getItem(0).getTitle());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        // Robolectric only records started intents, so the intent is read from the application's
        // shadow. Building the activity from it checks that it sets up without errors.
        Intent personalData = shadowOf(app).getNextStartedActivity();
        assertEquals(PersonalDataActivity.class.getName(), personalData.getComponent().getClassName());
        Robolectric.buildActivity(PersonalDataActivity.class, personalData).setup();

        // Each row pairs a drawer title string with the header string the opened screen shows.
        // texts holds the phrase expected in the body at the same index.
        int[][] entries = {{R.string.nav_imprint, R.string.menu_imprint_title}, {R.string.nav_about, R.string.menu_about_us_title}};
        String[] texts = {"Musterfirma GmbH", "Wir helfen Reisenden"};
        for (int i = 0; i < entries.length; i++) {
            // i + 1 skips the personal data entry at index 0.
            assertEquals(main.getString(entries[i][0]), menu.getItem(i + 1).getTitle());
            menu.performIdentifierAction(menu.getItem(i + 1).getItemId(), 0);
            MenuTextActivity screen = Robolectric.buildActivity(MenuTextActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            assertEquals(main.getString(entries[i][1]), ((TextView) screen.findViewById(R.id.text_header)).getText().toString());
            assertTrue(((TextView) screen.findViewById(R.id.text_text)).getText().toString().contains(texts[i]));
        }
    }
}
