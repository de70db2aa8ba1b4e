/*
 * Offers two video chat entry points, making an appointment and going to the waiting room, each
 * opening VideoChatWebView with a link taken from string resources. Audio permissions are checked
 * once when the view is created; the result gates both buttons and brings up a warning dialog on
 * every resume while they are missing. A link is opened only if permissions are present and the
 * device is online; otherwise an informational dialog names the condition that failed.
 */
package de.i42.mdm.notfallapp.emergency.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import de.i42.mdm.notfallapp.core.ui.ButtonMain;
import de.i42.mdm.notfallapp.core.util.ConnectivityHelper;
import de.i42.mdm.notfallapp.emergency.R;
import de.i42.mdm.notfallapp.emergency.activity.VideoChatWebView;

public class VideoChatFragment extends Fragment {

    /**
     * Set only in onCreateView, so permissions granted afterwards are not noticed until the view
     * is created again.
     */
    private Boolean haveNeededPermissions = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_video_chat, container, false);

        ButtonMain makeAppointmentButton = (ButtonMain) view.findViewById(R.id.video_chat_make_appointment_button);
        ButtonMain goToWaitingRoomButton = (ButtonMain) view.findViewById(R.id.video_chat_go_to_waiting_room_button);

        makeAppointmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMakeAppointment();
            }
        });

        goToWaitingRoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToWaitingRoom();
            }
        });

        // Both MODIFY_AUDIO_SETTINGS and RECORD_AUDIO must be granted; if either is missing the
        // flag is false.
        haveNeededPermissions = checkPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS)
                && checkPermissions(Manifest.permission.RECORD_AUDIO);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the dialog comes back each time the screen returns while the
        // flag is false.
        if (!haveNeededPermissions) {
            showMissingPermissionsDialog();
        }

    }

    private Boolean checkPermissions(String permission) {
        int result = ContextCompat.checkSelfPermission(getActivity(), permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void goToMakeAppointment() {

        // The permission check comes before the connectivity check, so when both fail only the
        // permission dialog appears.
        if (!haveNeededPermissions) {
            showMissingPermissionsDialog();
            return;
        }
        
        if (!ConnectivityHelper.isOnline(getActivity())) {
            showNoInternetConnectionDialog();
            return;
        }

        String link = getString(R.string.video_chat_make_appointment_link);
        showVideoChatWebViewWithLink(link);

    }

    private void goToWaitingRoom() {

        if (!haveNeededPermissions) {
            showMissingPermissionsDialog();
            return;
        }

        if (!ConnectivityHelper.isOnline(getActivity())) {
            showNoInternetConnectionDialog();
            return;
        }

        // Same flow as the appointment button, differing only in the link resource.
        String link = getString(R.string.video_chat_start_link);
        showVideoChatWebViewWithLink(link);

    }

    private void showVideoChatWebViewWithLink(String link) {
        Intent intent = new Intent(getActivity(), VideoChatWebView.class);
        // The link travels as a string extra under this key, so whoever reads the intent must use
        // the same key.
        intent.putExtra("extra_video_chat_link_key", link);
        getActivity().startActivity(intent);
    }

    private void showMissingPermissionsDialog() {
        showDialog(
                getString(R.string.video_chat_missing_audio_permissions_title),
                getString(R.string.video_chat_missing_audio_permissions_message));
    }

    private void showNoInternetConnectionDialog() {
        showDialog(
                getString(R.string.no_internet_connection_title),
                getString(R.string.no_internet_connection_message));
    }

    /**
     * Shared builder for the informational dialogs, each of which has only an OK button.
     */
    private void showDialog(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);

        String ok = getActivity().getResources().getString(R.string.ok);
        // The listener does nothing; tapping the button just dismisses the dialog.
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

}
