package de.i42.mdm.notfallapp.core.util;

import android.content.Context;

public class DisplayHelper {

    /**
     * @return the display density, e.g. 2.0 for xhdpi
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
