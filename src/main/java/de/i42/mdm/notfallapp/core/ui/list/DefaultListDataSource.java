package de.i42.mdm.notfallapp.core.ui.list;

import android.view.View;

/**
 * Supplies the sections, rows and views of a list shown by
 * {@link de.i42.mdm.notfallapp.core.ui.list.adapter.DefaultListAdapter}.
 */
public interface DefaultListDataSource {

    int getNumberOfSections();

    int getNumberOfRowsInSection(int section);

    View getViewForHeaderInSection(int section, View convertView);

    View getViewForCellAtIndexPath(DefaultListIndexPath indexPath, View convertView);
}
