/*
 * Stand-in for Google Play services (com.google.android.gms): the real library needs its host app
 * on the device and a map renderer, which cannot run here. Plain code, only what the app calls.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Location updates, taken from the device's GPS provider.
 */
public class FusedLocationProviderClient {

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Delivers each GPS fix, at most once per request interval, to the callback on the given looper.
     * Like the device's location manager it needs the location permission.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(location));
            }
        }, looper);
    }
}
