/*
 * A single-select list of string maps. Each row shows the value stored under mapKey and a radio
 * button whose state comes from hasChecked. setchecked clears every flag and sets one.
 * hasChecked(int) reads one flag, and getHasChecked returns the live flag list, so callers see
 * later changes. setDataSource swaps the rows and redraws; setListItem swaps them without a
 * redraw.
 */
package com.rensaza.csdb.sjtg.sjnanan.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rensaza.csdb.sjtg.sjnanan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SingleSelectBgqListViewAdaper extends SimpleAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private ArrayList<HashMap<String, String>> listItems;
	private ArrayList<Boolean> hasChecked = new ArrayList<Boolean>();
	private String mapKey;

	public final class ZdListItemView {
	public TextView bgq_mc_tv ;
	public RadioButton firstzd_radioButton;
    public LinearLayout zd_list_item; 
	}

	public SingleSelectBgqListViewAdaper(Context context,ArrayList<HashMap<String, String>> data,int resource, String[] from, int[] to,
			String mapKey) {
		super(context, data, resource, from, to);
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		// listItems must be set before getCount is called below to size the flag list.
		this.listItems = data;
		if (hasChecked.size() != 0) {
			for (int i = hasChecked.size() - 1; i < this.getCount(); i++) {
				hasChecked.add(false);
			}
		} else {
			for (int i = 0; i < this.getCount(); i++) {
				hasChecked.add(false);
			}
		}
		this.mapKey = mapKey;
	}

	public void setListItem(ArrayList<HashMap<String, String>> list) {
		this.listItems = list;
	}
	public ArrayList<Boolean> getHasChecked() {
		return hasChecked;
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

	public View getView(int selectID, View convertView, ViewGroup parent) {
		View view = null;
		ZdListItemView listItemView = null;

		// Every row is inflated anew; convertView is not reused.
		listItemView = new ZdListItemView();
		view = listContainer.inflate(R.layout.popupbgq, null);
		listItemView.bgq_mc_tv = (TextView) view
				.findViewById(R.id.firstzd_mc);
		listItemView.firstzd_radioButton = (RadioButton) view
				.findViewById(R.id.firstzd_radioButton);
		listItemView.zd_list_item = (LinearLayout) view
				.findViewById(R.id.firstzd_list_item);
		// A row past the flag list is shown unchecked and adds one false flag. Inside the list,
		// only flagged rows are checked; the rest keep the freshly inflated layout's default.
		if (selectID + 1 > hasChecked.size()) {
			listItemView.firstzd_radioButton.setChecked(false);
			hasChecked.add(false);
		} else {
			if (hasChecked.get(selectID)) {
				listItemView.firstzd_radioButton.setChecked(true);
			}
		}
		view.setTag(listItemView);

		// Logs each row's text at error level on every call.
		Log.e("BgqAdapter....", "bgq====" + listItems.get(selectID).get(mapKey));
		listItemView.bgq_mc_tv.setText(listItems.get(selectID).get(mapKey));

		return view;
	}

	/**
	 * Clears all flags, then sets checkedID unless it is -1. checkedID must be below the flag
	 * count, or set throws.
	 */
	public void setchecked(int checkedID) {
		for (int i = 0; i < hasChecked.size(); i++) {
			hasChecked.set(i, false);
		}
		if (checkedID != -1) {
			hasChecked.set(checkedID, true);
		}
	}

	/**
	 * Throws IndexOutOfBoundsException for an index not yet in the flag list.
	 */
	public boolean hasChecked(int checkedID) {
		return hasChecked.get(checkedID);
	}

	/**
	 * The flag list is not resized here. Rows beyond it get flags as getView reaches them.
	 */
	public void setDataSource(ArrayList<HashMap<String, String>> listItems) {
		this.listItems = listItems;
		this.notifyDataSetChanged();
	}
}
