/*
 * Stand-in for Google Play services (com.google.android.gms): the real library needs its host app
 * on the device and a map renderer, which cannot run here. Plain code, only what the app calls.
 */
package com.google.android.gms.location;

/**
 * The location requests whose device settings {@link SettingsClient} checks.
 */
public class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    public static class Builder {

        public void addLocationRequest(LocationRequest request) {
            // The stand-in only takes fixes from the GPS provider, whatever the request.
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
