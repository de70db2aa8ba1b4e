/*
 * Stand-in for Google Play services (com.google.android.gms): the real library needs its host app
 * on the device and a map renderer, which cannot run here. Plain code, only what the app calls.
 */
package com.google.android.gms.location;

/**
 * Receives the location updates requested from a {@link FusedLocationProviderClient}.
 */
public abstract class LocationCallback {

    public abstract void onLocationResult(LocationResult locationResult);
}
