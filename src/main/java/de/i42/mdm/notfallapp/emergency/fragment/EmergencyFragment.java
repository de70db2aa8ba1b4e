/*
 * Shows the emergency screen with three buttons: call a doctor after a confirmation dialog, raise
 * a silent alarm, or open the video chat screen through an EventBus navigation event. Both the
 * call and the silent alarm first store an emergency type code in preferences ("1" for a call, "2"
 * for the silent alarm) and then trigger a ping. The number to dial is read from preferences at
 * call time, with a fixed fallback number when none is stored. Visibility flags set through the
 * setters are applied only when the view is created.
 */
package de.i42.mdm.notfallapp.emergency.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import de.i42.mdm.notfallapp.core.event.ShowFragmentNavigationEvent;
import de.i42.mdm.notfallapp.core.pinger.Pingable;
import de.i42.mdm.notfallapp.core.pinger.Pinger;
import de.i42.mdm.notfallapp.core.ui.ButtonMain;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.core.util.Preferences;
import de.i42.mdm.notfallapp.emergency.R;

import org.greenrobot.eventbus.EventBus;

public class EmergencyFragment extends Fragment {

    ButtonMain alarmButton;
    ButtonMain callDocButton;
    ButtonMain videoChatButton;

    String docPhoneNumber;
    Pingable docPinger;
    /**
     * Read only in onCreateView; changing them after the view exists has no effect until the view
     * is created again.
     */
    Boolean isAlarmButtonHidden = false;
    Boolean isVideoChatButtonHidden = false;

    /**
     * The given Pingable and number are kept in fields; onCall replaces the number with the stored
     * one before dialing.
     */
    public static EmergencyFragment newInstance(Pingable docPinger, String docPhoneNumber){
        EmergencyFragment fragment = new EmergencyFragment();
        fragment.setDocPinger(docPinger);
        fragment.setDocPhoneNumber(docPhoneNumber);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_emergency, container, false);

        callDocButton = (ButtonMain) view.findViewById(R.id.emergency_call_doc_button);
        alarmButton = (ButtonMain) view.findViewById(R.id.emergency_alarm_button);
        videoChatButton = (ButtonMain) view.findViewById(R.id.emergency_call_video_chat_button);

        callDocButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCallDocButtonClick(v);
            }
        });
        alarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSilentAlarmClick();
            }
        });

        videoChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVideoChatButtonClick();
            }
        });

        // GONE also removes the button from the layout instead of leaving an empty gap.
        if (isAlarmButtonHidden) {
            alarmButton.setVisibility(View.GONE);
        }

        if (isVideoChatButtonHidden) {
            videoChatButton.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Nothing is recorded, pinged or dialed until the user confirms; the cancel button only
     * dismisses the dialog.
     */
    public void onCallDocButtonClick(View v) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.call_a_doctor_title);
        builder.setMessage(R.string.call_a_doctor_text);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onCall();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    public void onVideoChatButtonClick () {
        VideoChatFragment newFragment = new VideoChatFragment();
        // The fragment is not shown here; a subscriber to ShowFragmentNavigationEvent decides
        // where it is displayed.
        EventBus.getDefault().post(new ShowFragmentNavigationEvent(newFragment));
    }

    public void onCall() {

        // Stored before the ping, marking this emergency as a call ("1").
        Preferences.set(GlobalConfig.getInstance(getContext()).getPrefEmergencyId(), "1", getContext());

        // Creates a Pinger only when none was injected; the new one is kept in the field for later
        // calls.
        if (docPinger == null) {
            docPinger = new Pinger(getContext());
        }

        docPinger.ping();

        // Overwrites any number given to newInstance; a stored empty string and a missing key both
        // lead to the fallback below.
        docPhoneNumber = Preferences.get(GlobalConfig.getInstance(getActivity()).getPrefPhone(), "", getActivity());

        // fallback number if none is stored
        if (docPhoneNumber.equals("")){
            docPhoneNumber = "004900000000000";
        }

        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + docPhoneNumber));
        // Without CALL_PHONE permission only the permission request with code 10 is made, and this
        // invocation of onCall places no call.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 10);
        }else{
            try{
                startActivity(intent);
            }catch (ActivityNotFoundException e){
                Toast.makeText(getActivity().getApplicationContext(), "yourActivity is not founded", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Records emergency type "2" and pings at once, with no confirmation dialog and no phone call.
     */
    public void onSilentAlarmClick() {
        //silent alarm
        Preferences.set(GlobalConfig.getInstance(getContext()).getPrefEmergencyId(), "2", getContext());
        // Always uses a fresh Pinger rather than the docPinger field used by onCall.
        Pinger p = new Pinger(getContext());
        p.ping();
    }

    public void setDocPinger(Pingable docPinger) {
        this.docPinger = docPinger;
    }

    public void setDocPhoneNumber(String docPhoneNumber) {
        this.docPhoneNumber = docPhoneNumber;
    }

    public void setAlarmButtonHidden(Boolean alarmButtonHidden) {
        isAlarmButtonHidden = alarmButtonHidden;
    }

    public void setVideoChatButtonHidden(Boolean videoChatButtonHidden) {
        isVideoChatButtonHidden = videoChatButtonHidden;
    }

}
