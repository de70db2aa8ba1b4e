/*
 * Runs as a foreground service that opens a GATT connection to the device whose address arrives in
 * the start intent, then subscribes to notifications from an alarm characteristic. Progress flows
 * through gattCallback: a connect triggers service discovery, discovery triggers the subscription,
 * and each notification runs send, which may ping and always broadcasts an alert locally. The
 * service keeps one BluetoothGatt in gatt, closing it before a new connection and in onDestroy,
 * and stops itself on any disconnect. START_STICKY lets the system restart it, but such a restart
 * carries no address and so connects to nothing.
 */
package de.i42.bluetooth.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import de.i42.bluetooth.R;
import de.i42.bluetooth.util.BluetoothLEUtil;
import de.i42.mdm.notfallapp.core.pinger.Pingable;
import de.i42.mdm.notfallapp.core.pinger.Pinger;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.core.util.Preferences;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class BluetoothLEAlarmService extends Service {

    private static final String NOTIFICATION_CHANNEL_ID_SERVICE = "de.i42.bluetooth.alarm";
    private static String TAG = "de.i42.bluetooth.alarm";

    BluetoothAdapter bluetoothAdapter;
    /**
     * The single open GATT connection; connectToDevice closes it before replacing it and onDestroy
     * closes it last.
     */
    BluetoothGatt gatt;

    public BluetoothLEAlarmService() {
    }

    /**
     * Optional Pingable supplied through setPinger; while it is null, send creates a new Pinger
     * for each alert.
     */
    Pingable pinger;

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also reached by stopSelf after a disconnect: the client slot is given back.
        if (gatt != null) {
            gatt.close();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        /*
        ############
          NOTIFICATION
        ############
         */

        String notificationTitle = getString(R.string.bluetooth_service_notification_title);
        String notificationText = getString(R.string.bluetooth_service_notification_text);

        // From API 26 a notification must name a channel, so the channel is created first; older
        // versions use the compat builder without one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            // Creating a channel whose id already exists does not add a second channel, so this
            // can run on every start command.
            initNotificationChannel();

            Notification notification = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID_SERVICE)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationText)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_notificaiton)
                    .build();


            // Both branches use the same notification id, so repeated start commands update one
            // notification instead of adding more.
            startForeground(2, notification);
        } else {
            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationText)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_notificaiton)
                    .build();

            startForeground(2, notification);
        }

        /*
        ###############
        BLUETOOTH START
        ###############
         */
        // A sticky restart delivers a null intent
        if (intent == null || intent.getExtras() == null) {
            return Service.START_STICKY;
        }
        // A start intent whose extras lack the address yields null, and the service stays in the
        // foreground with no connection.
        String extra = intent.getExtras().getString(BluetoothLEUtil.EXTRA_DEVICE_ADRESS);
        if(extra != null){
            connectToDevice(extra);
        }

        return Service.START_STICKY;
    }

    private void initNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_SERVICE, "Notfall Alarm Dienst", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }

    private void connectToDevice(String deviceAdress) {

        // The default adapter is null on hardware without Bluetooth; then, or when Bluetooth is
        // off, the method returns without connecting and without reporting anything.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {

            // getRemoteDevice throws IllegalArgumentException for a string that is not a valid
            // hardware address.
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAdress);
            if (device != null) {
                // autoConnect false makes a direct connection attempt. Each start command carrying
                // an address opens another GATT connection, closing the one before.
                if (gatt != null) {
                    gatt.close();
                }
                gatt = device.connectGatt(this, false, gattCallback);
            }

        } else {
            return;
        }
    }

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            // Service discovery starts only once the link is up; its result arrives in
            // onServicesDiscovered. The status argument is not checked here.
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                Log.d(TAG, "-----------------------------------------------");
                Log.d(TAG, "Disconnecting from device: " + gatt.getDevice().getAddress());
                // Any disconnect ends the service, including the disconnected state reported when
                // a direct connection attempt fails.
                stopSelf();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            // On a failed discovery nothing is subscribed, and the connection stays open without
            // alarms.
            if (status != gatt.GATT_SUCCESS) {
                return;
            }

            // The RSSI result is only logged in onReadRemoteRssi.
            gatt.readRemoteRssi();
            handleDiscoveredServices(gatt, gatt.getServices());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            Log.d(TAG, "-----------------------------------------");
            Log.d(TAG, "onCharacteristicRead: " + Arrays.toString(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            Log.d(TAG, "-----------------------------------------");
            Log.d(TAG, "onCharacteristicWrite: " + Arrays.toString(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            // Every notification from the subscribed characteristic counts as an alert; its value
            // is logged but not inspected before send runs.
            Log.d(TAG, "-----------------------------------------");
            Log.d(TAG, "onCharacteristicChanged: " + Arrays.toString(characteristic.getValue()));
            send();
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

            Log.d(TAG, "-----------------------------------------");
            Log.d(TAG, "RSSI: " + rssi + " dBm");
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {

            Log.d(TAG, "-----------------------------------------");
            Log.d(TAG, "onReliableWriteCompleted: " + "Status =" + status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

            Log.d(TAG, "-----------------------------------------");
            Log.d(TAG, "Descriptor readed: " + descriptor.getUuid() + " = " + descriptor.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

            Log.d(TAG, "-----------------------------------------");
            Log.d(TAG, "Descriptor write: " + descriptor.getUuid() + " = " + Arrays.toString(descriptor.getValue()));
        }
    };

    private void handleDiscoveredServices(BluetoothGatt gatt, List<BluetoothGattService> gattServices) {

        // The service is looked up by its UUID; a device without it gets no subscription, and the
        // gattServices list is not read.
        BluetoothGattService alarmService = gatt.getService(BluetoothLEUtil.ALARM_SERVICE_UUID);
        if (alarmService != null)
            registerForAlertNotifications(gatt, alarmService);
    }

    /**
     * Subscribing takes two steps: setCharacteristicNotification lets the local stack deliver
     * onCharacteristicChanged, and writing ENABLE_NOTIFICATION_VALUE to the configuration
     * descriptor asks the device to send notifications. Without the descriptor no write is made
     * and no broadcast goes out.
     */
    private void registerForAlertNotifications(BluetoothGatt gatt, BluetoothGattService alarmService) {

        BluetoothGattCharacteristic characteristic = alarmService.getCharacteristic(BluetoothLEUtil.ALARM_CHARACTERISTIC_UUID);
        if (characteristic != null) {

            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BluetoothLEUtil.ALARM_CONFIG_DESCRIPTOR_UUID);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);

                Log.d(TAG, "-----------------------------------------");
                Log.d(TAG, "Registered for notification successfully.");

                // The broadcast goes out once the descriptor write is queued, before
                // onDescriptorWrite reports the write's status.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BluetoothLEUtil.FILTER_ALARM_NOTIFICATION_CHANGED));
            }
        }
    }

    private void send(){

        // When pinging is enabled, the emergency-id preference is set to "2" before the ping, so
        // the ping runs after that value is stored.
        if(pingOnAlert()){
            Preferences.set(GlobalConfig.getInstance(this).getPrefEmergencyId(), "2", this);
            Pingable pinger = this.pinger != null ? this.pinger : new Pinger(this);
            pinger.ping();
        }

        // Sent on every alert, whether or not a ping was made.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BluetoothLEUtil.FILTER_ALARM_SERVICE_ON_ALERT));
    }

    private String getCurrentTimeString(){
        Date now = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        return formatter.format(now);
    }

    /**
     * Lets a caller supply the Pingable that send uses instead of a new Pinger.
     */
    public void setPinger(Pingable pinger) {
        this.pinger = pinger;
    }

    private boolean pingOnAlert() {
        // An unset preference falls back to the disable constant, so pinging stays off until the
        // stored value equals the enable constant.
        String onAlert = Preferences.get(BluetoothLEUtil.EXTRA_ALARM_SERVICE_PING_ON_ALERT, BluetoothLEUtil.DISABLE_PING_ON_ALERT, this);
        return onAlert.equals(BluetoothLEUtil.ENABLE_PING_ON_ALERT);
    }
}
