/*
 * Lazily built, process-wide MDM configuration on top of GlobalConfig: the first getInstance call
 * creates it from its Context, and later calls return that object and ignore their Context.
 */
package de.i42.mdm.notfallapp.mdm.util;

import android.content.Context;

import de.i42.mdm.notfallapp.core.util.GlobalConfig;

/**
 * Die {@code MDMConfig}-Klasse enthält Konfigurationen für das MDM-Modul.
 */
public class MDMConfig extends GlobalConfig {

    private static MDMConfig ourInstance;

    public static MDMConfig getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new MDMConfig(context);
        }
        return ourInstance;
    }

    private MDMConfig(Context context) {
        super(context);
    }
}
