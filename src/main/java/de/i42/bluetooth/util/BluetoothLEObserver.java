package de.i42.bluetooth.util;

import java.util.Observer;

/**
 * Interface for observers of an {@link BluetoothLEObservable}
 *
 */
public interface BluetoothLEObserver extends Observer{

}
