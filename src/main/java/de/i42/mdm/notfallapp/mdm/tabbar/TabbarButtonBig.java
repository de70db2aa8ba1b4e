package de.i42.mdm.notfallapp.mdm.tabbar;

/**
 * The big center button: it has an icon for the active (selected) and one for the inactive state.
 */
public class TabbarButtonBig extends TabbarButton implements TabbarNavibationItemBig {

    int activeResourceId;
    int inactiveResourceId;
    boolean active = false;

    public TabbarButtonBig(int id, int order, int activeResourceId, int inactiveResourceId, int iconWidth, int iconHeight) {
        // Unselected, the button shows its inactive icon.
        super(inactiveResourceId, order, id, iconWidth, iconHeight);
        this.activeResourceId = activeResourceId;
        this.inactiveResourceId = inactiveResourceId;
    }

    @Override
    public int getInactiveResourceId() {
        return inactiveResourceId;
    }

    @Override
    public int getActiveResourceId() {
        return activeResourceId;
    }

    @Override
    public void setActive() {
        active = true;
    }

    @Override
    public void setInactive() {
        active = false;
    }

    @Override
    public boolean isActive() {
        return active;
    }
}
