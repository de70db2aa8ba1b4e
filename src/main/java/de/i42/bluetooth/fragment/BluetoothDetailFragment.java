/*
 * Shows the details of one Bluetooth LE device and lets the user start or stop the alarm
 * background service for it. onResume asks once for Bluetooth to be enabled. Once it is on, setup
 * registers two local broadcast receivers and opens a GATT connection. The GATT callbacks then
 * chain from connect to service discovery to RSSI and battery reads, and each result reaches the
 * views through runOnUIThread. onPause undoes this: it turns ping-on-alert back on, unregisters
 * the receivers and closes the connection. The gatt field is shared by the callback, the receivers
 * and the click handler.
 */
package de.i42.bluetooth.fragment;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.i42.bluetooth.R;
import de.i42.bluetooth.service.BluetoothLEAlarmService;
import de.i42.bluetooth.util.BluetoothLEUtil;
import de.i42.mdm.notfallapp.core.ui.ButtonMain;
import de.i42.mdm.notfallapp.core.ui.TextTextView;

import java.util.List;

public class BluetoothDetailFragment extends Fragment implements View.OnClickListener {

  private final static String TAG = "00:11:22:33:44:55";

  /**
   * Request code that lets onActivityResult pick out the result of the enable-Bluetooth prompt.
   */
  private static final int REQUEST_ENABLE_BL = 10;

  /**
   * The enable prompt is shown once per screen, so a refusal does not bring it back on resume.
   */
  private boolean enableRequested;

  /**
   * Set by the host activity through setDeviceAddress. While it is null, onResume skips the
   * adapter check and setup.
   */
  String deviceAddress;
  BluetoothAdapter bluetoothAdapter;
  BluetoothDevice device;
  /**
   * Client handle opened in setup and replaced by the callback's handle on connect. It is closed
   * and set to null in onPause, and the receivers and onClick check it for null.
   */
  BluetoothGatt gatt;
  /**
   * Cached by checkForAlarmServiceAndUpdateUI. unsubscribe reuses it, or looks the service up
   * itself while it is still null.
   */
  BluetoothGattService alarmService;

  TextTextView nameTextView;
  TextTextView rssiTextView;
  TextTextView batteryTextView;
  TextTextView alarmStateTextView;

  ButtonMain connectAlarmButton;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.fragment_bluetooth_detail, container, false);

    nameTextView = rootView.findViewById(R.id.fragment_bluetooth_detail_name);
    rssiTextView = rootView.findViewById(R.id.fragment_bluetooth_detail_rssi);
    batteryTextView = rootView.findViewById(R.id.fragment_bluetooth_detail_battery);
    alarmStateTextView = rootView.findViewById(R.id.fragment_bluetooth_detail_alarm_button);
    connectAlarmButton = rootView.findViewById(R.id.fragment_bluetooth_detail_button);

    // The fragment is the listener itself, and onClick reacts only when the view is this button.
    connectAlarmButton.setOnClickListener(this);
    return rootView;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);

    // The result code is ignored and the adapter state is read again, so a declined prompt and
    // Bluetooth enabled elsewhere are both handled. onResume follows and runs setup once it is on.
    if (requestCode == REQUEST_ENABLE_BL) {
      bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
        String title = getString(R.string.bluetooth_enable_in_settings_title);
        String message = getString(R.string.bluetooth_enable_in_settings_text);
        showMessageWithTitleAndText(title, message);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // disable ping on alert while this fragment is shown
    BluetoothLEUtil.disablePingOnAlert(getContext());

    // Without an address there is no device to connect to, so the screen stays at its inflated
    // defaults.
    if (deviceAddress == null) {
      return;
    }

    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    // Ensures Bluetooth is available on the device and it is enabled. If not,
    // displays a dialog requesting user permission to enable Bluetooth, once.
    if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
      if (!enableRequested) {
        enableRequested = true;
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BL);
      }
    } else {
      // Runs on every resume that finds Bluetooth enabled. Each run pairs with the unregister and
      // close in onPause, so a pause and resume cycle builds a new connection.
      setup();
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    // enable ping on alert service, when this fragment is not shown
    BluetoothLEUtil.enablePingOnAlert(getContext());

    // Pairs with the registrations made in setup, so no broadcast reaches this fragment while it
    // is paused.
    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(descriptorValueChangedReceiver);
    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(onAlarmServiceTestReseiver);

    // The connection opened by setup is closed here, so no callback reaches a detached fragment;
    // the next resume opens a new one.
    if (gatt != null) {
      gatt.close();
      gatt = null;
    }
  }

  /**
   * Expects bluetoothAdapter to be non-null and enabled and deviceAddress to be non-null, which
   * onResume checks before calling it.
   */
  private void setup() {

    LocalBroadcastManager.getInstance(getContext()).registerReceiver(descriptorValueChangedReceiver,
      new IntentFilter(BluetoothLEUtil.FILTER_ALARM_NOTIFICATION_CHANGED));

    LocalBroadcastManager.getInstance(getContext()).registerReceiver(onAlarmServiceTestReseiver,
      new IntentFilter(BluetoothLEUtil.FILTER_ALARM_SERVICE_ON_ALERT));

    // getRemoteDevice throws IllegalArgumentException if the string is not a valid Bluetooth
    // hardware address.
    device = bluetoothAdapter.getRemoteDevice(deviceAddress);
    if (device != null) {
      // Labels the button from whether the system already lists the device as GATT-connected. The
      // check runs before this fragment's own connection is opened.
      setConnectionStatus();
      nameTextView.setText(device.getName());
      // autoConnect false makes a direct connection attempt. The handle is kept so onPause can
      // close it.
      gatt = device.connectGatt(getContext(), false, gattCallback);
    }
  }

  /**
   * These callbacks run on a Bluetooth binder thread, not the UI thread, so every view update goes
   * through runOnUIThread. The steps run in order: connect, then discover services, then read RSSI
   * and battery.
   */
  private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
      // Only STATE_CONNECTED is handled. On a disconnect the fields and the views keep their last
      // values.
      switch (newState) {
        case BluetoothProfile.STATE_CONNECTED:
          // Keeps the callback's handle, so the receivers and onClick see a client after
          // connecting.
          setGatt(gatt);
          // The result arrives asynchronously in onServicesDiscovered.
          gatt.discoverServices();
          break;
      }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {

      // If discovery fails, no RSSI, battery or alarm state is shown.
      if (status != BluetoothGatt.GATT_SUCCESS) {
        return;
      }

      gatt.readRemoteRssi(); // read rssi and fire callback -> onReadRemoteRssi

      List<BluetoothGattService> gattservices = gatt.getServices();

      handleDiscoveredServices(gatt, gattservices);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

      // The level is one unsigned byte, e.g. a value of {87} displays as "87 %".
      if (characteristic.getUuid().equals(BluetoothLEUtil.BATTERY_LEVEL_CHARACHTERISTIC_UUID)) {
        // getIntValue returns null when the value holds no byte at offset 0, and the view then
        // shows "-".
        final Integer batteryLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        Log.d(TAG, "-----------------------------------------");
        Log.d(TAG, "Battery : " + batteryLevel + " %");

        runOnUIThread(new Runnable() {
          public void run() {
            batteryTextView.setText(batteryLevel == null ? "-" : batteryLevel + " %");
          }
        });
      }

    }

    // The status is not checked, so the rssi is shown just as it arrives, for example -67 shows as
    // "-67 dBm".
    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

      Log.d(TAG, "-----------------------------------------");
      Log.d(TAG, "RSSI: " + rssi + " dBm");

      runOnUIThread(new Runnable() {
        public void run() {
          rssiTextView.setText(rssi + " dBm");
        }
      });
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
      // Only reads of the alarm config descriptor re-run the alarm state check. Any other
      // descriptor is ignored.
      if (descriptor.getUuid().equals(BluetoothLEUtil.ALARM_CONFIG_DESCRIPTOR_UUID)) {
        Log.d(TAG, "-----------------------------------------");
        Log.d(TAG, "Descriptor read: " + descriptor.getUuid().toString() + " = " + descriptor.getValue());
        checkForAlarmServiceAndUpdateUI(gatt);
      }

    }

  };

  /**
   * Listens for FILTER_ALARM_NOTIFICATION_CHANGED and marks the alarm as connected, without
   * reading anything from the intent.
   */
  private BroadcastReceiver descriptorValueChangedReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Without a GATT client the broadcast is ignored.
      if (gatt != null) {
        runOnUIThread(new Runnable() {
          public void run() {
            //update alarm button ui
            alarmStateTextView.setText(getString(R.string.bluetooth_detail_text_alarm_button_state_connected));
          }
        });
      }
    }
  };

  LinearLayout toastTestLayout;
  /**
   * Listens for FILTER_ALARM_SERVICE_ON_ALERT and shows a short custom toast in the centre of the
   * screen each time it arrives.
   */
  private BroadcastReceiver onAlarmServiceTestReseiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

      // The toast layout is inflated on first use and the same view is reused for every later
      // toast.
      if (toastTestLayout == null) {
        inflateToasTestLayout();
      }

      runOnUIThread(new Runnable() {
        public void run() {
          // do the work on the UI thread
          Toast toast = new Toast(BluetoothDetailFragment.this.getContext());
          toast.setDuration(Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
          toast.setView(toastTestLayout);
          toast.show();
        }

      });
    }
  };

  /**
   * Checks the alarm state first and then starts the battery read. A device without the battery
   * service simply shows no level.
   */
  private void handleDiscoveredServices(BluetoothGatt gatt, List<BluetoothGattService> gattservices) {

    //check for AlarmService
    checkForAlarmServiceAndUpdateUI(gatt);

    // read battery level
    BluetoothGattService batteryService = gatt.getService(BluetoothLEUtil.BATTERY_LEVEL_SERVICE_UUID);
    if (batteryService != null) {

      readBatteryLevelAndUpdateUI(gatt, batteryService);
    }
  }

  /**
   * Shows the alarm state text only if the device has both the alarm service and its
   * characteristic. The text then depends on whether BluetoothLEAlarmService is running, not on
   * any value read from the device.
   */
  private void checkForAlarmServiceAndUpdateUI(BluetoothGatt gatt) {
    //check for AlarmService
    alarmService = gatt.getService(BluetoothLEUtil.ALARM_SERVICE_UUID);
    if (alarmService != null) {
      BluetoothGattCharacteristic alarmCharacteristic = alarmService.getCharacteristic(BluetoothLEUtil.ALARM_CHARACTERISTIC_UUID);
      if (alarmCharacteristic != null) {
        final String alarmState = isMyServiceRunning(BluetoothLEAlarmService.class) ? getString(R.string.bluetooth_detail_text_alarm_button_state_connected) : getString(R.string.bluetooth_detail_text_alarm_button_state_not_connected);
        //update alarm button ui
        runOnUIThread(new Runnable() {
          public void run() {
            // do the work on the UI thread
            alarmStateTextView.setText(alarmState);
          }

        });
      }
    }
  }

  /**
   * Does nothing if the battery service lacks the level characteristic.
   */
  private void readBatteryLevelAndUpdateUI(BluetoothGatt gatt, BluetoothGattService batteryService) {
    BluetoothGattCharacteristic batteryCharachteristic = batteryService.getCharacteristic(BluetoothLEUtil.BATTERY_LEVEL_CHARACHTERISTIC_UUID);
    if (batteryCharachteristic != null) {
      // This shows the locally cached value from offset 0 and requests a read, whose result
      // onCharacteristicRead shows. A null cache shows "-", and the unsigned byte 87 shows "87 %".
      Integer batteryLevel = batteryCharachteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
      String batteryLevelToDisplay = batteryLevel == null ? "-" : batteryLevel + " %";
      Log.d(TAG, "Battery level is: " + batteryLevelToDisplay);
      // called from the gatt callback thread, so the view is updated on the UI thread
      runOnUIThread(new Runnable() {
        public void run() {
          batteryTextView.setText(batteryLevelToDisplay);
        }
      });
      // The answer arrives in onCharacteristicRead, which overwrites the cached value just shown.
      gatt.readCharacteristic(batteryCharachteristic);
    }
  }

  /**
   * Stops alarm notifications in two steps. It turns them off locally, then writes
   * DISABLE_NOTIFICATION_VALUE to the config descriptor so the device stops sending. It returns
   * quietly if the device has no alarm service.
   */
  private void unsubscribe(BluetoothGatt gatt) {
    if (alarmService == null) {
      alarmService = gatt.getService(BluetoothLEUtil.ALARM_SERVICE_UUID);
      if (alarmService == null) {
        return;
      }
    }

    // unsubscribe to alarm changed
    BluetoothGattCharacteristic alarmCharacteristic = alarmService.getCharacteristic(BluetoothLEUtil.ALARM_CHARACTERISTIC_UUID);
    if (alarmCharacteristic != null) {
      // Affects only local delivery of notifications; the descriptor write below tells the
      // peripheral.
      gatt.setCharacteristicNotification(alarmCharacteristic, false);
      BluetoothGattDescriptor configDescriptor = alarmCharacteristic.getDescriptor(BluetoothLEUtil.ALARM_CONFIG_DESCRIPTOR_UUID);
      if (configDescriptor != null) {
        configDescriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(configDescriptor);
      }
    }
  }

  public void setDeviceAddress(String deviceAddress) {
    this.deviceAddress = deviceAddress;
  }

  /**
   * Compares fully qualified class names with each running service. Integer.MAX_VALUE removes the
   * cap on how many entries are returned.
   */
  private boolean isMyServiceRunning(Class<?> serviceClass) {
      ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
      for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
          if (serviceClass.getName().equals(service.service.getClassName())) {
              return true;
          }
      }
      return false;
  }

  @Override
  public void onClick(View view) {
    // The branch is chosen by whether the service is running now, not by the current button label.
    if (view.equals(connectAlarmButton)) {
      if (isMyServiceRunning(BluetoothLEAlarmService.class)) {
        getActivity().stopService(new Intent(getActivity(), BluetoothLEAlarmService.class));
        if (gatt != null) {
          // Stopping the service does not stop notifications on this fragment's own connection, so
          // they are turned off here as well.
          unsubscribe(gatt);
        }
        connectAlarmButton.setText(R.string.bluetooth_detail_button_text_connect);
        alarmStateTextView.setText(R.string.bluetooth_detail_text_alarm_button_state_not_connected);
      } else {
        Intent serviceIntent = new Intent(getActivity(), BluetoothLEAlarmService.class);
        // The service receives the address under the same extra key that the detail activity
        // reads.
        serviceIntent.putExtra(BluetoothLEUtil.EXTRA_DEVICE_ADRESS, deviceAddress);

        // From Android O, a background service start needs startForegroundService, and the service
        // must then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          getActivity().startForegroundService(serviceIntent);
        } else {
          getActivity().startService(serviceIntent);
        }
        // The labels change right away, without waiting for the service to confirm that it
        // started.
        connectAlarmButton.setText(R.string.bluetooth_detail_button_text_disconnect);
        alarmStateTextView.setText(R.string.bluetooth_detail_text_alarm_button_state_connected);
      }
    }
  }

  private void setConnectionStatus() {
    if (isConnected()) {
      connectAlarmButton.setText(getString(R.string.bluetooth_detail_button_text_disconnect));
    } else {
      connectAlarmButton.setText(getString(R.string.bluetooth_detail_button_text_connect));
    }
  }

  /**
   * Asks BluetoothManager for the devices connected over the GATT profile. contains relies on
   * BluetoothDevice.equals, which compares addresses, and the method returns false while device is
   * null.
   */
  private boolean isConnected() {
    boolean connected = false;
    if (device != null) {
      BluetoothManager bluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
      List<BluetoothDevice> connectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
      connected = connectedDevices.contains(device);
    }
    return connected;
  }

  /**
   * Drops the runnable when the fragment has no activity, so callbacks that arrive after detach
   * change nothing.
   */
  private void runOnUIThread(Runnable r) {
    if (getActivity() != null) {
      getActivity().runOnUiThread(r);
    }
  }

  private void setGatt(BluetoothGatt gatt) {
    this.gatt = gatt;
  }

  private void inflateToasTestLayout() {
    LayoutInflater inflater = getActivity().getLayoutInflater();
    // Inflated with no parent, because the toast takes the view as its own content.
    toastTestLayout = (LinearLayout) inflater.inflate(R.layout.bluetooth_toast_view, null);
  }

  /**
   * The OK listener is empty and relies on the dialog dismissing itself when a button is pressed.
   */
  private void showMessageWithTitleAndText(final String title, final String message) {
    runOnUIThread(new Runnable() {
      public void run() {
        new AlertDialog.Builder(getActivity())
          .setTitle(title)
          .setMessage(message)
          .setPositiveButton(
            "OK",
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
              }
            })
          .show();
      }
    });
  }

}
