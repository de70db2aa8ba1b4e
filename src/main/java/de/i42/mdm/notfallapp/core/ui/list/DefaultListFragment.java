/*
 * Acts as its own DefaultListDataSource with a single section, so the adapter shows the header at
 * position 0 and item i at position i + 1. Items live in one list that reloadItems replaces as a
 * whole, and the adapter reads it back through getNumberOfRowsInSection and
 * getViewForCellAtIndexPath. The fragment is subscribed to the event bus from onCreate to
 * onDestroy, but the adapter only exists from onActivityCreated on, so a reload before that only
 * stores the items.
 */
package de.i42.mdm.notfallapp.core.ui.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.i42.mdm.notfallapp.core.R;
import de.i42.mdm.notfallapp.core.event.DefaultListDataChangedEvent;
import de.i42.mdm.notfallapp.core.ui.list.adapter.DefaultListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * List of the items a subclass loads, under one header showing the header text. The items are
 * loaded again on every resume and on a {@link DefaultListDataChangedEvent} naming this fragment;
 * a tapped item is handed to onItemClicked.
 */
public abstract class DefaultListFragment extends ListFragment implements DefaultListDataSource {

    /**
     * One row of the list.
     */
    public static class Item {
        public String header;
        public String text;
        public String hightlight;
        public String id;
    }

    String headerText;
    /**
     * Starts empty, so the adapter counts just the header row before the first load.
     */
    List<Item> items = new ArrayList<>();
    /**
     * Null until onActivityCreated; reloadItems checks for that.
     */
    DefaultListAdapter adapter;

    /**
     * @return the items to show, in that order
     */
    public abstract List<Item> loadItems();

    public abstract void onItemClicked(Item item);

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events also arrive while the fragment
        // is paused or has no adapter yet.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new DefaultListAdapter(getContext(), this);
        setListAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadItems();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDefaultListDataChangedEvent(DefaultListDataChangedEvent event) {
        // Only the fragment named by the event reloads.
        if (event.getListFragment() == this) {
            reloadItems();
        }
    }

    private void reloadItems() {
        items = loadItems();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // The position counts the header row, so it is mapped back to a row: position 3 gives row
        // 2. The adapter disables the header, so it never reaches here.
        onItemClicked(items.get(adapter.getIndexPathAtPosition(position).getRow()));
    }

    @Override
    public int getNumberOfSections() {
        return 1;
    }

    @Override
    public int getNumberOfRowsInSection(int section) {
        return items.size();
    }

    @Override
    public View getViewForHeaderInSection(int section, View convertView) {
        if (convertView == null) {
            // The adapter keeps headers and cells as separate view types, so a recycled view here
            // is always a header TextView.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.core_default_list_header, getListView(), false);
        }
        ((TextView) convertView).setText(headerText);
        return convertView;
    }

    @Override
    public View getViewForCellAtIndexPath(DefaultListIndexPath indexPath, View convertView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.core_default_list_item, getListView(), false);
        }
        // Rows count from 0 inside the section, matching the indexes of items.
        Item item = items.get(indexPath.getRow());
        ((TextView) convertView.findViewById(R.id.core_default_list_item_header)).setText(item.header);
        ((TextView) convertView.findViewById(R.id.core_default_list_item_text)).setText(item.text);
        ((TextView) convertView.findViewById(R.id.core_default_list_item_hightlight)).setText(item.hightlight);
        return convertView;
    }
}
