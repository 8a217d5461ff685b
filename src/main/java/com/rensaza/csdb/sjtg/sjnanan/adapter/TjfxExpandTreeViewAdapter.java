/*
 * Builds a two-level list from a flat list of maps. setDataSource groups the maps by their "zdmc"
 * value: group holds each name once in order of first appearance, and child maps that name to its
 * maps in input order. Group rows show the name with an open or closed arrow image, child rows
 * show a map's "zjmc" value, and getSelected returns the "zjurl" of a chosen child. Every lookup
 * goes from position to name through group and from name to maps through child, so both
 * collections must be rebuilt together.
 */
package com.rensaza.csdb.sjtg.sjnanan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensaza.csdb.sjtg.sjnanan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TjfxExpandTreeViewAdapter extends BaseExpandableListAdapter {

	public static final int DEFAULT_ITEM_COLOR = 0x00FFFFFF;
	public static final String CHILD_NAME = "zjmc";
	public static final String KEY_NAME = "zdmc";

	private LayoutInflater parent_inflater;
	private LayoutInflater child_inflater;

	public List group = new ArrayList();
	private Map child = new HashMap();

	public TjfxExpandTreeViewAdapter(Context context) {

		parent_inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		child_inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void setDataSource(List list) {
		// Fresh collections replace the old ones, so groups from earlier data never linger; e.g.
		// maps with zdmc A, B, A give group [A, B], with A holding two children and B one.
		group = new ArrayList();
		child = new HashMap();

		for (int i = 0; i < list.size(); ++i) {
			Map map = (Map) list.get(i);
			String dczd_mc = (String) map.get(KEY_NAME);

			// indexOf scans the name list, so a name seen before adds its map to the existing
			// child list instead of starting a new group.
			if (group.indexOf(dczd_mc) == -1) {
				List temp = new ArrayList();
				temp.add(map);
				child.put(dczd_mc, temp);
				group.add(dczd_mc);
			} else {
				((List) child.get(dczd_mc)).add(map);
			}
		}
		notifyDataSetChanged();
	}

	public Object getChild(int groupPosition, int childPosition) {
		// Returns the child index itself, not the map; getSelected is the way to reach a child's
		// data.
		return childPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return 0L;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View myView = convertView;
		if (myView == null) {
			myView = this.child_inflater.inflate(R.layout.child, null);
		}
		TextView textview = (TextView) myView.findViewById(R.id.TextView001);

		String bgq_dm = (String) this.group.get(groupPosition);
		List bgq_list = (List) this.child.get(bgq_dm);

		String jg_bgq_mc = (String) ((Map) bgq_list.get(childPosition))
				.get(CHILD_NAME);
		textview.setText(jg_bgq_mc);
		return myView;
	}

	public int getChildrenCount(int groupPosition) {
		String bgq_dm = (String) this.group.get(groupPosition);
		List list = (List) this.child.get(bgq_dm);

		// Every name in group got a list when it was first added, so this lookup finds one for any
		// valid group position.
		return list.size();
	}

	public Object getGroup(int groupPosition) {
		return this.group.get(groupPosition);
	}

	public int getGroupCount() {
		return this.group.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View myView = convertView;
		if (myView == null) {
			myView = this.parent_inflater.inflate(R.layout.secondzd, null);
		}
		TextView textview = (TextView) myView.findViewById(R.id.TextView01);

		String bgq_dm = (String) this.group.get(groupPosition);

		textview.setText(bgq_dm);

		ImageView imageView = (ImageView) myView
				.findViewById(R.id.expand_image);

		// The arrow image is set on every bind, because a recycled group view may still show the
		// other image.
		if (isExpanded)
			imageView.setImageResource(R.drawable.a_common_expandlist_open);
		else {
			imageView.setImageResource(R.drawable.a_common_expandlist_close);
		}

		return myView;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public String getSelected(int groupPosition, int childPosition) {
		String key_name = (String) this.group.get(groupPosition);
		List list = (List) this.child.get(key_name);

		String htmlUrlStr = (String) ((Map) list.get(childPosition))
				.get("zjurl");

		return htmlUrlStr;
	}
}
