/*
 * Feeds an ExpandableListView with one group per section title and, under each group, the devices
 * that rows maps to that title. Group views show the title text and child views show the device
 * name. The owner swaps in new data through setSections and setRows and must then call
 * notifyDataSetChanged; the adapter keeps the passed references, not copies.
 */
package de.i42.bluetooth.fragment.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import de.i42.bluetooth.R;
import de.i42.mdm.notfallapp.core.ui.TextLargeTextView;
import de.i42.mdm.notfallapp.core.ui.TextTextView;

import java.util.List;
import java.util.Map;

public class BluetoothDeviceAdapter extends BaseExpandableListAdapter {

    Context context;
    List<String> sections;
    Map<String, List<BluetoothDevice>> rows;

    public BluetoothDeviceAdapter(Context context, List<String> sections, Map<String, List<BluetoothDevice>> rows) {
        this.context = context;
        this.sections = sections;
        this.rows = rows;
    }

    @Override
    public int getGroupCount() {
        return this.sections.size();
    }

    @Override
    public int getChildrenCount(int section) {

        // A title with no entry or a null list counts as zero children, so a group can be shown
        // before its rows are set.
        List devices = rows.get(sections.get(section));
        int childCount = 0;

        if (devices != null)
            childCount = devices.size();

        Log.d("BLEAdapter", "FOUND: " + childCount + " childs for section " + section);
        return childCount;
    }

    @Override
    public Object getGroup(int section) {
        return sections.get(section);
    }

    @Override
    public Object getChild(int section, int row) {
        // Unlike getChildrenCount, this expects the title to map to a list; titles without one
        // report zero children.
        return rows.get(sections.get(section)).get(row);
    }

    @Override
    public long getGroupId(int section) {
        return section;
    }

    @Override
    public long getChildId(int section, int row) {
        return row;
    }

    /**
     * Ids are plain positions, so they change when lists change; false tells the list not to rely
     * on them across updates.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_bluetooth_list_header_cell, null);
        }

        // The cast requires the header layout's root view to be a TextLargeTextView.
        TextLargeTextView headerTextView = (TextLargeTextView) convertView;
        headerTextView.setText(sections.get(groupPosition));

        return convertView;
    }

    @Override
    public View getChildView(int section, int row, boolean isLastChild, View convertView, ViewGroup parent) {

        // Get cell data
        BluetoothDevice device = (BluetoothDevice) getChild(section, row);

        // Recycled rows are reused, and the name is set on every call so a reused view never keeps
        // the previous device's name.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_bluetooth_list_cell, null);
        }

        TextTextView textTitle = convertView.findViewById(R.id.item_bluetooth_list_disconnected_cell_device_name);
        // getName can return null when the remote name is not known, which leaves the row text
        // empty.
        textTitle.setText(device.getName());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int section, int row) {
        // Every row is selectable, so taps reach the fragment's onChildClick.
        return true;
    }

    public void setSections(List<String> sections) {
        this.sections = sections;
    }

    public void setRows(Map<String, List<BluetoothDevice>> rows) {
        this.rows = rows;
    }
}
