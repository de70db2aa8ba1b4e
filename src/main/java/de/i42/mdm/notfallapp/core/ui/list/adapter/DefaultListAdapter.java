package de.i42.mdm.notfallapp.core.ui.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.i42.mdm.notfallapp.core.ui.list.DefaultListDataSource;
import de.i42.mdm.notfallapp.core.ui.list.DefaultListIndexPath;

/**
 * Shows the sections of a {@link DefaultListDataSource}: each section is one header row followed
 * by its rows, so the count is the number of sections plus the number of all rows. The views come
 * from the data source; header rows cannot be tapped.
 */
public class DefaultListAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CELL = 1;

    protected Context context;
    protected DefaultListDataSource dataSource;

    public DefaultListAdapter(Context context, DefaultListDataSource dataSource) {
        this.context = context;
        this.dataSource = dataSource;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < dataSource.getNumberOfSections(); section++) {
            count += 1 + dataSource.getNumberOfRowsInSection(section);
        }
        return count;
    }

    /**
     * The section and row shown at a list position; a header row gets the row -1.
     */
    public DefaultListIndexPath getIndexPathAtPosition(int position) {
        int first = 0;
        for (int section = 0; section < dataSource.getNumberOfSections(); section++) {
            int rows = dataSource.getNumberOfRowsInSection(section);
            if (position <= first + rows) {
                return new DefaultListIndexPath(section, position - first - 1);
            }
            first += 1 + rows;
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        return getIndexPathAtPosition(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getIndexPathAtPosition(position).getRow() < 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_CELL;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == VIEW_TYPE_CELL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DefaultListIndexPath indexPath = getIndexPathAtPosition(position);
        if (indexPath.getRow() < 0) {
            return dataSource.getViewForHeaderInSection(indexPath.getSection(), convertView);
        }
        return dataSource.getViewForCellAtIndexPath(indexPath, convertView);
    }
}
