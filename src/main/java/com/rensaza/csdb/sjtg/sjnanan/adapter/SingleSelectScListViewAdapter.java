/*
 * Shows a list of string maps as rows with the "ZB_MC" name over a path line. Each row has a radio
 * button and a selection icon driven by hasChecked. The public showRadio flag chooses whether the
 * selection icon or the other image is visible. setchecked keeps at most one flag set,
 * checkedChange flips one flag alone, and setAllUnChecked clears them all. getView reads the flags
 * and showRadio on every call, so changes appear only after the list redraws.
 */
package com.rensaza.csdb.sjtg.sjnanan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rensaza.csdb.sjtg.sjnanan.R;

import java.util.ArrayList;
import java.util.Map;

public class SingleSelectScListViewAdapter extends SimpleAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private ArrayList<Map<String, String>> listItems;
	private ArrayList<Boolean> hasChecked = new ArrayList<Boolean>();

	public final class ZdListItemView {
		public TextView zb_mc;
		public TextView theme_xzqh_mc;
		public RadioButton zb_radioButton;
		public LinearLayout zb_list_item;
	}

	public SingleSelectScListViewAdapter(Context context,
			ArrayList<Map<String, String>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		// Assigned before sizing the flag list, because getCount reads listItems.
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
	}

	public void setListItem(ArrayList<Map<String, String>> list) {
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
		ZdListItemView listItemView = new ZdListItemView();
		convertView = listContainer.inflate(R.layout.sclist_item, null);
		listItemView.zb_mc = (TextView) convertView.findViewById(R.id.sczb_mc);
		listItemView.theme_xzqh_mc = (TextView) convertView
				.findViewById(R.id.sc_zd1);
		listItemView.zb_radioButton = (RadioButton) convertView
				.findViewById(R.id.sc_radioButton);
		// The image shown in place of the selection icon when showRadio is false.
		ImageView iv = (ImageView)convertView.findViewById(R.id.XXXXX);
		ImageView select_iv = (ImageView)convertView.findViewById(R.id.selectIcon);

		listItemView.zb_list_item = (LinearLayout) convertView
				.findViewById(R.id.sc_list_item);

		String zbmc = listItems.get(selectID).get("ZB_MC");
		String themeMc = listItems.get(selectID).get("THEME_MC");
		String categoryMc = listItems.get(selectID).get("CATEGORY_MC");
		String themeTypeStr = "";
		// "1" picks the first fixed label and any other value the second. A map without
		// "THEME_TYE" throws NullPointerException here.
		if (listItems.get(selectID).get("THEME_TYE").equals("1")) {
			themeTypeStr = "年度";
		} else {
			themeTypeStr = "进度";
		}
		listItemView.zb_mc.setText(zbmc);
		// The string resource is read as a boolean; parseBoolean gives true only for "true", in
		// any case. When it is true, the path also gets the "XZQH_MC" value.
		if (Boolean.parseBoolean(context.getString(R.string.if_download_region))) {
			String xzqhMc = listItems.get(selectID).get("XZQH_MC");
			listItemView.theme_xzqh_mc.setText(themeTypeStr + ">" + themeMc
					+ ">" + xzqhMc);
		} else {
			listItemView.theme_xzqh_mc.setText(themeTypeStr + ">" + themeMc);
		}
		// A row past the flag list is unchecked, gets the unselected icon, and adds one false
		// flag. Inside the list, unflagged rows keep the freshly inflated layout's default icon
		// and radio state.
		if (selectID + 1 > hasChecked.size()) {
			listItemView.zb_radioButton.setChecked(false);
			select_iv.setImageResource(R.drawable.a_common_collection_item_unselected);
			hasChecked.add(false);
		} else {
			if (hasChecked.get(selectID)) {
				select_iv.setImageResource(R.drawable.a_common_collection_item_selected);
				listItemView.zb_radioButton.setChecked(true);
			}
		}
		// Exactly one of the two images is visible per row.
		if(showRadio){
			select_iv.setVisibility(View.VISIBLE);
			iv.setVisibility(View.GONE);
		}else{
			select_iv.setVisibility(View.GONE);
			iv.setVisibility(View.VISIBLE);
		}
		convertView.setTag(listItemView);

		return convertView;
	}

	public void setchecked(int checkedID) {
		for (int i = 0; i < hasChecked.size(); i++) {
			hasChecked.set(i, false);
		}
		if (checkedID != -1) {
			hasChecked.set(checkedID, true);
		}
	}
	
	/**
	 * Same as setchecked(-1): every flag becomes false, and the list length stays the same.
	 */
	public void setAllUnChecked() {
		for (int i = 0; i < hasChecked.size(); i++) {
			hasChecked.set(i, false);
		}
	}

	public boolean hasChecked(int checkedID) {
		return hasChecked.get(checkedID);
	}

	public void setDataSource(ArrayList<Map<String, String>> listItems) {
		this.listItems = listItems;
		this.notifyDataSetChanged();
	}
	/**
	 * Unlike setchecked, this leaves the other flags alone, so several rows can be flagged.
	 * Example: [false, true, false] with checkedChange(0) becomes [true, true, false].
	 */
	public void checkedChange(int checkedID) {
		hasChecked.set(checkedID, !hasChecked.get(checkedID));
	}
	
	/**
	 * Defaults to false, which hides the selection icon and shows the other image.
	 */
	public boolean showRadio = false;
}
