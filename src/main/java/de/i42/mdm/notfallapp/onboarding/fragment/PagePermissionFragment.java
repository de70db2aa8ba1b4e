/*
 * Shows one switch each for location, camera with external storage, and microphone with audio
 * settings, and requests the matching runtime permissions when the user turns on a switch whose
 * permissions are missing. onResume re-reads the grant state, locks each fully granted switch in a
 * checked style, and only once all six permissions are granted reveals the start button, whose
 * click posts a StartAppEvent and finishes the activity. onRequestPermissionsResult changes no
 * switch itself; on a denial the system will no longer ask about, it offers a dialog that opens
 * this app's settings page, and returning from there runs onResume again.
 */
package de.i42.mdm.notfallapp.onboarding.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.onboarding.R;
import de.i42.mdm.notfallapp.onboarding.event.StartAppEvent;

import org.greenrobot.eventbus.EventBus;

public class PagePermissionFragment extends Fragment {
    SwitchCompat locationSwitch;
    SwitchCompat microSwitch;
    SwitchCompat cameraSwitch;
    RelativeLayout rootView;
    /**
     * Host activity captured in onCreateView; the switch listeners and checkPermissionsOnResume
     * use it for every permission check.
     */
    Context context;

    /**
     * Request codes passed to requestPermissions and read back in onRequestPermissionsResult; the
     * audio code has no case there, so its grant is not logged.
     */
    private final int REQUEST_PERMISSION_LOCATION = 1;
    private final int REQUEST_PERMISSION_CAMERA = 2;
    private final int REQUEST_PERMISSION_AUDIO = 3;

    /**
     * Filled with Manifest permission names in onCreateView, which the fragment lifecycle runs
     * before onResume, so the checks in checkPermissionsOnResume see the real names.
     */
    String permissionFineLocationString = "";
    String permissionCoarseLocation = "";
    String permissionCameraString = "";
    String permissionExternalStorage = "";
    String permissionMicroString = "";
    String permissionModifyAudioSettings = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_page_permission, container, false);
        context = getActivity();
        permissionFineLocationString = Manifest.permission.ACCESS_FINE_LOCATION;
        permissionCoarseLocation = Manifest.permission.ACCESS_COARSE_LOCATION;
        permissionCameraString = Manifest.permission.CAMERA;
        permissionExternalStorage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        permissionMicroString = Manifest.permission.RECORD_AUDIO;
        permissionModifyAudioSettings = Manifest.permission.MODIFY_AUDIO_SETTINGS;

        //Create listeners for all switches
        locationSwitch = (SwitchCompat) rootView.findViewById(R.id.switchLocation);
        cameraSwitch = (SwitchCompat) rootView.findViewById(R.id.switchCamera);
        microSwitch = (SwitchCompat) rootView.findViewById(R.id.switchMicro);

        //Camera switch
        cameraSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // While either permission is missing, turning the switch on resets it and requests
                // both; the reset calls back with b false and requests nothing. The switch is shown
                // as on only by checkPermissionsOnResume once both are granted.
                if (b && (context.checkCallingOrSelfPermission(permissionCameraString) != PackageManager.PERMISSION_GRANTED ||
                        context.checkCallingOrSelfPermission(permissionExternalStorage) != PackageManager.PERMISSION_GRANTED)) {
                    //Mute the switch and request permission
                    cameraSwitch.setChecked(false);
                    String[] permissionsList = new String[]{permissionCameraString, permissionExternalStorage};
                    requestPermissions(
                            permissionsList,
                            REQUEST_PERMISSION_CAMERA);
                }
            }
        });

        //Location switch
        locationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.e(GlobalConfig.getInstance(context).getTag(), "onCheckedChanged");
                // Same reset-and-request pattern as the camera switch, covering fine and coarse
                // location together.
                if (b && (context.checkCallingOrSelfPermission(permissionFineLocationString) != PackageManager.PERMISSION_GRANTED ||
                        context.checkCallingOrSelfPermission(permissionCoarseLocation) != PackageManager.PERMISSION_GRANTED)) {
                    //Mute the switch and request permission
                    locationSwitch.setChecked(false);
                    requestPermissions(
                            new String[]{permissionFineLocationString, permissionCoarseLocation},
                            REQUEST_PERMISSION_LOCATION);
                }
            }
        });

        //Micro switch
        microSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only RECORD_AUDIO decides whether to request; the request asks for it together
                // with MODIFY_AUDIO_SETTINGS, and checkPermissionsOnResume locks this switch only
                // when both are granted.
                if (b && context.checkCallingOrSelfPermission(permissionMicroString) != PackageManager.PERMISSION_GRANTED) {
                    //Mute the switch and request permission
                    microSwitch.setChecked(false);
                    requestPermissions(
                            new String[]{permissionMicroString, permissionModifyAudioSettings},
                            REQUEST_PERMISSION_AUDIO);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkPermissionsOnResume();
    }

    /**
     * Runs on every resume, so grants made in the permission dialog or in system settings show up
     * when the user returns. Setting a switch checked fires its listener with b true, but its
     * permissions are then granted, so no request follows. Example: location and camera granted,
     * microphone not; those two switches are locked, allPermissionsGranted ends false and the
     * start button stays hidden.
     */
    protected void checkPermissionsOnResume() {
        Boolean allPermissionsGranted = true;

        //Update switches and start button if necessary
        if (context.checkCallingOrSelfPermission(permissionFineLocationString) == PackageManager.PERMISSION_GRANTED &&
                context.checkCallingOrSelfPermission(permissionCoarseLocation) == PackageManager.PERMISSION_GRANTED) {

            //Update location switch and lock it
            locationSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.checked));
            locationSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.checked_background));
            locationSwitch.setChecked(true);
            // Making the switch unclickable keeps a granted group from being toggled off again on
            // this page.
            locationSwitch.setClickable(false);
        } else {
            allPermissionsGranted = false;
        }

        if (context.checkCallingOrSelfPermission(permissionCameraString) == PackageManager.PERMISSION_GRANTED &&
                context.checkCallingOrSelfPermission(permissionExternalStorage) == PackageManager.PERMISSION_GRANTED) {

            //Update camera switch and lock it
            cameraSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.checked));
            cameraSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.checked_background));
            cameraSwitch.setChecked(true);
            cameraSwitch.setClickable(false);
        } else {
            allPermissionsGranted = false;
        }

        if (context.checkCallingOrSelfPermission(permissionMicroString) == PackageManager.PERMISSION_GRANTED &&
                context.checkCallingOrSelfPermission(permissionModifyAudioSettings) == PackageManager.PERMISSION_GRANTED) {

            //Update micro switch and lock it
            microSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.checked));
            microSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.checked_background));
            microSwitch.setChecked(true);
            microSwitch.setClickable(false);
        } else {
            allPermissionsGranted = false;
        }

        if (allPermissionsGranted) {
            Animation animation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.slide_left_right);
            //Make button visible and give it a click action to change to the actual activity
            Button b = (Button)rootView.findViewById(R.id.permissionButton);
            b.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startApp();
                }
            });
            b.setVisibility(View.VISIBLE);
            b.setAnimation(animation);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (permissions.length == 0) {
            return;
        }

        // Check if all permissions are granted
        boolean allPermissionsGranted = true;
        // The loop stops at the first result that is not granted, so [GRANTED, DENIED] gives
        // false. If grantResults is empty while permissions is not, the flag stays true and the
        // granted branch runs.
        if (grantResults.length > 0) {
            for (int gr : grantResults) {
                // Check if request is granted or not
                if (gr == PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = true;
                } else {
                    allPermissionsGranted = false;
                    break;
                }
            }
        }

        if (!allPermissionsGranted) {
            // permission is denied with never-ask-again or is denied with reason to use the feature,
            // so if you want to track these things:

            boolean neverAskAgain = false;
            // A permission that is neither granted nor marked for a rationale is treated as set to
            // never ask again, and one such permission is enough to show the settings dialog.
            // Denials that still allow a rationale are only logged, and the user can flip the
            // switch again to retry.
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                    // denied
                    Log.e(GlobalConfig.getInstance(getActivity()).getTag(), "denied " + permission);
                } else {
                    if (ActivityCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
                        // allowed
                        Log.e(GlobalConfig.getInstance(getActivity()).getTag(), "allowed " + permission);
                    } else {
                        // set to never ask again
                        Log.e(GlobalConfig.getInstance(getActivity()).getTag(), "set to never ask again "+ permission);
                        neverAskAgain = true;
                    }
                }
            }

            if (neverAskAgain) {
                //Show alert box that users get redirected to settings since they didn't allow to enable the needed permissions
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(getResources().getString(R.string.permission_header))
                        .setMessage(getResources().getString(R.string.permission_required_text))
                        .setPositiveButton(getResources().getString(R.string.permission_setting), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent();
                                intent.setAction(
                                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package",
                                        getActivity().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //DO NOTHING
                            }
                        })
                        .setCancelable(false)
                        .create();
                alertDialog.show();
            }
        } else {
            // Granted results are only logged here; the switches change only in
            // checkPermissionsOnResume.
            switch (requestCode) {
                case REQUEST_PERMISSION_LOCATION:
                    Log.e(GlobalConfig.getInstance(getActivity()).getTag(), "REQUEST_PERMISSION_LOCATION");
                    break;
                case REQUEST_PERMISSION_CAMERA:
                    Log.e(GlobalConfig.getInstance(getActivity()).getTag(), "REQUEST_PERMISSION_CAMERA");
                    break;
            }
        }
    }

    //Posts a StartAppEvent and closes the activity
    public void startApp() {
        // Within this class it is reached only from the start button, which
        // checkPermissionsOnResume shows once all six permissions are granted.
        EventBus.getDefault().post(new StartAppEvent());
        getActivity().finish();
    }
}
