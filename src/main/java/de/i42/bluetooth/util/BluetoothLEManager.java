/*
 * Wraps the platform Bluetooth LE scanner to collect nearby named devices and tell observers when
 * that list changes. startScan clears the list, notifies observers and registers the shared
 * scanCallback with the adapter's LE scanner. Each result then reaches the callback and is
 * filtered by addScanResult, which keeps only named devices that are not listed yet and not
 * connected over GATT; observers are notified after results arrive. The isScanning flag blocks a
 * second start and tells stopScan whether there is a scan to stop, and stopScan must pass the same
 * callback instance that startScan registered.
 */
package de.i42.bluetooth.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * BLE manager to handle all ble related requests
 *
 */
public class BluetoothLEManager extends BluetoothLEObservable {

    BluetoothManager bluetoothManager;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Devices found since the last startScan, in arrival order; getDiscoveredDevices returns this
     * same list object, so observers see it change in place.
     */
    List<BluetoothDevice> discoveredDevices;
    /**
     * Set by startScan and cleared by stopScan; it stops a running scan from being restarted and
     * its list from being wiped.
     */
    boolean isScanning;

    Context context;

    /**
     * Fetched at each startScan and kept so stopScan stops the same scanner that was started.
     */
    BluetoothLeScanner bluetoothLeScanner;

    /**
     * One callback instance for the object's whole life, because the scanner matches the stop call
     * to the start call by this object.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            // Checking here means observers are only notified for a named device not yet in the
            // list, though addScanResult may still drop it if it is connected.
            if (result.getDevice().getName() != null && !discoveredDevices.contains(result.getDevice())) {
                addScanResult(result);
                notifyDataSetChanged();
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Each batch entry goes through the same filter, and observers are notified once per
            // batch.
            for (ScanResult sr : results) {
                addScanResult(sr);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e("BLE Scanner:", "BLE Scan Failed with code " + errorCode);

        }
    };

    public BluetoothLEManager(final Context context) {
        super();
        this.context = context;
        this.bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.discoveredDevices = new ArrayList<>();
        this.isScanning = false;
    }

    public List<BluetoothDevice> getDiscoveredDevices() {
        return discoveredDevices;
    }

    /**
     * Asks the system for devices currently connected over the GATT profile, so the result can
     * differ between calls.
     */
    public List<BluetoothDevice> getPairedDevices() {
        return bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
    }

    public boolean isConnected(BluetoothDevice device) {
        return getPairedDevices().contains(device);
    }

    /**
     * Reports whether the hardware supports LE, not whether Bluetooth is switched on;
     * isBleutoothEnabled covers that.
     */
    public boolean hasBluetoothAvailable() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBleutoothEnabled() {
        return bluetoothAdapter.isEnabled();
    }

    public boolean isScanning() {
        return isScanning;
    }

    public void startScan() {
        // Returns early while a scan runs or Bluetooth is off, so getBluetoothLeScanner is only
        // called with the adapter enabled.
        if (isScanning || !isBleutoothEnabled()) {
            return;
        }
        // Clearing and notifying before scanning lets observers empty their view before new
        // results come in.
        discoveredDevices.clear();
        notifyDataSetChanged();

        bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        bluetoothLeScanner.startScan(scanCallback);
        isScanning = true;

    }

    public void stopScan() {
        if (isScanning) {
            // Only a scanner obtained by startScan can be stopped.
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.stopScan(scanCallback);
                isScanning = false;
            }
        }
    }

    private void addScanResult(ScanResult result) {
        BluetoothDevice bluetoothDevice = result.getDevice();
        // filtering for named devices
        if (bluetoothDevice.getName() != null && !discoveredDevices.contains(bluetoothDevice)) {
            Log.d("BLEMANAGER", bluetoothDevice.toString() + ": " + bluetoothDevice.getName() + " (" + bluetoothDevice.getAddress() + ")");
            // dont add already connected devices and duplicated devices
            if (bluetoothManager.getConnectionState(bluetoothDevice, BluetoothProfile.GATT) != BluetoothProfile.STATE_CONNECTED && !discoveredDevices.contains(bluetoothDevice)) {
                discoveredDevices.add(bluetoothDevice);
            }
        }
    }


    /**
     * Observable.notifyObservers does nothing unless setChanged was called first, so the order
     * matters.
     */
    private void notifyDataSetChanged() {
        setChanged();
        notifyObservers();
    }
}
