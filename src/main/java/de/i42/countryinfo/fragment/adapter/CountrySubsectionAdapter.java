/*
 * Feeds an ExpandableListView with a two-level list: each string in titleList becomes a group
 * header, and the strings stored under that title in contentList become its rows. The list view
 * calls the count and get methods to size groups and the view methods to bind rows, reusing
 * convertView when it can. Headers show the title and an arrow matching the expanded state, and
 * rows render their string as HTML.
 */
package de.i42.countryinfo.fragment.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import de.i42.countryinfo.R;
import de.i42.mdm.notfallapp.core.ui.TextTextView;

import java.util.List;
import java.util.Map;

public class CountrySubsectionAdapter extends BaseExpandableListAdapter {
    Context context;
    List<String> titleList;
    Map<String, List<String>> contentList;

    public CountrySubsectionAdapter(Context context, List<String> titleList, Map<String, List<String>> contentList) {
        this.context = context;
        this.titleList = titleList;
        this.contentList = contentList;
    }

    @Override
    public int getGroupCount() {
        return titleList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every title must be a key of contentList, because a missing key makes get return null
        // and size throw. Example: titles [A, B] with B mapped to a three-item list gives 3 for
        // group 1.
        return contentList.get(titleList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return titleList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return contentList.get(titleList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // IDs are just positions, and child ids repeat across groups; hasStableIds returning false
        // tells the list not to rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = titleList.get(groupPosition);
        // Inflate only when there is no recycled header; a reused one still gets its text and
        // arrow reset below.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.item_country_subsection_group, null);
        }
        final TextTextView headerText = convertView.findViewById(R.id.item_country_subsection_group_text);
        headerText.setText(headerTitle);
        final ImageView headerImage = convertView.findViewById(R.id.item_country_subsection_group_image);
        if (isExpanded) {
            headerImage.setImageDrawable(context.getDrawable(R.drawable.ic_expandable_list_header_up));
        } else {
            headerImage.setImageDrawable(context.getDrawable(R.drawable.ic_expandable_list_header_down));
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String childTitle = contentList.get(titleList.get(groupPosition)).get(childPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.item_country_subsection_cell, null);
        }
        TextTextView cellText = convertView.findViewById(R.id.item_country_subsection_cell_text);
        // Strings are parsed as HTML, so markup such as <b> shows as bold; API 24 and up take the
        // flags argument, older releases only have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cellText.setText(Html.fromHtml(childTitle, Html.FROM_HTML_MODE_LEGACY));
        } else {
            //noinspection deprecation
            cellText.setText(Html.fromHtml(childTitle));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are display-only, so the list never treats them as selectable.
        return false;
    }
}
