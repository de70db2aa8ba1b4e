/*
 * Follows the video chat screen through its checks in order. While RECORD_AUDIO is missing, a
 * dialog appears both on opening and on a tap, and nothing starts; once it is granted the screen
 * opens quietly. With no active network a tap gives the no-connection dialog. With the network
 * back, each button starts VideoChatWebView for its page. showVideoChat puts up a fresh screen,
 * and takeDialogTitle reads and clears the latest dialog so that each later check sees only new
 * ones.
 */
package de.i42.mdm.notfallapp.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import de.i42.mdm.notfallapp.AppTestCase;
import de.i42.mdm.notfallapp.core.event.ShowFragmentNavigationEvent;
import de.i42.mdm.notfallapp.emergency.activity.VideoChatWebView;
import de.i42.mdm.notfallapp.emergency.fragment.VideoChatFragment;
import de.i42.mdm.notfallapp.mdm.activity.MainActivity;

/**
 * The video chat screen: it needs the microphone and a network, then each button opens its page.
 */
public class VideoChatTest extends AppTestCase {

    @Test
    public void videoChatChecksMicrophoneAndNetworkThenOpensEachLink() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each call removes one queued started intent, so the loop empties the queue. Later null
        // checks then see only what this test triggers.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what the main screen started (permission requests)
        }

        // no microphone: the dialog on opening and on a tap, nothing opens
        shadowOf(app).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        showVideoChat();
        assertEquals(activity.getString(R.string.video_chat_missing_audio_permissions_title), takeDialogTitle());
        activity.findViewById(R.id.video_chat_make_appointment_button).performClick();
        assertEquals(activity.getString(R.string.video_chat_missing_audio_permissions_title), takeDialogTitle());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        showVideoChat();
        // takeDialogTitle reset the latest dialog, so null here means that opening with both
        // permissions showed none.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the same network can be restored after going offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.video_chat_go_to_waiting_room_button).performClick();
        assertEquals(activity.getString(R.string.no_internet_connection_title), takeDialogTitle());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.findViewById(R.id.video_chat_make_appointment_button).performClick();
        Intent appointment = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoChatWebView.class.getName(), appointment.getComponent().getClassName());
        // The intent is replayed by hand to check which page the activity loads into its WebView.
        Activity page = Robolectric.buildActivity(VideoChatWebView.class, appointment).setup().get();
        WebView web = page.findViewById(R.id.video_chat_web_view);
        assertEquals("http://localhost:8042/videochat/appointment", shadowOf(web).getLastLoadedUrl());

        activity.findViewById(R.id.video_chat_go_to_waiting_room_button).performClick();
        Intent waitingRoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoChatWebView.class.getName(), waitingRoom.getComponent().getClassName());
        // The waiting room link travels as a string extra, and here only that extra is checked.
        assertEquals("http://localhost:8042/videochat/start", waitingRoom.getStringExtra("extra_video_chat_link_key"));
    }

    /**
     * Shows a new video chat screen as the emergency screen's video chat button does.
     */
    private static void showVideoChat() {
        EventBus.getDefault().post(new ShowFragmentNavigationEvent(new VideoChatFragment()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The title of the dialog on screen, which is then closed; no dialog remains as the latest.
     */
    private static String takeDialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String title = shadowOf(dialog).getTitle().toString();
        // Dismissed and reset, so a later getLatestAlertDialog returns null unless a new dialog is
        // shown.
        dialog.dismiss();
        ShadowAlertDialog.reset();
        return title;
    }
}
