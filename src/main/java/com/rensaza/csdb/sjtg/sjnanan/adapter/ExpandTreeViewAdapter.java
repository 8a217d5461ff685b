/*
 * Shows a flat list of maps as a two-level expandable list. setDataSource groups the maps by their
 * "category_mc" value: group keeps the group names in first-seen order, and child maps each name
 * to its maps in input order. The list widget then asks for counts and views by position. Each
 * group position is turned into a name through group, and that name into a list of maps through
 * child, so the two collections must stay in step. getSelected follows the same path to return one
 * child's values.
 */
package com.rensaza.csdb.sjtg.sjnanan.adapter;

import android.content.Context;
import android.content.SharedPreferences;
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

public class ExpandTreeViewAdapter extends BaseExpandableListAdapter {
	public List group = new ArrayList();
	private Map child = new HashMap();
	public static final int DEFAULT_ITEM_COLOR = 0x00FFFFFF;
	private int groupIndex = -1;
	private int childIndex = -1;
	private Context context;
	private LayoutInflater inflater;
	private LayoutInflater childInflater;
	protected SharedPreferences sp = null;
	protected String isMemory = "";
	public static final String KEY_NAME = "category_mc";
	public static final String CHILD_NAME = "zb_mc";
	static String YES = "yes";
	static String NO = "no";

	public ExpandTreeViewAdapter(Context context) {
		this.context = context;
		inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		childInflater =(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	}

	/**
	 * Stores the position pair and asks the list to redraw.
	 */
	public void setSelectedIndexes(int groupPosition, int childPosition) {
		groupIndex = groupPosition;
		childIndex = childPosition;
		this.notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	public void setDataSource(List list) {
		// Fresh collections replace the old ones, so each call drops the earlier groups instead of
		// merging into them.
		group = new ArrayList();
		child = new HashMap();
		for (int i = 0; i < list.size(); i++) {
			Map map = (Map)list.get(i);
			String dczd_mc = (String)map.get(KEY_NAME);
			// A map with no category_mc yields a null name; ArrayList.indexOf and HashMap both
			// accept null, so such maps form a group named null.
			if (group.indexOf(dczd_mc) == -1) {
				List temp = new ArrayList();
				temp.add(map);
				child.put(dczd_mc, temp);
				group.add(dczd_mc);
			} else {
				((List)child.get(dczd_mc)).add(map);
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Returns the child map's "zb_id" and "zb_mc" values, then the group name, in that order. Both
	 * positions must be in range, or the list lookups throw.
	 */
	public String[] getSelected(int groupPosition, int childPosition) {
		String key_name = (String)group.get(groupPosition);
		List list = (List)child.get(key_name);
		Map vo = (Map)list.get(childPosition);
		String[] args = { (String)vo.get("zb_id"), (String)vo.get(CHILD_NAME), key_name };
		return args;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return 0L;
	}

	/**
	 * Reuses convertView when the list passes one in and inflates the child layout only when it is
	 * null. The row text is the child map's "zb_mc" value.
	 */
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View myView = convertView;
		if (myView == null) {
			myView = this.childInflater.inflate(R.layout.child, null);
		}
		TextView textview = (TextView) myView.findViewById(R.id.TextView001);
		String bgq_dm = (String) group.get(groupPosition);
		String t = (String) ((Map) ((List) child.get(bgq_dm)).get(childPosition)).get(CHILD_NAME);
 		textview.setText(t);

		return myView;
	}

	/**
	 * Group position → name → that name's list in child; every name in group has a list, since
	 * setDataSource adds both together.
	 */
	public int getChildrenCount(int groupPosition) {
		String bgq_dm = (String) group.get(groupPosition);
		int count = ((List) this.child.get(bgq_dm)).size();
		return count;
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

	/**
	 * Like child rows, group rows reuse convertView when one is given. The icon is set on every
	 * call, because a reused row may carry the other state's image.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,ViewGroup parent) {
		View myView = convertView;
		if (myView == null) {
			myView = inflater.inflate(R.layout.secondzd, null);
		}
		TextView textview = (TextView) myView.findViewById(R.id.TextView01);

		textview.setText((String) this.group.get(groupPosition));
		ImageView imageView = (ImageView) myView.findViewById(R.id.expand_image);
		if (isExpanded) {
			imageView.setImageResource(R.drawable.a_common_expandlist_open);
		} else {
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
}
