/*
 * Lets web pages shown through this client use device resources by granting each web permission
 * request all the resources it lists.
 */
package de.i42.mdm.notfallapp.emergency.web;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

public class WebChromeClientEx extends WebChromeClient {

    Activity activity;

    public WebChromeClientEx(Activity activity) {
        this.activity = activity;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onPermissionRequest(final PermissionRequest request) {

        // The grant is not made inside the callback; it is posted to the activity's UI thread and
        // runs there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                request.grant(request.getResources());
            }
        });
    }
}
