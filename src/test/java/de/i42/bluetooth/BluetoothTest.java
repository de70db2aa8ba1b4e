/*
 * Robolectric tests drive the Bluetooth list screen, the detail screen and BluetoothLEAlarmService
 * entirely through shadows of the adapter, the devices, their GATT connections and the
 * ActivityManager. Each test starts from the state set by bluetoothOn(), builds the screens with
 * Robolectric controllers and steps their lifecycle by hand. The helpers fake what the radio would
 * report: scan() hands results to every registered scan callback, and connect() gives each opened
 * GATT an alarm and a battery service before reporting it connected. The main looper is idled
 * after such callbacks so that work the screens posted runs before anything is asserted.
 */
package de.i42.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import de.i42.bluetooth.activity.BluetoothActivity;
import de.i42.bluetooth.activity.BluetoothDetailActivity;
import de.i42.bluetooth.service.BluetoothLEAlarmService;
import de.i42.bluetooth.util.BluetoothLEUtil;
import de.i42.mdm.notfallapp.AppTestCase;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.core.util.Preferences;

/**
 * The Bluetooth alarm button: the device list with its scan, the detail screen over a GATT
 * connection and the alarm service that turns a press of the button into an alarm.
 */
public class BluetoothTest extends AppTestCase {

    /**
     * Address of the device the detail screen is opened for; openDetail puts it in
     * EXTRA_DEVICE_ADRESS, and the started service intent must carry it back.
     */
    private static final String ADDRESS = "00:11:22:33:44:01";

    /**
     * The default adapter, reset through its shadow by each test; device() takes its devices from
     * here.
     */
    private BluetoothAdapter adapter;

    /**
     * Runs before each test: Bluetooth is on and the LE feature is reported, so a screen starts
     * without an enable request unless a test switches the adapter off again.
     */
    @Before
    public void bluetoothOn() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @Test
    public void bluetoothOffAsksToEnableItAndOnRefusalTellsWhere() {
        // Switched off before the screen is built, so its setup finds Bluetooth off and starts the
        // ACTION_REQUEST_ENABLE request checked below.
        shadowOf(adapter).setEnabled(false);
        ActivityController<BluetoothActivity> screen = Robolectric.buildActivity(BluetoothActivity.class).setup();
        Activity list = screen.get();
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

        // The refusal is delivered between pause and resume, as a real activity receives a result,
        // and the idle runs anything the screen posted before the dialog is read.
        screen.pause();
        shadowOf(list).receiveResult(request, Activity.RESULT_CANCELED, null);
        screen.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bluetooth ist ausgeschaltet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // No second enable request follows the refusal.
        assertNull(shadowOf(list).getNextStartedActivityForResult());
    }

    @Test
    public void detailAsksOnceToEnableBluetoothAndOnRefusalTellsWhere() {
        // With RESULT_CANCELED the helper leaves the adapter off.
        ActivityController<BluetoothDetailActivity> screen = answerEnablePrompt(Activity.RESULT_CANCELED);
        assertEquals("Bluetooth ist ausgeschaltet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(screen.get()).getNextStartedActivityForResult());
    }

    @Test
    public void detailConnectsOnceWhenTheEnablePromptIsAccepted() {
        BluetoothDevice button = device(ADDRESS, "Alarmknopf");
        ActivityController<BluetoothDetailActivity> screen = answerEnablePrompt(Activity.RESULT_OK);
        // The shadow records one GATT per connection the app opens, so exactly one proves that
        // accepting the prompt connected once and not twice.
        assertEquals(1, shadowOf(button).getBluetoothGatts().size());
        screen.pause().stop().destroy();
    }

    @Test
    public void scanListsNamedDevicesOnceAndATapOpensTheDetail() {
        // This device is reported as already GATT-connected, so it belongs in group 0; scanning it
        // again at the end must not add it to group 1.
        BluetoothDevice connected = device("00:11:22:33:44:09", "Verbundener Knopf");
        shadowOf((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE))
                .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, connected);
        Activity list = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
        // Bluetooth is on from bluetoothOn(), so setup starts no enable request.
        assertNull(shadowOf(list).getNextStartedActivity());
        ExpandableListView listView = list.findViewById(R.id.fragment_bluetooth_expandable_listview);
        // The scan button and progress bar sit in the list footer, the last row of the flat
        // adapter.
        View footer = footer(listView);
        TextView scanButton = footer.findViewById(R.id.fragment_bluetooth_expandable_listview_footer_button);
        View progress = footer.findViewById(R.id.fragment_bluetooth_expandable_listview_footer_progressbar);
        assertEquals("Suche starten", scanButton.getText().toString());
        assertEquals(View.GONE, progress.getVisibility());

        // Starting the scan registers the scan callbacks that scan() feeds.
        scanButton.performClick();
        assertEquals("Suche beenden", scanButton.getText().toString());
        assertEquals(View.VISIBLE, progress.getVisibility());
        BluetoothDevice button = device(ADDRESS, "Alarmknopf");
        // Five results: the button twice, an unnamed device, the connected device and a second
        // named one. Group 1 must end up as Alarmknopf, Schlüsselfinder, so the repeat, the null
        // name and the connected device are all left out.
        scan(button);
        scan(device("00:11:22:33:44:02", null));
        scan(button);
        scan(connected);
        scan(device("00:11:22:33:44:03", "Schlüsselfinder"));
        assertEquals(Arrays.asList("Verbundener Knopf"), names(listView, 0));
        assertEquals(Arrays.asList("Alarmknopf", "Schlüsselfinder"), names(listView, 1));

        // Group 1, child 0 is Alarmknopf; the flat position counts group rows and expanded
        // children, and tapping it must open the detail for ADDRESS.
        int position = listView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, listView.getAdapter().getItemId(position));
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(BluetoothDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ADDRESS, detail.getStringExtra(BluetoothLEUtil.EXTRA_DEVICE_ADRESS));

        scanButton.performClick();
        assertEquals("Suche starten", scanButton.getText().toString());
        assertEquals(View.GONE, progress.getVisibility());
        // Stopping the scan leaves no callback registered with the scanner.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void detailShowsTheConnectedDeviceAndTheButtonStopsAndStartsTheAlarmService() {
        BluetoothDevice button = device(ADDRESS, "Alarmknopf");
        // The detail screen asks the system for the running services; reported running, the first
        // tap of its button stops the service.
        alarmServiceRunning(true);
        ActivityController<BluetoothDetailActivity> screen = openDetail();
        Activity detail = screen.get();
        // The screen's connection is index 0 of the device's GATTs; connect() gives it RSSI -58
        // and battery 87, shown as "-58 dBm" and "87 %", and the read bytes prove the battery was
        // read over GATT.
        BluetoothGattCharacteristic alarm = connect(button);
        BluetoothGatt gatt = shadowOf(button).getBluetoothGatts().get(0);
        assertEquals("Alarmknopf", text(detail, R.id.fragment_bluetooth_detail_name));
        assertEquals("-58 dBm", text(detail, R.id.fragment_bluetooth_detail_rssi));
        assertEquals("87 %", text(detail, R.id.fragment_bluetooth_detail_battery));
        assertTrue(Arrays.equals(new byte[]{87}, shadowOf(gatt).getLatestReadBytes()));
        assertEquals("Alarmknopf verbunden", text(detail, R.id.fragment_bluetooth_detail_alarm_button));

        // Stopping also writes DISABLE_NOTIFICATION_VALUE to the alarm config descriptor and flips
        // the labels to the disconnected state.
        detail.findViewById(R.id.fragment_bluetooth_detail_button).performClick();
        assertEquals(BluetoothLEAlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(Arrays.equals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE,
                alarm.getDescriptor(BluetoothLEUtil.ALARM_CONFIG_DESCRIPTOR_UUID).getValue()));
        assertEquals("Verbinden", text(detail, R.id.fragment_bluetooth_detail_button));
        assertEquals("Alarmknopf nicht verbunden", text(detail, R.id.fragment_bluetooth_detail_alarm_button));

        // Now reported not running, so the same tap starts the service, passing the device
        // address.
        alarmServiceRunning(false);
        detail.findViewById(R.id.fragment_bluetooth_detail_button).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BluetoothLEAlarmService.class.getName(), start.getComponent().getClassName());
        assertEquals(ADDRESS, start.getStringExtra(BluetoothLEUtil.EXTRA_DEVICE_ADRESS));
        assertEquals("Trennen", text(detail, R.id.fragment_bluetooth_detail_button));
        assertEquals("Alarmknopf verbunden", text(detail, R.id.fragment_bluetooth_detail_alarm_button));
        // Leaving the screen ends its alert receivers (they live in the process-wide LocalBroadcastManager).
        screen.pause().stop().destroy();
        // Destroying the screen closes the GATT it opened.
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void alarmNotificationPingsOnlyWhenPingOnAlertIsOnAndAlwaysAlerts() throws Exception {
        // The AppTestCase helper activates the app before the alarm is raised and the backend
        // checked.
        activate("bluetooth-test");
        BluetoothDevice button = device(ADDRESS, "Alarmknopf");
        ActivityController<BluetoothDetailActivity> detail = openDetail();
        // No running service is reported here, so this tap starts the service; Robolectric only
        // records the start.
        detail.get().findViewById(R.id.fragment_bluetooth_detail_button).performClick();
        // The recorded intent is run by hand: create, then onStartCommand with start id 1.
        ServiceController<BluetoothLEAlarmService> service = Robolectric.buildService(BluetoothLEAlarmService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // connect() covers every GATT opened so far: the screen's (index 0) and the service's
        // (index 1, opened second). The descriptor is shared, so its value shows the service
        // enabled notifications.
        BluetoothGattCharacteristic alarm = connect(button);
        BluetoothGatt serviceGatt = shadowOf(button).getBluetoothGatts().get(1);
        assertTrue(Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                alarm.getDescriptor(BluetoothLEUtil.ALARM_CONFIG_DESCRIPTOR_UUID).getValue()));

        // While the detail screen is shown, a press only alerts: the screen shows its toast.
        shadowOf(serviceGatt).getGattCallback().onCharacteristicChanged(serviceGatt, alarm);
        // Idling runs the posted toast before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        // The emergency id preference still holds its default, so no alarm was raised while the
        // screen was shown.
        assertEquals("0", Preferences.get(GlobalConfig.getInstance(app).getPrefEmergencyId(), "0", app));

        // Once it is left, a press sends an alarm ping with emergency id 2.
        detail.pause();
        // The press is delivered on the service's connection, the way the device would notify.
        shadowOf(serviceGatt).getGattCallback().onCharacteristicChanged(serviceGatt, alarm);
        // The ping is sent off the test thread, so the test polls until the stub backend has one.
        waitFor(() -> backend.getPings().size() == 1);
        JsonObject ring = backend.getPings().get(0).getAsJsonObject("ring");
        assertEquals(2, ring.get("emergency").getAsInt());
        // No further toast: the press after leaving the screen raises the ping only.
        assertEquals(1, ShadowToast.shownToastCount());

        // Started again, the service closes its first connection; stopped, its last one.
        service.startCommand(0, 2);
        // Starting again closes the service's first connection (index 1) and opens a third (index
        // 2).
        assertTrue(shadowOf(serviceGatt).isClosed());
        service.destroy();
        // Destroying the service closes that third connection.
        assertTrue(shadowOf(shadowOf(button).getBluetoothGatts().get(2)).isClosed());
    }

    /**
     * Returns the adapter's device for this address with the given name; null leaves it unnamed.
     */
    private BluetoothDevice device(String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    private void scan(BluetoothDevice device) {
        // RSSI -60, no scan record, timestamp 0.
        ScanResult result = new ScanResult(device, null, -60, 0L);
        // Iterating over a copy means a callback that stops or restarts the scan while results are
        // delivered cannot disturb this loop.
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The device offers the alarm and battery services and connects; returns its alarm characteristic. */
    private static BluetoothGattCharacteristic connect(BluetoothDevice device) {
        // The alarm characteristic only notifies; its config descriptor is where the tests read
        // the enable and disable values written by the app.
        BluetoothGattService alarmService = new BluetoothGattService(BluetoothLEUtil.ALARM_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic alarm = new BluetoothGattCharacteristic(BluetoothLEUtil.ALARM_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        alarm.addDescriptor(new BluetoothGattDescriptor(BluetoothLEUtil.ALARM_CONFIG_DESCRIPTOR_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        alarmService.addCharacteristic(alarm);
        BluetoothGattService batteryService = new BluetoothGattService(BluetoothLEUtil.BATTERY_LEVEL_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic battery = new BluetoothGattCharacteristic(BluetoothLEUtil.BATTERY_LEVEL_CHARACHTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        // 87 is the battery level the detail screen must show as "87 %".
        battery.setValue(new byte[]{87});
        batteryService.addCharacteristic(battery);
        // Only the GATTs opened before this call get the services and RSSI; a connection opened
        // later would find none.
        for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
            shadowOf(gatt).addDiscoverableService(alarmService);
            shadowOf(gatt).addDiscoverableService(batteryService);
            shadowOf(gatt).setRssi(-58);
        }
        // The connection change reaches every GATT callback of the device, and the idle runs the
        // service discovery and reads the screens post.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        return alarm;
    }

    /** Opens the detail with Bluetooth off and answers its prompt; accepting switches Bluetooth on. */
    private ActivityController<BluetoothDetailActivity> answerEnablePrompt(int result) {
        // The adapter is off while the screen is built, so it starts the enable request that is
        // answered here.
        shadowOf(adapter).setEnabled(false);
        ActivityController<BluetoothDetailActivity> screen = openDetail();
        Intent request = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        screen.pause();
        // The adapter is set to match the answer before the result arrives: RESULT_OK switches it
        // on, as accepting the real prompt would.
        shadowOf(adapter).setEnabled(result == Activity.RESULT_OK);
        shadowOf(screen.get()).receiveResult(request, result, null);
        screen.resume();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private ActivityController<BluetoothDetailActivity> openDetail() {
        // setup() runs create, start and resume with ADDRESS as the device extra.
        return Robolectric.buildActivity(BluetoothDetailActivity.class,
                new Intent(app, BluetoothDetailActivity.class).putExtra(BluetoothLEUtil.EXTRA_DEVICE_ADRESS, ADDRESS)).setup();
    }

    /** What the system reports as this app's running services. */
    private void alarmServiceRunning(boolean running) {
        // The entry names BluetoothLEAlarmService as a component of this app; false reports no
        // services at all.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, BluetoothLEAlarmService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : Collections.emptyList());
    }


    private static View footer(ExpandableListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // The footer comes after every group and child row, so it is the last position of the flat
        // adapter.
        return adapter.getView(adapter.getCount() - 1, null, listView);
    }

    private static List<String> names(ExpandableListView listView, int group) {
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        // Each child view is built fresh with no convert view, and its device-name text is read.
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            names.add(((TextView) adapter.getChildView(group, i, false, null, listView)
                    .findViewById(R.id.item_bluetooth_list_disconnected_cell_device_name)).getText().toString());
        }
        return names;
    }

    private static String text(Activity activity, int id) {
        // Buttons are TextViews as well, so this reads button labels too.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
