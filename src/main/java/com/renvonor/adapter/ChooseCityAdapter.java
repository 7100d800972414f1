/*
 * Backs an ExpandableListView from a list of CityGroup. Each group row shows the group's name and
 * each child row a city's name, both as one-line text views from framework layouts. Counts and
 * items are read from the caller's list on every call, so changes to that list show after
 * notifyDataSetChanged.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.renvonor.model.entity.CityGroup;
import com.renvonor.model.entity.CityInfo;

import java.util.List;

/**
 * Regions as groups and their cities as children; positions index the given list directly.
 */
public class ChooseCityAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * The caller's own list, not a copy; each group must have a non-null child list, or
     * getChildrenCount and getChild throw.
     */
    private final List<CityGroup> groups;

    public ChooseCityAdapter(Context context, List<CityGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChild().size();
    }

    @Override
    public CityGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public CityInfo getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChild().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Ids are plain positions, so child ids repeat across groups (city 0 of every group has id 0);
     * because hasStableIds is false, the list does not rely on them.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return text(android.R.layout.simple_expandable_list_item_1, convertView, parent, getGroup(groupPosition).getName());
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return text(android.R.layout.simple_list_item_1, convertView, parent, getChild(groupPosition, childPosition).getName());
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private View text(int layout, View convertView, ViewGroup parent, String text) {
        // Reuses the recycled row when one is given; both framework layouts have a TextView root,
        // which the cast relies on.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false));
        view.setText(text);
        return view;
    }
}
