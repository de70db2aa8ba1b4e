/*
 * Stand-in for Google Play services (com.google.android.gms): the real library needs its host app
 * on the device and a map renderer, which cannot run here. Plain code, only what the app calls.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * The map of a {@link SupportMapFragment}. Nothing is drawn; the camera position is kept, and the
 * my-location layer takes its fixes from the device's GPS provider.
 */
public class GoogleMap {

    private final LocationManager locationManager;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private OnMyLocationChangeListener onMyLocationChangeListener;

    private final LocationListener myLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (onMyLocationChangeListener != null) {
                onMyLocationChangeListener.onMyLocationChange(location);
            }
        }
    };

    GoogleMap(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void clear() {
        // The stand-in's map holds no markers or shapes to remove.
    }

    /**
     * Switches the my-location layer on or off. Like the device's location manager it needs the
     * location permission to switch on.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, myLocationListener, Looper.getMainLooper());
        } else {
            locationManager.removeUpdates(myLocationListener);
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.cameraPosition;
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }
}
