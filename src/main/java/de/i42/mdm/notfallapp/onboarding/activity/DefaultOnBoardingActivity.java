/*
 * Shows a swipeable pager of onboarding pages with a circle indicator, and on first creation
 * stores a random UUID as the device id preference. onCreate fills the shared pages list from
 * loadFragments, which returns an empty list here, so the pager stays empty unless a subclass
 * overrides it. The inner adapter reads that list for both its count and its items, so the list
 * must be set before the adapter is attached.
 */
package de.i42.mdm.notfallapp.onboarding.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;

import de.i42.mdm.notfallapp.core.activity.BaseModalImageActivity;
import de.i42.mdm.notfallapp.core.ui.CirclePageIndicator;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.core.util.Preferences;
import de.i42.mdm.notfallapp.onboarding.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DefaultOnBoardingActivity extends BaseModalImageActivity {

    List<Fragment> pages;

    ViewPager pager;
    PagerAdapter pagerAdapter;
    RelativeLayout contentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_on_boarding);
        // Setze device id Preference; a recreated activity keeps the stored one
        if (savedInstanceState == null) {
            String deviceId = UUID.randomUUID().toString();
            Preferences.set(GlobalConfig.getInstance(this).getPrefDeviceId(), deviceId, this);
        }

        // Must run before setAdapter below, because the adapter's getCount reads pages at once and
        // would fail on a null list.
        pages = loadFragments();

        pager = (ViewPager) findViewById(R.id.onboarding_pager);
        pagerAdapter = new DefaultPageAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.onboardingIndicator);
        indicator.setViewPager(pager);

        hideCloseButton();
    }

    /**
     * Builds a new list on each call; the list returned here is the one the adapter indexes.
     */
    protected List<Fragment> loadFragments() { return new ArrayList<Fragment>(); }


    private class DefaultPageAdapter extends FragmentStatePagerAdapter {
        public DefaultPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // No bounds check is needed, since the pager only asks for positions 0 to
            // getCount()-1, which is the list size.
            return DefaultOnBoardingActivity.this.pages.get(position);
        }

        @Override
        public int getCount() {
            return DefaultOnBoardingActivity.this.pages.size();
        }
    }



}
