package de.i42.bluetooth.util;

import android.content.Context;

import de.i42.mdm.notfallapp.core.util.Preferences;

import java.util.UUID;

public class BluetoothLEUtil {

    /**
     * "Alarm Service" to be discovered from devices
     */
    public static final UUID ALARM_SERVICE_UUID = convertFromInteger(0xFFE0);
    /**
     * "Alarm Characteristic" to be discovered from devices
     */
    public static final UUID ALARM_CHARACTERISTIC_UUID = convertFromInteger(0xFFE1);

    public static final UUID ALARM_CONFIG_DESCRIPTOR_UUID = convertFromInteger(0x2902);

    public static final UUID ALARM_KEEPER_SERVICE_UUID = convertFromInteger(0xFEF5);

    /**
     * Uuid of Battery Level Service
     */
    public final static UUID BATTERY_LEVEL_SERVICE_UUID = convertFromInteger(0x180F);

    /**
     * Click on Alert Button
     */
    public static final String FILTER_ALARM_SERVICE_ON_ALERT = "filter_alarm_service_on_alert";

    /**
     * Bluetooth Alarm Notification changed
     */
    public static final String FILTER_ALARM_NOTIFICATION_CHANGED = "filter_alarm_notfication_changed";

    /**
     * Device address, that triggered alarm service
     */
    public static final String EXTRA_DEVICE_ADRESS = "extra_device_adress";

    /**
     * Ping on Alert enabled
     */
    public static final String EXTRA_ALARM_SERVICE_PING_ON_ALERT = "extra_ping_on_alert";

    public final static UUID BATTERY_LEVEL_CHARACHTERISTIC_UUID = convertFromInteger(0x2A19);

    /**
     * Ping on alert is stored as the string "1" or "0", not a boolean. Readers must compare
     * against these constants.
     */
    public static final String ENABLE_PING_ON_ALERT = "1";
    public static final String DISABLE_PING_ON_ALERT = "0";

    /**
     * Stored under EXTRA_ALARM_SERVICE_PING_ON_ALERT, the same key used as an extra name.
     */
    public static void enablePingOnAlert(Context context) {
        Preferences.set(BluetoothLEUtil.EXTRA_ALARM_SERVICE_PING_ON_ALERT, ENABLE_PING_ON_ALERT, context);
    }

    public static void disablePingOnAlert(Context context) {
        Preferences.set(BluetoothLEUtil.EXTRA_ALARM_SERVICE_PING_ON_ALERT, DISABLE_PING_ON_ALERT, context);
    }

    /**
     * Convert a 16-bit bluetooth assigned number into a full uuid based on the bluetooth base uuid
     *
     * @param id assigned number
     * @return converted uuid
     */
    public static UUID convertFromInteger(int id) {
        // MSB and LSB are the Bluetooth base UUID 00000000-0000-1000-8000-00805F9B34FB.
        long MSB = 0x0000000000001000L;
        long LSB = 0x800000805F9B34FBL;
        long value = id & 0xFFFFFFFF;
        // The id lands in the top 32 bits of the high half. For example, 0x180F gives
        // 0000180f-0000-1000-8000-00805f9b34fb.
        return new UUID(MSB | (value << 32), LSB);
    }
}
