/*
 * Foreground service that records the device position. Each start shows the ongoing notification,
 * builds a high-accuracy request from the interval extra, and registers a fused-location callback,
 * first removing the one from an earlier start. Each result clears older stored rows through the
 * Location model and saves the newest fix. onDestroy removes the callback; the sticky return asks
 * the system to restart the service after it is killed.
 */
package de.i42.location.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;

import de.i42.location.R;

/**
 * Service which starts foreground and regularly updates the GPS position for current location.
 */
public class LocationService extends Service {

    /**
     * Interval in milliseconds read by onStartCommand; a missing extra falls back to 1.
     */
    public static final String EXTRA_UPDATE_INTERVAL = "extra_update_interval";

    private static final String NOTIFICATION_CHANNEL_ID_SERVICE = "de.i42.location.service";

    /**
     * Client and callback stay in fields so a later start or onDestroy can remove the registered
     * updates.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;

    @Override
    @SuppressLint("MissingPermission")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // init service as foreground service
        startNotfication();

        // get update interval & create request from extra (a sticky restart delivers no intent)
        long updateInterval = intent != null ? intent.getLongExtra(EXTRA_UPDATE_INTERVAL, 1) : 1;
        // Interval and fastest interval are the same value; with the fallback of 1 this asks for
        // updates as often as the provider allows.
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(updateInterval);
        mLocationRequest.setFastestInterval(updateInterval);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest mLocationSettingsRequest = builder.build();
        SettingsClient sc = LocationServices.getSettingsClient(this);
        sc.checkLocationSettings(mLocationSettingsRequest);

        // init regular location update, replacing the one of an earlier start
        if (mLocationCallback != null) {
            // Without this removal each further start would add another callback and store
            // positions more than once.
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // The callback is assigned to the field in the same expression, so the instance registered
        // here is the one later removed.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                android.location.Location lastLocation = locationResult.getLastLocation();

                // delete all but last location and create a new one
                de.i42.location.model.Location.deleteAllButLast();
                de.i42.location.model.Location l = new de.i42.location.model.Location(
                        lastLocation.getLatitude(),
                        lastLocation.getLongitude(),
                        lastLocation.getTime()
                );

                // Stores latitude, longitude and the fix time taken from the last location of the
                // batch.
                l.save();

            }
        }, Looper.myLooper());

        // After the system kills the service it may recreate it and call this method again with a
        // null intent, which the interval fallback covers.
        return START_STICKY;
    }

    // From Android API 26 on the notification needs a notification channel
    private void startNotfication() {
        String contentTitle = getString(R.string.foreground_notification_title);
        String contentText  = getString(R.string.foreground_notification_text);
        
        // Below API 26 no channel is needed; both branches use notification id 1, and
        // startForeground needs an id that is not zero.
        if (Build.VERSION.SDK_INT < 26) {
            startForeground(1, new NotificationCompat
                    .Builder(this)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_notificaiton)
                    .build());
        } else {
            // The channel must exist before a notification with its id is posted on API 26 and
            // later.
            initNotificationChannel();
            startForeground(
                    1,
                    new Notification
                            .Builder(this, NOTIFICATION_CHANNEL_ID_SERVICE)
                            .setContentTitle(contentTitle)
                            .setContentText(contentText)
                            .setAutoCancel(true)
                            .setSmallIcon(R.drawable.ic_notificaiton)
                            .build()
            );
        }
    }

    private void initNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel( NOTIFICATION_CHANNEL_ID_SERVICE,"Notfall App Location Service", NotificationManager.IMPORTANCE_DEFAULT);

            // Creating a channel with an id that already exists creates no second channel, so each
            // start can call this.
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy before any start registered a callback.
        if (mLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started only, no binding: clients get no binder.
        return null;
    }
}
