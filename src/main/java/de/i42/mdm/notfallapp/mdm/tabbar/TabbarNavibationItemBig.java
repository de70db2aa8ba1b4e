package de.i42.mdm.notfallapp.mdm.tabbar;

public interface TabbarNavibationItemBig extends TabbarNavigationItem {

    /**
     * Resource id for inactive icon
     */
    public int getInactiveResourceId();

    /**
     * Resource id for active icon
     */
    public int getActiveResourceId();

    /**
     * The state set by setActive and setInactive is what isActive reports.
     */
    public void setActive();

    public void setInactive();

    public boolean isActive();

}
