/*
 * Reports whether the device's active network is connected, using the system connectivity service.
 */
package de.i42.mdm.notfallapp.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityHelper {

    /**
     * @return true when the active network is connected
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
