package de.i42.mdm.notfallapp.mdm.tabbar;

import android.support.v4.app.Fragment;

import java.util.List;

public interface TabbarItemProvider {

    /**
     * Returns a list of all tabbar items
     */
    public List<TabbarButton> getTabbarItems();

    /**
     * Return the big center button
     */
    public TabbarButtonBig getBigButton();

    /**
     * The fragment shown before any tab is clicked.
     */
    public Fragment getInitialFragment();
}
