/*
 * Fills rows of the ssml_item layout with the "cname" and "caddress" values of each map in
 * listItems. getView inflates a row only when no recycled view is offered, and it keeps the row's
 * two text views in a ZdListItemView tag so that later binds skip findViewById. setDataSource
 * replaces the rows and refreshes. setListItem and clearSearchResult change the data without
 * refreshing, so the caller must call notifyDataSetChanged.
 */
package com.rensaza.csdb.sjtg.sjnanan.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rensaza.csdb.sjtg.sjnanan.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 生成并配置商事名录各区域列表
 */
public class SsmlListViewAdaper extends SimpleAdapter {
	private LayoutInflater listContainer; // 视图容器
	private ArrayList<HashMap<String, String>> listItems; // 存放组件

	protected SharedPreferences sp = null;
	protected String isMemory = "";

	static String YES = "yes";
	static String NO = "no";

	/* 构造函数 */
	public SsmlListViewAdaper(Context context,
			ArrayList<HashMap<String, String>> listItems, int resource,
			String[] from, int[] to) {

		super(context, listItems, resource, from, to);
		listContainer = LayoutInflater.from(context); // 创建视图容器对并设置上下文
		this.listItems = listItems;
	}

	/*
	 * 重新设置列表数据
	 */
	public void setListItem(ArrayList<HashMap<String, String>> listItems) {
		this.listItems = listItems;
	}

	/**
	 * The count follows this adapter's own listItems, so replacing it through setDataSource
	 * changes the number of rows shown.
	 */
	public int getCount() {
		return listItems.size(); // 返回数组的长度
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// 自定义视图
		ZdListItemView listItemView = null;

		if (convertView == null) {
			listItemView = new ZdListItemView();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.ssml_item, null);
			// 获取控件对象

			listItemView.cname_tv = (TextView) convertView
					.findViewById(R.id.cadmc_tv);
			listItemView.caddress_tv = (TextView) convertView
					.findViewById(R.id.caddress_tv);

			convertView.setTag(listItemView);
		} else {
			// A recycled row already carries the holder set at inflation, so only the two texts
			// are rebound below.
			listItemView = (ZdListItemView) convertView.getTag();
		}
		listItemView.cname_tv.setText(listItems.get(position).get(
				"cname"));
		listItemView.caddress_tv.setText(listItems.get(position).get(
				"caddress"));

		return convertView;
	}

	public final class ZdListItemView { // 自定义控件集合

		public TextView cname_tv;
		public TextView caddress_tv;
		public LinearLayout zd_list_item;

	}

	/**
	 * 
	 * 方法用途和描述: 查询后结果数据源重新设置
	 * 
	 * @param list
	 */
	public void setDataSource(ArrayList<HashMap<String, String>> list) {
		listItems = list;
		notifyDataSetChanged();
	}

	/**
	 * 
	 * 方法用途和描述: 清空查询结果数据
	 * 
	 */
	public void clearSearchResult() {
		// Empties the list object in place, so the list the caller handed in is emptied as well.
		listItems.clear();

	}

}
