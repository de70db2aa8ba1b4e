/*
 * Stand-in for Google Play services (com.google.android.gms): the real library needs its host app
 * on the device and a map renderer, which cannot run here. Plain code, only what the app calls.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

/**
 * The places APIs a {@link com.google.android.gms.common.api.GoogleApiClient} can be built with.
 */
public final class Places {

    public static final Api GEO_DATA_API = new Api();
    public static final Api PLACE_DETECTION_API = new Api();

    private Places() {
    }
}
