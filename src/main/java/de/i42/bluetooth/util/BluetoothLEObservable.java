/*
 * Observable base for the BLE manager that makes setChanged public and synchronized.
 */
package de.i42.bluetooth.util;

import java.util.Observable;

public abstract class BluetoothLEObservable extends Observable {

    public BluetoothLEObservable() {
        super();
    }

    @Override
    public synchronized void setChanged() {
        super.setChanged();
    }

}
