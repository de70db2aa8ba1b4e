/*
 * Lets the user grant three permission groups through switches: location, camera with external
 * storage, and record audio with modify audio settings. Each switch listener requests a group that
 * is still missing. On every resume, checkPermissionsOnResume reads the granted state again and
 * locks each granted switch on. Once all three groups are held, it reveals the start button.
 * onRequestPermissionsResult offers a dialog leading to the app's system settings page when a
 * denied permission can no longer be requested. startApp posts a StartAppEvent on the default
 * EventBus and closes the activity.
 */
package de.i42.mdm.notfallapp.onboarding.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;

import de.i42.mdm.notfallapp.core.activity.BaseModalImageActivity;
import de.i42.mdm.notfallapp.core.util.Navigation;
import de.i42.mdm.notfallapp.onboarding.R;
import de.i42.mdm.notfallapp.onboarding.event.StartAppEvent;

import org.greenrobot.eventbus.EventBus;

public class PermissionActivity extends BaseModalImageActivity {

    /**
     * Points to this activity itself; it is assigned in onCreate before any listener or check can
     * use it.
     */
    Context context;

    /**
     * Each request gets its own code, but onRequestPermissionsResult never reads requestCode, so
     * all three results are handled the same way.
     */
    private final int REQUEST_PERMISSION_LOCATION = 1;
    private final int REQUEST_PERMISSION_CAMERA = 2;
    private final int REQUEST_PERMISSION_AUDIO = 3;

    /**
     * These stay empty until onCreate fills them with Manifest permission names; listeners and
     * checks only run after that.
     */
    protected String permissionLocationString = "";
    protected String permissionCameraString = "";
    protected String permissionExternalStorage = "";
    protected String permissionAudioString = "";
    protected String permissionModifyAudioSettingsString = "";

    protected SwitchCompat locationSwitch;
    protected SwitchCompat cameraSwitch;
    protected SwitchCompat microSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        context = this;

        this.permissionLocationString = Manifest.permission.ACCESS_FINE_LOCATION;
        this.permissionCameraString = Manifest.permission.CAMERA;
        this.permissionExternalStorage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        this.permissionAudioString = Manifest.permission.RECORD_AUDIO;
        this.permissionModifyAudioSettingsString = Manifest.permission.MODIFY_AUDIO_SETTINGS;

        locationSwitch = (SwitchCompat) findViewById(R.id.switchLocation);
        cameraSwitch = (SwitchCompat) findViewById(R.id.switchCamera);
        microSwitch = (SwitchCompat) findViewById(R.id.switchMicro);

        // While a permission is missing, turning a switch on forces it back off and makes the
        // system request; the forced reset calls back with isChecked false and requests nothing.
        // The switch only turns on in checkPermissionsOnResume once the grant is seen.
        cameraSwitch.setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The camera group needs both camera and external storage; if either is
                    // missing, both are requested together in one system dialog.
                    if (isChecked && (context.checkCallingOrSelfPermission(permissionCameraString) != PackageManager.PERMISSION_GRANTED ||
                        context.checkCallingOrSelfPermission(permissionExternalStorage) != PackageManager.PERMISSION_GRANTED)) {
                        cameraSwitch.setChecked(false);
                        String[] permissionList = new String[]{permissionCameraString,permissionExternalStorage};
                        ActivityCompat.requestPermissions(PermissionActivity.this, permissionList,REQUEST_PERMISSION_CAMERA);
                    }
                }
            }
        );

        locationSwitch.setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked && context.checkCallingOrSelfPermission(permissionLocationString) != PackageManager.PERMISSION_GRANTED) {
                        locationSwitch.setChecked(false);
                        ActivityCompat.requestPermissions(PermissionActivity.this, new String[]{permissionLocationString}, REQUEST_PERMISSION_LOCATION);
                    }
                }
        });

        microSwitch.setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked && context.checkCallingOrSelfPermission(permissionAudioString) != PackageManager.PERMISSION_GRANTED) {
                        microSwitch.setChecked(false);
                        // Record audio and modify audio settings are requested together under
                        // REQUEST_PERMISSION_AUDIO.
                        String[] permissionList = new String[]{permissionAudioString,permissionModifyAudioSettingsString};
                        ActivityCompat.requestPermissions(PermissionActivity.this, permissionList, REQUEST_PERMISSION_AUDIO);
                    }
                }
        });

        hideCloseButton();
        // When Navigation.hasSoftNavigation reports no on-screen navigation bar, the container's
        // padding is cleared on all four sides.
        if (!Navigation.hasSoftNavigation(getResources())) {
            findViewById(R.id.default_onboarding_permission_container).setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running the check on every resume picks up grants made in the system dialog or on the
        // settings page, once the user comes back to this screen.
        checkPermissionsOnResume();
    }

    protected void checkPermissionsOnResume() {
        // Starts true; any group that is not fully granted sets it to false, so a single missing
        // permission keeps the start button hidden.
        Boolean permissionsAllowed = true;

        if (context.checkCallingOrSelfPermission(permissionLocationString) == PackageManager.PERMISSION_GRANTED) {
            locationSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.checked));
            locationSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.checked_background));
            // This fires the switch listener with isChecked true, but the permission is already
            // granted there, so the listener does nothing.
            locationSwitch.setChecked(true);
            // Making the switch non-clickable stops the user from turning a granted group back
            // off.
            locationSwitch.setClickable(false);
        } else {
            permissionsAllowed = false;
        }

        // Both permissions must be granted for the camera group; for example, camera granted but
        // storage denied leaves the switch unlocked and permissionsAllowed false.
        if (context.checkCallingOrSelfPermission(permissionCameraString) == PackageManager.PERMISSION_GRANTED &&
            context.checkCallingOrSelfPermission(permissionExternalStorage) == PackageManager.PERMISSION_GRANTED) {
            cameraSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.checked));
            cameraSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.checked_background));
            cameraSwitch.setChecked(true);
            cameraSwitch.setClickable(false);
        } else {
            permissionsAllowed = false;
        }

        if (context.checkCallingOrSelfPermission(permissionAudioString) == PackageManager.PERMISSION_GRANTED &&
            context.checkCallingOrSelfPermission(permissionModifyAudioSettingsString) == PackageManager.PERMISSION_GRANTED){
            microSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.checked));
            microSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.checked_background));
            microSwitch.setChecked(true);
            microSwitch.setClickable(false);
        } else {
            permissionsAllowed = false;
        }

        // The start button is made visible only here, and only when all three groups pass.
        if (permissionsAllowed) {
            Animation animation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.slide_left_right);
            Button buttonStart = (Button) findViewById(R.id.permissionButton);
            buttonStart.setVisibility(View.VISIBLE);
            buttonStart.setAnimation(animation);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Android delivers an empty permissions array when the request is interrupted; such a
        // result is ignored.
        if (permissions.length == 0) return;

        // Starts true, so an empty grantResults array counts as granted and shows no dialog.
        boolean permissionGranted = true;

        if (grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                    break;
                }
            }
        }

        if (!permissionGranted) {
            boolean showFromPhoneSettings = false;
            // After a denial, a permission that is still not granted and for which no rationale
            // may be shown can no longer be requested from the app. For example, storage denied
            // with "don't ask again" sets the flag even if camera was granted.
            for (String permission : permissions) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, permission) && ActivityCompat.checkSelfPermission(PermissionActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                    showFromPhoneSettings = true;
                }
            }

            // If every denied permission may still be asked for again, nothing is shown; the
            // switch stays off and the user can toggle it again.
            if (showFromPhoneSettings) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.permission_header))
                        .setMessage(getResources().getString(R.string.permission_required_text))
                        .setPositiveButton(getResources().getString(R.string.permission_setting), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Opens this package's details page in system settings; on return,
                                // onResume runs the permission check again.
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                // Cancel only dismisses the dialog. setCancelable(false) means back or an outside
                // tap cannot dismiss it, so one of the two buttons must be chosen.
                builder
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }
        }
    }

    /**
     * Sendet ein StartAppEvent und schliesst die Activity;
     * der Button wird erst nach erteilten Berechtigungen angezeigt
     *
     * @param view Aufloesbare View (z.B. Button)
     */
    public void startApp(View view) {
        EventBus.getDefault().post(new StartAppEvent());
        finish();
    }
}
