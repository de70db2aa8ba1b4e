/*
 * Callbacks for tab bar presses; ordinary buttons receive a Context, but the big center button
 * does not.
 */
package de.i42.mdm.notfallapp.mdm.tabbar;

import android.content.Context;

public interface TabbarNavigationListener {

    public void onTabbarButtonClick(TabbarButton navigationItem, Context context);

    public void onBigTabbarButtonClick(TabbarButton navigationItem);

}
