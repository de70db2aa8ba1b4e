/*
 * Checks the map tab the main screen shows first. One test stores an API timestamp in seconds and
 * expects the last-contact box to show it formatted. It then removes the network and expects the
 * connection box to change after a pause and resume. The other test grants fine location, feeds a
 * fix and reads the camera of the tab's Google map.
 */
package de.i42.mdm.notfallapp.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import de.i42.mdm.notfallapp.AppTestCase;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.core.util.Preferences;
import de.i42.mdm.notfallapp.mdm.activity.MainActivity;

/**
 * The main screen's first tab: connection boxes and the own position.
 */
public class MapTest extends AppTestCase {

    @Test
    public void connectionBoxesShowLastContactAndOnlineState() {
        Preferences.set(GlobalConfig.getInstance(app).getPrefApiTimestamp(), "1500000000", app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // The stored value is in seconds, and the box shows it as dd.MM.yyyy HH:mm in the default
        // time zone. So 1500000000 is compared against new Date(1500000000000L).
        assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(1500000000000L)), text(activity, R.id.map_last_connect_text2));
        assertEquals(app.getString(R.string.map_connection), text(activity, R.id.map_connect_text1));

        // Offline: back in the app, the box tells so.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The box is refreshed on resume, so pausing and resuming is what makes the offline state
        // appear.
        controller.pause().resume();
        assertEquals(app.getString(R.string.map_no_connection), text(activity, R.id.map_connect_text1));
        // When offline, the second line is empty.
        assertEquals("", text(activity, R.id.map_connect_text2));
    }

    @Test
    public void fixIsStoredAndCameraFollows() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        feedFixAndAssertStored(48.137, 11.575);

        // The anonymous callback can only write to effectively final locals, so a one-element
        // array hands the map out.
        final GoogleMap[] map = new GoogleMap[1];
        // The map tab's fragment is found by the tag "0", and the map is a child fragment inside
        // it.
        Fragment mapTab = activity.getSupportFragmentManager().findFragmentByTag("0");
        ((SupportMapFragment) mapTab.getChildFragmentManager().findFragmentById(R.id.fragment_map_map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        // map[0] is read right after getMapAsync. The callback must have run by then, or this line
        // throws a NullPointerException.
        CameraPosition camera = map[0].getCameraPosition();
        assertEquals(48.137, camera.target.latitude, 0);
        assertEquals(11.575, camera.target.longitude, 0);
        // The camera is centred on the fed fix at zoom 13.
        assertEquals(13.0f, camera.zoom, 0);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
