/*
 * Renders a list of string maps as rows with the values of "bgq_mc" and "hb_value", colouring
 * hb_value by its sign. hasChecked keeps one selection flag per row. setchecked marks at most one
 * row, and getView paints it blue and the others white. listItems, which setDataSource replaces
 * with a redraw and setListItem replaces without one, drives the row count and content.
 */
package com.rensaza.csdb.sjtg.sjnanan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rensaza.csdb.sjtg.sjnanan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GraphZbHbListViewAdaper extends SimpleAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private ArrayList<HashMap<String, String>> listItems;
	private ArrayList<Boolean> hasChecked = new ArrayList<Boolean>();
	
	public final class ZdListItemView {
		public TextView bgq_mc;
		public TextView hb_tv;
	}

	public GraphZbHbListViewAdaper(Context context,ArrayList<HashMap<String, String>> data,int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		// Assigned before the loop, because getCount reads listItems to size the initial flag
		// list.
		this.listItems = data;
		for (int i = 0; i < getCount(); i++) {
			hasChecked.add(false);
		}
	}

	public void setListItem(ArrayList<HashMap<String, String>> list) {
		this.listItems = list;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ZdListItemView listItemView = new ZdListItemView();

		// A new row is inflated on every call, whether or not convertView is supplied.
		convertView = listContainer.inflate(R.layout.graph_zb_hb_list_item, null);

		listItemView.bgq_mc = (TextView) convertView.findViewById(R.id.bgq_tv);
		listItemView.hb_tv = (TextView) convertView.findViewById(R.id.hb_tv);

		// A position past the flag list gets one new false flag and keeps the layout background.
		// Flagged rows inside the list are blue and the rest white.
		if (position + 1 > hasChecked.size()) {
			hasChecked.add(false);
		} else {
			if (hasChecked.get(position)) {
				convertView.setBackgroundResource(R.color.blue);
			}else {
				convertView.setBackgroundResource(R.color.white);
			}
		}
		convertView.setTag(listItemView);

		listItemView.bgq_mc.setText(listItems.get(position).get("bgq_mc"));
		
		String hbValue = listItems.get(position).get("hb_value");
		// "-" stands for no value and shows in grey. Any other string must parse as a double, or
		// parseDouble throws.
		if (hbValue.equals("-")) {
			listItemView.hb_tv.setTextColor(Color.parseColor("#333333"));
			listItemView.hb_tv.setText(hbValue);
		} else {
			// Example: "1.5" shows "+1.5" in red, "-0.4" shows as is in green, and "0" shows as is
			// in the layout's colour.
			if (Double.parseDouble(hbValue) > 0) {
				listItemView.hb_tv.setTextColor(Color.parseColor("#ff0000"));
				listItemView.hb_tv.setText("+"+listItems.get(position).get("hb_value"));
			}else if(Double.parseDouble(hbValue) < 0){
				listItemView.hb_tv.setTextColor(Color.parseColor("#00bc1f"));
				listItemView.hb_tv.setText(listItems.get(position).get("hb_value"));
			}else{
				listItemView.hb_tv.setText(hbValue);
			}
		}
		return convertView;
	}

	/**
	 * Unflags every row, then flags checkedID unless it is -1. checkedID must be below the flag
	 * count. The caller must trigger a redraw to see the change.
	 */
	public void setchecked(int checkedID) {
		for (int i = 0; i < hasChecked.size(); i++) {
			hasChecked.set(i, false);
		}
		if (checkedID != -1) {
			hasChecked.set(checkedID, true);
		}
	}
	
	public void setDataSource(ArrayList<HashMap<String, String>> listItems) {
		this.listItems = listItems;
		this.notifyDataSetChanged();
	}
}
