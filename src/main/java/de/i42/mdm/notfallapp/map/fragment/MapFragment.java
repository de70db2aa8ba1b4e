/*
 * Shows a Google map that follows the device position, and fills the connection status boxes in
 * the surrounding activity. onCreateView nests a SupportMapFragment and restores saved state, and
 * onActivityCreated registers a back stack listener and connects a GoogleApiClient. Each onResume
 * refreshes the status boxes and requests the map again, so onMapReady runs once per resume. It
 * turns on the my-location layer, moves its button to the bottom, and then on every location fix
 * notifies the optional listener and recenters the camera. onPause ends the client's
 * auto-management and connection.
 */
package de.i42.mdm.notfallapp.map.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import de.i42.mdm.notfallapp.core.util.ConnectivityHelper;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.core.util.Navigation;
import de.i42.mdm.notfallapp.core.util.Preferences;
import de.i42.mdm.notfallapp.map.R;
import de.i42.mdm.notfallapp.map.util.OnMapPositionChangeListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MapFragment extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String KEY_CAMERA_POSITION = "camera_position";
    private static final String KEY_LOCATION = "location";

    private GoogleMap map;
    private CameraPosition cameraPosition;
    private GoogleApiClient googleApiClient;
    private Location lastKnownLocation;
    /**
     * Used only for the first camera move; after that each move keeps the zoom the map is showing.
     */
    private float zoomLevel = 13.0f;
    /**
     * Set to true on the first moveCameraToLocation call with a ready map and never reset, so the
     * fixed zoom applies once per fragment instance.
     */
    private boolean hasZoomLevelChanged = false;

    /**
     * Kept across view recreation, so onCreateView reuses the same child map fragment instead of
     * creating a new one.
     */
    private SupportMapFragment mapFragment;
    /**
     * Optional; when set, it receives every location fix before the camera moves.
     */
    private OnMapPositionChangeListener positionChangeListener;
    /**
     * Stored so onDestroyView removes the same listener instance that onActivityCreated added.
     */
    private FragmentManager.OnBackStackChangedListener backStackChangedListener;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        RelativeLayout root = (RelativeLayout) layoutInflater.inflate(R.layout.fragment_map, viewGroup, false);

        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
        }

        // replace, not add, so a recreated view holds one map fragment in the container rather
        // than stacking a second one.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_map_map, mapFragment).commit();

        // Only non-null after recreation; both keys are written only when the map was ready at
        // save time.
        if (savedInstanceState != null) {
            lastKnownLocation = savedInstanceState.getParcelable(KEY_LOCATION);
            cameraPosition = savedInstanceState.getParcelable(KEY_CAMERA_POSITION);
        }

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment topMostFragment = Navigation.getTopMostFragment(getActivity());

                // Refreshes the boxes only when this fragment is top-most again, for example after
                // a fragment above it is popped.
                if (topMostFragment instanceof MapFragment) {
                    updateConnectionBoxes();
                }
            }
        };
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackChangedListener);

        // With enableAutoManage, the client's connection follows the activity lifecycle and
        // connection failures go to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .enableAutoManage(getActivity(), MapFragment.this)
                .addConnectionCallbacks(MapFragment.this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();
        googleApiClient.connect();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackChangedListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateConnectionBoxes();
        // Requested on every resume, so onMapReady runs again each time and its clear call
        // discards whatever was drawn before.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (googleApiClient != null) {
            // The auto-manage registration is released before disconnecting.
            googleApiClient.stopAutoManage(getActivity());
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Before the map is ready nothing is saved, so a later restore leaves lastKnownLocation
        // and cameraPosition null.
        if (map != null) {
            outState.putParcelable(KEY_CAMERA_POSITION, map.getCameraPosition());
            outState.putParcelable(KEY_LOCATION, lastKnownLocation);
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Intentionally empty
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Intentionally empty
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Intentionally empty
    }

    /**
     * setMyLocationEnabled needs location permission at runtime; the lint check for it is
     * suppressed here rather than checked in code.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;
        map.clear();
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);

        setupLocationButton();

        map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {

                if (positionChangeListener != null) {
                    positionChangeListener.onPositionChanged(location);
                }

                // Every fix recenters the camera, so if the user pans away, the next location
                // update moves the view back.
                moveCameraToLocation(location);
            }
        });
    }

    private void setupLocationButton() {
        View locationButton = null;
        View mapView = mapFragment.getView();

        if (mapView != null) {
            // Finds the map's built-in my-location button by its view tag; if the tag isn't found,
            // the button keeps its default place.
            locationButton = mapView.findViewWithTag("GoogleMapMyLocationButton");
        }

        if (locationButton != null) {
            // Assumes the button's parent is a RelativeLayout. Drops the top anchor, pins the
            // button to the bottom and lifts it by the dimension offset.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.map_location_button_bottom_offset));
        }
    }

    private void moveCameraToLocation(Location location) {

        if (map != null) {
            // Example: the first fix arrives while the map shows zoom 2, and the camera goes to
            // 13. The user then zooms to 16, so later fixes keep 16.
            float zoom = map.getCameraPosition().zoom;

            if (!hasZoomLevelChanged) {
                hasZoomLevelChanged = true;
                zoom = zoomLevel;
            }

            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), zoom);
            map.moveCamera(cameraUpdate);
        }
    }

    /**
     * Views are looked up from the activity's root view, not this fragment's view, so the boxes
     * can sit anywhere in the activity layout.
     */
    public void updateConnectionBoxes() {

        Context context = getContext();
        if (context == null) {
            return;
        }

        // The stored value is Unix seconds as a string, and "0" is the unset default. A
        // non-numeric value makes parseLong throw.
        String lastUsedTimestamp = Preferences.get(GlobalConfig.getInstance(context).getPrefApiTimestamp(), "0", context);
        // Both formats use the default locale and time zone. The "z" pattern yields the short zone
        // name, shown in its own text view.
        DateFormat dateFormatDate = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        DateFormat dateFormatTimezone = new SimpleDateFormat("z");
        // Seconds are scaled to milliseconds for Date, for example 1500 becomes 1500000.
        Date timestamp = new Date(Long.parseLong(lastUsedTimestamp) * 1000L);

        if (getActivity() == null) {
            return;
        }

        View view = getActivity().findViewById(android.R.id.content).getRootView();
        TextView lastConnectText2 = view.findViewById(R.id.map_last_connect_text2);
        TextView lastConnectText3 = view.findViewById(R.id.map_last_connect_text3);

        // An unset timestamp shows a dash and no zone, instead of formatting the 1970 epoch.
        if (lastUsedTimestamp.equals("0")) {
            lastConnectText2.setText("-");
            lastConnectText3.setText("");
        } else {
            lastConnectText2.setText(dateFormatDate.format(timestamp));
            lastConnectText3.setText(dateFormatTimezone.format(timestamp));
        }

        TextView connectText1 = view.findViewById(R.id.map_connect_text1);
        TextView connectText2 = view.findViewById(R.id.map_connect_text2);
        TextView connectText3 = view.findViewById(R.id.map_connect_text3);
        ImageView connectImage = view.findViewById(R.id.map_connection_image);

        // When online, the box shows the current time at refresh, which is not a time of contact
        // with any server.
        if (ConnectivityHelper.isOnline(context)) {
            Date currentTime = new Date(System.currentTimeMillis());

            connectText1.setText(context.getResources().getString(R.string.map_connection));
            connectText2.setText(dateFormatDate.format(currentTime));
            connectText3.setText(dateFormatTimezone.format(currentTime));
            connectImage.setImageDrawable(context.getResources().getDrawable(R.drawable.map_connected));
        } else {
            connectText1.setText(context.getResources().getString(R.string.map_no_connection));
            connectText2.setText("");
            connectText3.setText("");
            connectImage.setImageDrawable(context.getResources().getDrawable(R.drawable.map_disconnected));
        }
    }

    public void setPositionChangeListener(OnMapPositionChangeListener listener) {
        positionChangeListener = listener;
    }
}
