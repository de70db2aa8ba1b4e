package de.i42.mdm.notfallapp.mdm.tabbar;

/**
 * A button of the bottom navigation bar: icon, position (order), id and icon size in dp.
 */
public class TabbarButton implements TabbarNavigationItem {

    int drawableResourceId;
    int order;
    int id;
    int iconWidth;
    int iconHeight;

    public TabbarButton(int drawableResourceId, int order, int id, int iconWidth, int iconHeight) {
        this.drawableResourceId = drawableResourceId;
        this.order = order;
        this.id = id;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
    }

    @Override
    public int getDrawableRecourceId() {
        return drawableResourceId;
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * Tabbar buttons have no title of their own; BaseDrawerActivity takes it from the string
     * resource named as the drawable.
     */
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public int getIconWidth() {
        return iconWidth;
    }

    @Override
    public int getIconHeight() {
        return iconHeight;
    }
}
