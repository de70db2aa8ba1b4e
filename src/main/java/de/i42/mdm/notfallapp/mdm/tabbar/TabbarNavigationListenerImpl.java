/*
 * Turns a tab bar press into a screen change by creating the matching fragment and posting it in a
 * ShowFragmentNavigationEvent on the default EventBus.
 */
package de.i42.mdm.notfallapp.mdm.tabbar;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import de.i42.mdm.notfallapp.archive.fragment.ArchiveFragment;
import de.i42.mdm.notfallapp.core.event.ShowFragmentNavigationEvent;
import de.i42.mdm.notfallapp.core.pinger.Pinger;
import de.i42.mdm.notfallapp.emergency.fragment.EmergencyFragment;
import de.i42.mdm.notfallapp.mdm.R;
import de.i42.mdm.notfallapp.mdm.fragment.NewsFragment;

import org.greenrobot.eventbus.EventBus;

public class TabbarNavigationListenerImpl implements TabbarNavigationListener {

    @Override
    public void onTabbarButtonClick(TabbarButton navigationItem, Context context) {
        Fragment fragment = null;

        // Button ids are compared with drawable resource ids. An id that matches no case leaves
        // the fragment null, and nothing is posted.
        switch (navigationItem.getId()) {
            case R.drawable.item_tabbar_archive:
                fragment = new ArchiveFragment();
                break;

            case R.drawable.item_tabbar_call:
                // The emergency screen gets a Pinger for this context and a fixed number string,
                // then has its alarm and video-chat buttons hidden.
                fragment = EmergencyFragment.newInstance(new Pinger(context), "004900000000000");
                ((EmergencyFragment) fragment).setAlarmButtonHidden(true);
                ((EmergencyFragment) fragment).setVideoChatButtonHidden(true);
                break;

            case R.drawable.item_tabbar_news:
                fragment = new NewsFragment();
                break;
        }
        if (fragment != null) {
            EventBus.getDefault().post(new ShowFragmentNavigationEvent(fragment));
        }
    }

    @Override
    public void onBigTabbarButtonClick(TabbarButton navigationItem) {
        // Only logs; a big-button press triggers no navigation.
        Log.d("MainActivty",  "BIG BUTTON PRESSED");
    }
}
