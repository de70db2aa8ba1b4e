/*
 * Navigation event that carries a Fragment, given at construction and read through getFragment,
 * for its receiver to show.
 */
package de.i42.mdm.notfallapp.core.event;

import android.support.v4.app.Fragment;

public class ShowFragmentNavigationEvent extends NavigationEvent {

    Fragment fragment;

    public ShowFragmentNavigationEvent(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
