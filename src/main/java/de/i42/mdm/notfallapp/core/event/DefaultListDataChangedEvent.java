package de.i42.mdm.notfallapp.core.event;

import de.i42.mdm.notfallapp.core.ui.list.DefaultListFragment;

/**
 * Tells the named list fragment that its data changed, so it loads its items again.
 */
public class DefaultListDataChangedEvent {

    DefaultListFragment listFragment;

    public DefaultListDataChangedEvent(DefaultListFragment listFragment) {
        this.listFragment = listFragment;
    }

    public DefaultListFragment getListFragment() {
        return listFragment;
    }
}
