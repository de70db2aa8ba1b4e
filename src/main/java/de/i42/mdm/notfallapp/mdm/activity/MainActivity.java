/*
 * Hosts the app's main screen. It builds the bottom tab bar from TabbarItemProviderImpl and shows
 * the provider's initial fragment, or the first tab if there is none. Through EventBus it swaps
 * fragments into the main container and answers archive upload requests with device and customer
 * data. As the map's position listener, it stores each reported location.
 */
package de.i42.mdm.notfallapp.mdm.activity;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;

import de.i42.mdm.notfallapp.archive.event.FetchUploadRequestArchiveEvent;
import de.i42.mdm.notfallapp.archive.event.RecevieUploadRequestArchiveEvent;
import de.i42.mdm.notfallapp.core.event.ShowFragmentNavigationEvent;
import de.i42.mdm.notfallapp.core.util.Navigation;
import de.i42.mdm.notfallapp.core.util.Preferences;
import de.i42.mdm.notfallapp.map.util.OnMapPositionChangeListener;
import de.i42.mdm.notfallapp.mdm.R;
import de.i42.mdm.notfallapp.mdm.activity.base.BaseDrawerActivity;
import de.i42.mdm.notfallapp.mdm.api.MDMArchiveUploadRequest;
import de.i42.mdm.notfallapp.mdm.tabbar.TabbarButton;
import de.i42.mdm.notfallapp.mdm.tabbar.TabbarItemProvider;
import de.i42.mdm.notfallapp.mdm.tabbar.TabbarItemProviderImpl;
import de.i42.mdm.notfallapp.mdm.tabbar.TabbarNavigationListener;
import de.i42.mdm.notfallapp.mdm.tabbar.TabbarNavigationListenerImpl;
import de.i42.mdm.notfallapp.mdm.util.MDMConfig;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity to display the main container of the host application
 */
public class MainActivity extends BaseDrawerActivity implements OnMapPositionChangeListener {

    TabbarItemProvider tabbarItemProvider;
    TabbarNavigationListener tabbarNavigationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Set action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        tabbarItemProvider = new TabbarItemProviderImpl(this);
        tabbarNavigationListener = new TabbarNavigationListenerImpl();

        setupBottomNavigation();

        // A non-null initial fragment takes precedence. Otherwise the first tab item is selected
        // and its click handler runs as if tapped, which needs a non-empty item list.
        Fragment initialFragment = tabbarItemProvider.getInitialFragment();

        if (initialFragment != null) {
            Navigation.showFragmentFromActivityInView(initialFragment, this, R.id.mdm_main_activity);
        } else {
            TabbarButton defaultButton = tabbarItemProvider.getTabbarItems().get(0);

            getBottomNavigationView().setSelectedItemId(defaultButton.getId());
            tabbarNavigationListener.onTabbarButtonClick(defaultButton, this);
        }

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            FragmentManager fm = getSupportFragmentManager();
            int backStackCount = fm.getBackStackEntryCount();
            // With exactly one back stack entry, back finishes the activity instead of leaving an
            // empty container. The key event still goes on to super.
            if (backStackCount == 1) {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * MAIN thread mode makes the fragment transaction run on the UI thread even when the event is
     * posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationShowFragmentEvent(ShowFragmentNavigationEvent event) {
        Navigation.showFragmentFromActivityInView(event.getFragment(), this, R.id.mdm_main_activity);
    }

    void setupBottomNavigation() {
        List<TabbarButton> tabbarButtons = tabbarItemProvider.getTabbarItems();
        setTabbarButtons(tabbarButtons);
        setBigTabbarButton(tabbarItemProvider.getBigButton());
        setTabbarNavigationListener(tabbarNavigationListener);
        prepareTabbarNavigation();

        // Set the middle button to be selected
        final int MIDDLE_ELEMENT_INDEX = tabbarButtons.size() / 2;
        getBottomNavigationView().getMenu().getItem(MIDDLE_ELEMENT_INDEX).setChecked(true);
    }

    @Subscribe
    public void onFetchUploadRequest(FetchUploadRequestArchiveEvent event) {

        // Prepare MDMArchiveUploadRequest object
        MDMConfig mdmConfig = MDMConfig.getInstance(this);
        String url = mdmConfig.getUrlFileUpload();
        // Missing ids fall back to "-1", so the request is still built and posted.
        String deviceId = Preferences.get(mdmConfig.getPrefDeviceId(), "-1", this);
        String customerId = Preferences.get(mdmConfig.getPrefCustomerId(), "-1", this);
        MDMArchiveUploadRequest mdmArchiveUploadRequest = new MDMArchiveUploadRequest(deviceId, customerId, url);

        // Dispatch RecevieUploadRequestArchiveEvent
        RecevieUploadRequestArchiveEvent recevieUploadRequestArchiveEvent = new RecevieUploadRequestArchiveEvent(mdmArchiveUploadRequest, this, event.getSender());
        EventBus.getDefault().post(recevieUploadRequestArchiveEvent);
    }

    @Override
    public void onPositionChanged(Location location) {

        // A new location model object is filled for every update. The fix time from getTime is in
        // milliseconds since the epoch.
        de.i42.location.model.Location databaseLocation = new de.i42.location.model.Location();
        databaseLocation.latitude = location.getLatitude();
        databaseLocation.longitude = location.getLongitude();
        databaseLocation.timestamp = location.getTime();
        databaseLocation.save();
    }
}
