/*
 * Stand-in for Google Play services (com.google.android.gms): the real library needs its host app
 * on the device and a map renderer, which cannot run here. Plain code, only what the app calls.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where the map's camera looks and how far it is zoomed in.
 */
public class CameraPosition implements Parcelable {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeDouble(target.latitude);
        parcel.writeDouble(target.longitude);
        parcel.writeFloat(zoom);
    }

    public static final Creator<CameraPosition> CREATOR = new Creator<CameraPosition>() {
        @Override
        public CameraPosition createFromParcel(Parcel parcel) {
            LatLng target = new LatLng(parcel.readDouble(), parcel.readDouble());
            return new CameraPosition(target, parcel.readFloat());
        }

        @Override
        public CameraPosition[] newArray(int size) {
            return new CameraPosition[size];
        }
    };
}
