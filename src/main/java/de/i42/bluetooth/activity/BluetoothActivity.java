/*
 * Shows the Bluetooth screen by placing its layout inside the shared modal image activity base.
 */
package de.i42.bluetooth.activity;

import android.os.Bundle;

import de.i42.bluetooth.R;
import de.i42.mdm.notfallapp.core.activity.BaseModalImageActivity;

public class BluetoothActivity extends BaseModalImageActivity{

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bluetooth);
  }
}
