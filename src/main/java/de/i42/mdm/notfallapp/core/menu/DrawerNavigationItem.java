package de.i42.mdm.notfallapp.core.menu;

import android.content.Intent;

/**
 * One entry of the navigation drawer: its title, the intent a tap starts, and the id, order and
 * group as {@link android.view.Menu#add(int, int, int, CharSequence)} takes them. The last
 * constructor argument is kept with the entry; the drawer does not show it.
 */
public class DrawerNavigationItem {

    String title;
    Intent intent;
    int id;
    int order;
    int group;
    String info;

    public DrawerNavigationItem(String title, Intent intent, int id, int order, int group, String info) {
        this.title = title;
        this.intent = intent;
        this.id = id;
        this.order = order;
        this.group = group;
        this.info = info;
    }

    public String getTitle() {
        return title;
    }

    public Intent getIntent() {
        return intent;
    }

    public int getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public int getGroup() {
        return group;
    }
}
