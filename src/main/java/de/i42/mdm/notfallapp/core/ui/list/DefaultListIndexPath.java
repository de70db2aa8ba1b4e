package de.i42.mdm.notfallapp.core.ui.list;

/**
 * Position of a row in a sectioned list: the section and the row inside that section.
 * A section's header row has the row -1.
 */
public class DefaultListIndexPath {

    int section;
    int row;

    public DefaultListIndexPath(int section, int row) {
        this.section = section;
        this.row = row;
    }

    public int getSection() {
        return section;
    }

    public int getRow() {
        return row;
    }
}
