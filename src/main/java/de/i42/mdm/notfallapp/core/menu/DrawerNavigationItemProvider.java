package de.i42.mdm.notfallapp.core.menu;

import android.content.Context;

import java.util.List;

/**
 * Supplies the entries of the navigation drawer.
 */
public interface DrawerNavigationItemProvider {

    List<DrawerNavigationItem> getMenuList(Context context);
}
