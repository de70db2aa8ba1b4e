/*
 * Lists Bluetooth devices in two expandable groups, the paired devices reported by
 * BluetoothLEManager and the devices its scan has discovered, and opens BluetoothDetailActivity
 * for a tapped device. The fragment registers as the manager's observer, and every update builds a
 * new map from group title to device list, which replaces the adapter's rows. A footer button
 * starts or stops the scan, and a progress bar shows while a scan runs. onCreate must run before
 * onCreateView, because the adapter is built from the titles and manager made there. The list
 * refreshes in onResume use the adapter field that onCreateView sets.
 */
package de.i42.bluetooth.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import de.i42.bluetooth.R;
import de.i42.bluetooth.activity.BluetoothDetailActivity;
import de.i42.bluetooth.fragment.adapter.BluetoothDeviceAdapter;
import de.i42.bluetooth.util.BluetoothLEManager;
import de.i42.bluetooth.util.BluetoothLEObserver;
import de.i42.bluetooth.util.BluetoothLEUtil;
import de.i42.mdm.notfallapp.core.ui.ButtonMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class BluetoothListFragment extends Fragment implements BluetoothLEObserver, ExpandableListView.OnChildClickListener, View.OnClickListener {

    private static final String TAG = "00:00:5E:00:53:01";

    /**
     * Request codes keep the permission result and the enable-prompt result apart;
     * onRequestPermissionsResult and onActivityResult compare against them.
     */
    private static final int REQUEST_PERMISSIONS_BL = 1;
    private static final int REQUEST_ENABLE_BL = 2;

    /**
     * The enable prompt is shown once per screen, so a refusal does not bring it back on resume.
     */
    private boolean enableRequested;

    ExpandableListView listView;
    BluetoothDeviceAdapter adapter;
    BluetoothLEManager bluetoothManager;
    ButtonMain listViewFooterButton;
    ProgressBar listViewFooterProgressBar;

    /**
     * Group titles in display order: index 0 is the paired group and index 1 the discovered group.
     * The same strings are the keys of the rows map the adapter reads.
     */
    List<String> sections;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One manager per fragment instance, created before any view exists; the fragment
        // subscribes so that update refreshes the list.
        bluetoothManager = new BluetoothLEManager(getContext());
        bluetoothManager.addObserver(this);
        sections = new ArrayList<>();
        sections.add(getString(R.string.bluetooth_list_connected_devices));
        sections.add(getString(R.string.bluetooth_list_discovered_devices));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Make layout
        RelativeLayout rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_bluetooth_list, container, false);

        // Get ListView from Layout
        this.listView = rootLayout.findViewById(R.id.fragment_bluetooth_expandable_listview);
        // getAdapter creates the adapter on its first call with an empty rows map, so both groups
        // show no children until a refresh sets rows.
        listView.setAdapter(getAdapter());
        listView.setGroupIndicator(null);
        // Both groups start expanded; indices 0 and 1 exist because onCreate added exactly two
        // titles.
        listView.expandGroup(0);
        listView.expandGroup(1);
        listView.setOnChildClickListener(this);

        // Create Footer
        RelativeLayout footerLayout = (RelativeLayout) inflater.inflate(R.layout.item_bluetooth_list_footer, null);
        this.listViewFooterProgressBar = (ProgressBar) footerLayout.findViewById(R.id.fragment_bluetooth_expandable_listview_footer_progressbar);
        listViewFooterProgressBar.setVisibility(View.GONE);
        this.listViewFooterButton = (ButtonMain) footerLayout.findViewById(R.id.fragment_bluetooth_expandable_listview_footer_button);
        listViewFooterButton.setOnClickListener(this);

        // Align Footer to center
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listViewFooterButton.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // Attach Footer and return Layout
        this.listView.addFooterView(footerLayout);
        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Request BL Enabling if not done yet
        resetDeviceList();
        // Runs after resetDeviceList has emptied the manager's discovered devices, so each resume
        // shows the current paired devices and an empty discovered group until a new scan reports.
        refreshDeviceList();
        // This asks once, on the first resume that finds no adapter or Bluetooth off.
        // onActivityResult handles the outcome.
        if (!enableRequested && (bluetoothManager.hasBluetoothAvailable() == false || bluetoothManager.isBleutoothEnabled() == false)) {
            enableRequested = true;
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stopping here also puts the footer back to its start label and hides the progress bar,
        // so the next resume begins in the idle state.
        if(bluetoothManager.isScanning()){
            stopScanning();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Checks the adapter state again instead of resultCode, so the settings hint appears
        // whenever Bluetooth is still missing or off once the prompt returns, whether the user
        // refused or the request could not run.
        if (requestCode == REQUEST_ENABLE_BL && (bluetoothManager.hasBluetoothAvailable() == false || bluetoothManager.isBleutoothEnabled() == false))
            showMessageWithTitleAndText(getString(R.string.bluetooth_enable_in_settings_title), getString(R.string.bluetooth_enable_in_settings_text));
    }

    public BaseExpandableListAdapter getAdapter() {
        // Lazy creation gives one adapter for the fragment's life; later data changes go through
        // setSections and setRows rather than a new adapter.
        if (adapter == null)
            adapter = new BluetoothDeviceAdapter(getContext(), sections, new HashMap());

        return adapter;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS_BL) {
            // Only the first result, for BLUETOOTH, is checked; an empty grantResults array, as
            // for a cancelled request, ends here with nothing done.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // This call only shows the enable prompt when Bluetooth is off; when it is on,
                // nothing happens and no scan starts.
                checkIfBluetoothEnabledOrStartScanning();
            }
        }
    }

    private boolean hasBluetoothPermissions() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_DENIED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_DENIED;
    }

    private void requestBluetoothPermissions() {
        String[] permission = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};
        getActivity().requestPermissions(permission, REQUEST_PERMISSIONS_BL);
    }

    private void requestEnableBluetooth() {
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BL);
    }

    private void checkIfBluetoothEnabledOrStartScanning() {
        if (bluetoothManager.isBleutoothEnabled() == false) {
            requestEnableBluetooth();
        }
    }

    private void startScanning() {
        // Clearing first makes the discovered group start empty for the new scan, so it fills only
        // with devices this scan reports.
        resetDeviceList();
        bluetoothManager.startScan();

        // The label now offers stopping; onClick still decides from isScanning, not from this
        // text.
        this.listViewFooterButton.setText(getString(R.string.bluetooth_list_scan_stop));
        this.listViewFooterProgressBar.setVisibility(View.VISIBLE);
    }

    private void stopScanning() {
        bluetoothManager.stopScan();

        this.listViewFooterButton.setText(getString(R.string.bluetooth_list_scan_start));
        this.listViewFooterProgressBar.setVisibility(View.GONE);
    }


    /**
     * Builds a new map each time, keyed by the strings in sections, because the adapter finds each
     * group's devices by title. Two equal titles would share one key and show the same list.
     * notifyDataSetChanged then redraws the expanded groups.
     */
    private void refreshDeviceList() {
        Map rows = new HashMap<String, List<BluetoothDevice>>();
        rows.put(sections.get(0), getConnectedDevices());
        rows.put(sections.get(1), getDiscoveredDevices());

        adapter.setSections(sections);
        adapter.setRows(rows);

        adapter.notifyDataSetChanged();
    }

    private void resetDeviceList() {

        // Clears the list the manager returns; the discovered group below is then given a new
        // empty list rather than that list.
        this.bluetoothManager.getDiscoveredDevices().clear();

        Map rows = new HashMap<String, List<BluetoothDevice>>();
        rows.put(sections.get(0), getConnectedDevices());
        rows.put(sections.get(1), new ArrayList());

        adapter.setSections(sections);
        adapter.setRows(rows);

        adapter.notifyDataSetChanged();
    }

    private List<BluetoothDevice> getConnectedDevices() {
        return this.bluetoothManager.getPairedDevices();
    }

    private List<BluetoothDevice> getDiscoveredDevices() {
        Log.d(TAG, "Devices found: " + bluetoothManager.getDiscoveredDevices().size());
        return bluetoothManager.getDiscoveredDevices();
    }

    @Override
    public void update(Observable observable, Object o) {
        refreshDeviceList();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        BluetoothDevice selectedDevice = null;

        // Reads the manager's lists again instead of the adapter's rows. childPosition therefore
        // picks the tapped device only while those lists keep the order they had when the rows
        // were last built. Any group other than 0 is treated as the discovered group.
        if (groupPosition == 0)
            // Connected Devices
            selectedDevice = bluetoothManager.getPairedDevices().get(childPosition);
        else
            // Discovered Devices
            selectedDevice =  bluetoothManager.getDiscoveredDevices().get(childPosition);

        if(selectedDevice != null){
            showDetailFragment(selectedDevice.getAddress());
        }

        // False reports the click as not consumed.
        return false;
    }

    private void showDetailFragment(String address){

        // Starts BluetoothDetailActivity, not a fragment, and passes the device address under the
        // key that BluetoothLEUtil defines.
        Intent detailIntent = new Intent(getActivity(), BluetoothDetailActivity.class);
        detailIntent.putExtra(BluetoothLEUtil.EXTRA_DEVICE_ADRESS, address);
        getActivity().startActivity(detailIntent);
    }

    @Override
    public void onClick(View view) {

        // Only the footer button is handled; clicks from other views fall through unchanged.
        if (view.equals(this.listViewFooterButton)) {

            // The scan state comes from the manager, so a scan stopped elsewhere, for example in
            // onPause, leads to a new start on the next tap.
            if (this.bluetoothManager.isScanning()) {
                stopScanning();
            } else {
                startScanning();
            }
        }
    }

    private void showMessageWithTitleAndText(String title, String message) {

        // Posting to the UI thread lets this run from any thread, since the dialog must be built
        // there; title and message are captured by the inner class.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(getActivity())
                        .setTitle(title)
                        .setMessage(message)
                        // Add the buttons
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // The OK button has no action of its own; tapping it only closes the
                            // dialog.
                            public void onClick(DialogInterface dialog, int which) {
                                // User clicked OK button
                            }
                        })
                        .show();
            }
        });
    }
}
