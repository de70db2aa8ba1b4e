/*
 * Callback that receives each device location the map fragment reports.
 */
package de.i42.mdm.notfallapp.map.util;

import android.location.Location;

public interface OnMapPositionChangeListener {
    void onPositionChanged(Location location);
}
