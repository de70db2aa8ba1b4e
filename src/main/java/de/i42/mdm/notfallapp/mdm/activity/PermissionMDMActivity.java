/*
 * Changes the shared permission screen to cover only location and camera/storage, hiding the row
 * with id switchViewMicro. In checkPermissionsOnResume it marks each granted switch as checked and
 * locks it. When both groups are granted, it shows the start button with a slide animation.
 */
package de.i42.mdm.notfallapp.mdm.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import de.i42.mdm.notfallapp.mdm.R;
import de.i42.mdm.notfallapp.onboarding.activity.PermissionActivity;

public class PermissionMDMActivity extends PermissionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hidden with GONE, so the row takes no space; only location and camera/storage are
        // checked below.
        RelativeLayout layout = findViewById(R.id.switchViewMicro);
        layout.setVisibility(View.GONE);
    }

    @Override
    protected void checkPermissionsOnResume() {

        Boolean allPermitted = true;

        if (checkCallingOrSelfPermission(permissionLocationString) == PackageManager.PERMISSION_GRANTED) {
            locationSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.checked));
            locationSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.checked_background));
            locationSwitch.setChecked(true);
            // Made unclickable so a granted switch can't be toggled back off.
            locationSwitch.setClickable(false);
        } else {
            allPermitted = false;
        }

        // The camera switch counts as granted only when both camera and external storage
        // permissions are granted.
        if (checkCallingOrSelfPermission(permissionCameraString) == PackageManager.PERMISSION_GRANTED &&
                checkCallingOrSelfPermission(permissionExternalStorage) == PackageManager.PERMISSION_GRANTED) {

            cameraSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.checked));
            cameraSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.checked_background));
            cameraSwitch.setChecked(true);
            cameraSwitch.setClickable(false);
        } else {
            allPermitted = false;
        }

        // The button is only ever shown here, never hidden. Until both groups pass it keeps
        // whatever visibility it already has.
        if (allPermitted) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_left_right);
            Button startMainActivityButton = findViewById(R.id.permissionButton);
            startMainActivityButton.setVisibility(View.VISIBLE);
            startMainActivityButton.setAnimation(animation);
        }
    }
}
