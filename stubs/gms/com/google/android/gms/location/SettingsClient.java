/*
 * Stand-in for Google Play services (com.google.android.gms): the real library needs its host app
 * on the device and a map renderer, which cannot run here. Plain code, only what the app calls.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

/**
 * Checks whether the device's location settings allow the requested updates.
 */
public class SettingsClient {

    private final LocationManager locationManager;

    SettingsClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns whether the GPS provider, the stand-in's only source of fixes, is switched on.
     */
    public boolean checkLocationSettings(LocationSettingsRequest request) {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
