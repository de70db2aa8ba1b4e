package de.i42.mdm.notfallapp.core.util;

import android.app.Activity;
import android.app.AlertDialog;

import de.i42.mdm.notfallapp.core.R;

public class DialogHelper {

    /**
     * Shows an alert with the title, the message and an OK button that only dismisses it. The
     * dialog is built on the UI thread, so it may be called from any thread.
     */
    public static void showAlertWithTitleAndMessage(final String title, final String message, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
                alertDialog.setPositiveButton(activity.getString(R.string.ok), null);
                alertDialog.show();
            }
        });
    }
}
