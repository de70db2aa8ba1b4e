/*
 * Read-only description of a tab bar entry: its icon, size, identity and order.
 */
package de.i42.mdm.notfallapp.mdm.tabbar;

public interface TabbarNavigationItem {
    int getDrawableRecourceId();
    int getId();
    String getTitle();
    int getOrder();
    int getIconWidth();
    int getIconHeight();
}
