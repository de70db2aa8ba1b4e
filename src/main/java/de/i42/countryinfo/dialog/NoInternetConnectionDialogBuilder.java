/*
 * Builds the alert shown when the device is offline, with a title and message from string
 * resources and one OK button whose click goes to the caller's listener; show builds the dialog
 * and displays it at once.
 */
package de.i42.countryinfo.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import de.i42.countryinfo.R;

public class NoInternetConnectionDialogBuilder {
    public static final AlertDialog create(Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_no_internet_connectin_title);
        builder.setMessage(R.string.dialog_no_internet_connectin_message);
        builder.setPositiveButton("OK", listener);
        return builder.create();
    }

    public static final void show(Context context, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = create(context, listener);
        dialog.show();
    }
}
