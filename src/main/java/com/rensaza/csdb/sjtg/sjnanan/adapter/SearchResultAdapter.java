/*
 * Holds search results as a JSONArray and shows each one as a name line over a path line.
 * buildData stores the given array, or for null or empty input a one-row array carrying only the
 * no-result text. clearSearchResult sets the array to null, so getCount returns 0 and getItem
 * returns null. getView reuses rows through ViewHolder and reads every field straight from the
 * stored array.
 */
package com.rensaza.csdb.sjtg.sjnanan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensaza.csdb.sjtg.sjnanan.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultAdapter extends BaseAdapter {
	private JSONArray searchResult;
	private Context context;
	private LayoutInflater mInflater;

	public SearchResultAdapter(Context context) {
		super();
		this.context = context;
		mInflater = LayoutInflater.from(context);

	}

	public void buildData(JSONArray originalDataArray) {
		// For empty input the list still shows one row, the no-result message, so getCount is 1,
		// not 0.
		if (originalDataArray == null || originalDataArray.length() == 0) {
			searchResult = new JSONArray();
			JSONObject rowData = new JSONObject();
			try {
				rowData.put("indicatrixName", context.getResources().getString(R.string.search_no_result));
			} catch (Exception e) {
				// A failed put is only logged, and the row is still added.
				e.printStackTrace();
			}
			searchResult.put(rowData);
		} else {
			// Keeps the caller's array reference, so later changes to that array show up here.
			searchResult = originalDataArray;
		}
	}

	public void clearSearchResult() {
		searchResult = null;
	}

	class ViewHolder {
		TextView indicatrixName;
		TextView ztSxName;
	}

	public int getCount() {
		return searchResult == null ? 0 : searchResult.length();
	}

	public Object getItem(int position) {
		JSONObject item = null;
		// Returns null when there is no array or the position is at or past its end.
		if (searchResult != null && position < searchResult.length()) {
			try {
				item = searchResult.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return item;
	}

	public long getItemId(int position) {

		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Builds the holder only for a new row. A reused row carries its holder in the tag set
		// here.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_result_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.indicatrixName = (TextView) convertView.findViewById(R.id.indicatrixName);
			viewHolder.ztSxName = (TextView) convertView.findViewById(R.id.ztSxNameTv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			// The name goes first: the "no result" row holds only indicatrixName.
			String indicatrixMc = searchResult.getJSONObject(position).getString("indicatrixName");
			// Strips all whitespace, not just at the ends: "A B\n" becomes "AB".
			indicatrixMc = indicatrixMc.replaceAll("\\s", "");
			viewHolder.indicatrixName.setText(indicatrixMc);
			// Cleared first, so a reused row does not keep the previous result's path.
			viewHolder.ztSxName.setText("");
			String themeTypeStr = "";
			// "1" selects one string resource and any other value the other. A row without
			// themeType throws here, and the catch leaves the path line empty.
			if (searchResult.getJSONObject(position).getString("themeType").equals("1")) {
				themeTypeStr = context.getString(R.string.search_nd_result);
			} else {
				themeTypeStr = context.getString(R.string.search_jd_result);
			}
			String themeName = searchResult.getJSONObject(position).getString("themename");
			String categoryName = searchResult.getJSONObject(position).getString("categoryName");
			String sxName = searchResult.getJSONObject(position).getString("indicatrixDataType");
			// The path reads typeLabel>themename>categoryName(indicatrixDataType).
			viewHolder.ztSxName.setText(themeTypeStr + ">" + themeName + ">" + categoryName + "(" + sxName + ")");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
