/*
 * Stand-in for Google Play services (com.google.android.gms): the real library needs its host app
 * on the device and a map renderer, which cannot run here. Plain code, only what the app calls.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Client for the APIs it is built with. Connecting always succeeds: the registered callbacks get
 * onConnected on the main thread.
 */
public class GoogleApiClient {

    private final List<ConnectionCallbacks> connectionCallbacks;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private GoogleApiClient(List<ConnectionCallbacks> connectionCallbacks) {
        this.connectionCallbacks = connectionCallbacks;
    }

    public void connect() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionCallbacks callbacks : connectionCallbacks) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        // A connection still pending is not reported any more.
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void stopAutoManage(FragmentActivity activity) {
        // Nothing is auto-managed, see Builder.enableAutoManage.
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    public static class Builder {

        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            // The app connects and disconnects the client itself, and the stand-in's connection
            // cannot fail, so there is nothing to manage and the listener is never called.
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addApi(Api api) {
            // Every API of the stand-in works without a connection.
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new ArrayList<>(connectionCallbacks));
        }
    }
}
