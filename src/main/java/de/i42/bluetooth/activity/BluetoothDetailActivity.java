/*
 * Hosts the detail fragment that the layout declares, and passes it the device address taken from
 * the launching intent.
 */
package de.i42.bluetooth.activity;

import android.os.Bundle;

import de.i42.bluetooth.R;
import de.i42.bluetooth.fragment.BluetoothDetailFragment;
import de.i42.bluetooth.util.BluetoothLEUtil;
import de.i42.mdm.notfallapp.core.activity.BaseModalImageActivity;

public class BluetoothDetailActivity extends BaseModalImageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_detail);
        String deviceAddress = getIntent().getStringExtra(BluetoothLEUtil.EXTRA_DEVICE_ADRESS);
        BluetoothDetailFragment fragment = (BluetoothDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_bluetooth_detail);
        // The address is set in onCreate, before the fragment resumes, so its onResume sees it. A
        // missing extra leaves it null, and the fragment then skips all Bluetooth setup.
        fragment.setDeviceAddress(deviceAddress);

    }

}
