/*
 * Renders a list of string maps as rows with the values of "bgq_mc", "jdl_value" and "tb_value",
 * colouring tb_value by its sign. hasChecked holds one flag per row. setchecked marks at most one
 * row, and getView paints that row blue and the others white. listItems drives getCount and
 * getView. setDataSource replaces it and redraws, while setListItem replaces it without a redraw.
 */
package com.rensaza.csdb.sjtg.sjnanan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rensaza.csdb.sjtg.sjnanan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GraphZbAbsTbListViewAdaper extends SimpleAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private ArrayList<HashMap<String, String>> listItems;
	private ArrayList<Boolean> hasChecked = new ArrayList<Boolean>();
	
	public final class ZdListItemView {
		public TextView bgq_mc;
		public TextView jdl_tv;
		public TextView tb_tv;
	}

	public GraphZbAbsTbListViewAdaper(Context context,ArrayList<HashMap<String, String>> data,int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		Log.e("GraphZbListViewAdaper....", "init......");
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = data;
		// listItems is assigned on the line before, and getCount reads it, so the flag list starts
		// with one false entry per row.
		for (int i = 0; i < this.getCount(); i++) {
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

		// Each call inflates a new row and ignores any reused view, so the tag set below is not
		// read back here.
		convertView = listContainer.inflate(R.layout.graph_zb_abs_tb_list_item, null);

		listItemView.bgq_mc = (TextView) convertView.findViewById(R.id.bgq_tv);
		listItemView.jdl_tv = (TextView) convertView.findViewById(R.id.jdl_tv);
		listItemView.tb_tv = (TextView) convertView.findViewById(R.id.tb_tv);

		// A position past the end of the flag list adds one false flag and keeps the layout's own
		// background. Example: with 3 flags, position 3 adds a fourth. Positions inside the list
		// get blue when flagged and white otherwise.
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
		listItemView.jdl_tv.setText(listItems.get(position).get("jdl_value"));
		String tbValue = listItems.get(position).get("tb_value");
		// "-" marks a missing value and is shown grey. Any other value must parse as a double, or
		// parseDouble throws. Zero is shown as it is, in the layout's colour.
		if (tbValue.equals("-")) {
			listItemView.tb_tv.setTextColor(Color.parseColor("#333333"));
			listItemView.tb_tv.setText(tbValue);
		} else {
			if (Double.parseDouble(tbValue) > 0) {
				listItemView.tb_tv.setTextColor(Color.parseColor("#ff0000"));
				// Example: "2.3" shows as "+2.3" in red, while "-1.2" keeps its own minus sign and
				// shows in green.
				listItemView.tb_tv.setText("+"+listItems.get(position).get("tb_value"));
			}else if(Double.parseDouble(tbValue) < 0){
				listItemView.tb_tv.setTextColor(Color.parseColor("#00bc1f"));
				listItemView.tb_tv.setText(listItems.get(position).get("tb_value"));
			}else{
				listItemView.tb_tv.setText(tbValue);
			}
		}
		return convertView;
	}

	/**
	 * Clears every flag, then sets checkedID; -1 clears them all. checkedID must be below the flag
	 * count, or set throws. No redraw is requested here.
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
