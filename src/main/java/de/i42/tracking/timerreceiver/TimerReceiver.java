/*
 * Receives broadcasts such as the tracking alarm and, on each one, builds a Pinger with the
 * receiving context and pings once.
 */
package de.i42.tracking.timerreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.i42.mdm.notfallapp.core.pinger.Pinger;

public class TimerReceiver extends BroadcastReceiver {
    public TimerReceiver() {}
    @Override public void onReceive(final Context context, Intent intent) {


        Pinger pinger = new Pinger(context);
        pinger.ping();
    }


}
