/*
 * Feeds an ExpandableListView from two caller-owned collections: groupList gives the order and
 * text of the groups, and childMap, keyed by the same strings, gives each group's children. Counts
 * and items are looked up through the group's string every time. So the map must hold a list for
 * every group string, or getChildrenCount and getChild fail. Both row kinds are built by row,
 * which reuses convertView and sets text1 of a stock Android layout.
 */
package com.garrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garrirel.model.ServiceUrl;

import java.util.List;
import java.util.Map;

/**
 * The server picker's list: one group per organisation, one child per mall (its name).
 */
public class SelecteUrlAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<String> groupList;
	/**
	 * Keys must equal groupList's strings exactly; a missing key gives null from get.
	 */
	private Map<String, List<ServiceUrl>> childMap;

	public SelecteUrlAdapter(Context context, List<String> groupList, Map<String, List<ServiceUrl>> childMap) {
		this.context = context;
		this.groupList = groupList;
		this.childMap = childMap;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childMap.get(groupList.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childMap.get(groupList.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they shift whenever the lists change.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return row(android.R.layout.simple_expandable_list_item_1, convertView, parent, groupList.get(groupPosition));
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return row(android.R.layout.simple_list_item_1, convertView, parent, ((ServiceUrl) getChild(groupPosition, childPosition)).getName());
	}

	private View row(int layout, View convertView, ViewGroup parent, String text) {
		if (convertView == null) {
			// Passing the parent with attachToRoot false lets the row keep the layout params its
			// root declares for the list.
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
