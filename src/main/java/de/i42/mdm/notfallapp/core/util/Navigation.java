package de.i42.mdm.notfallapp.core.util;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Fragments are tagged with their back stack position. This only holds if every entry is added
 * through showFragmentFromActivityInView.
 */
public class Navigation {

    public static void showFragmentFromActivityInView(Fragment fragment, FragmentActivity activity, int containerViewId) {

        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The tag is the entry count before adding. The first fragment gets "0" and the third gets
        // "2", which is what getTopMostFragment looks up as count - 1.
        String tag = Integer.toString(manager.getBackStackEntryCount());
        transaction.replace(containerViewId, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();

    }

    /**
     * Removes the top fragment and pops its entry, then closes the activity if the back stack
     * is empty.
     */
    public static void popTopMostFragment(FragmentActivity activity) {

        final Fragment fragment = getTopMostFragment(activity);

        final FragmentManager manager = activity.getSupportFragmentManager();
        if (fragment != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
            manager.popBackStackImmediate();

        }

        if (manager.getBackStackEntryCount() <= 0) {
            // popped last fragment, finish activity
            activity.finish();
        }

    }

    public static Fragment getTopMostFragment(FragmentActivity activity) {

        final FragmentManager manager = activity.getSupportFragmentManager();

        if (manager.getBackStackEntryCount() > 0) {
            return manager.findFragmentByTag(Integer.toString(manager.getBackStackEntryCount() - 1));
        }

        return null;

    }

    /**
     * Reads the system resource "config_showNavigationBar" to tell whether
     * a soft navigation bar is shown. Returns false if the resource does not exist.
     *
     * @param resources
     * @return true if a soft navigation bar is shown
     */
    public static boolean hasSoftNavigation(Resources resources) {
        // getIdentifier returns 0 when the resource does not exist, hence the id > 0 check.
        int id = resources.
                getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        }
        return false;
    }

}
