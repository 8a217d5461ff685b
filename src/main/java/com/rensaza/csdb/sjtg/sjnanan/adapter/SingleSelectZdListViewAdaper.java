/*
 * Backs a single-choice list: each row is inflated fresh from the firstzd layout and shows the
 * "theme_mc" text of its map, plus an icon looked up by that text when a stored preference turns
 * icons on. The selection lives in hasChecked, one Boolean per row kept beside listItems.
 * setchecked clears every entry and marks one, getView copies the stored state onto the row's
 * radio button, and hasChecked(int) reads it back. setDataSource swaps the rows and refreshes the
 * list, while setListItem only swaps them and leaves the refresh to the caller.
 */
package com.rensaza.csdb.sjtg.sjnanan.adapter;

import android.content.Context;
import android.content.SharedPreferences;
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
import java.util.HashMap;

/**
 * 生成并配置指定资料清单各区域列表
 */
public class SingleSelectZdListViewAdaper extends SimpleAdapter {
	private LayoutInflater listContainer; // 视图容器
	private ArrayList<HashMap<String, String>> listItems; // 存放组件
	private Context context;
	/**
	 * Index i holds the selection of row i; setchecked keeps at most one entry true.
	 */
	private ArrayList<Boolean> hasChecked = new ArrayList<Boolean>(); // 存放checkbox是否被选中状态
	protected SharedPreferences sp = null;
	protected String isMemory = "";

	static String YES = "yes";
	static String NO = "no";

	/* 构造函数 */
	public SingleSelectZdListViewAdaper(Context context,
			ArrayList<HashMap<String, String>> listItems, int resource,
			 String[] from, int[] to) {

		super(context, listItems, resource, from, to);

		this.context = context;
		listContainer = LayoutInflater.from(context); // 创建视图容器对并设置上下文
		// Must be assigned before the loops below, because getCount reads listItems.size().
		this.listItems = listItems;
		if (hasChecked.size() != 0) { // 当hasChecked里面元素比列表数少时，开始为新
			// 的列表项向hasChecked里面填充元素
			for (int i = hasChecked.size() - 1; i < getCount(); i++) {
				hasChecked.add(false);
			}
		} else { // hasChecked里面没有元素时，初始化设置全为false，未选择状态
			// Gives each current row one unchecked entry, so the flags line up with the rows by
			// index.
			for (int i = 0; i < getCount(); i++) {
				hasChecked.add(false);
			}
		}
	}

	/*
	 * 重新设置列表数据
	 */
	public void setListItem(
			ArrayList<HashMap<String, String>> listItems) {
		this.listItems = listItems;
	}

	public ArrayList<Boolean> getHasChecked() {
		return hasChecked;
	}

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

		final int selectID = position;

		// 自定义视图
		ZdListItemView listItemView = null;

		// 每一行都重新生成视图，不复用convertView
		listItemView = new ZdListItemView();
		// 获取list_item布局文件的视图
		convertView = listContainer.inflate(R.layout.firstzd, null);
		// 获取控件对象

		listItemView.zd_icon = (ImageView) convertView
				.findViewById(R.id.zd_icon);

		listItemView.firstzd_mc = (TextView) convertView
				.findViewById(R.id.firstzd_mc);
		listItemView.firstzd_radioButton = (RadioButton) convertView
				.findViewById(R.id.firstzd_radioButton);

		listItemView.zd_list_item = (LinearLayout) convertView
				.findViewById(R.id.firstzd_list_item);

		// A row past the end of hasChecked, as after the data was replaced with a longer list,
		// appends one false entry and shows unchecked.
		if (selectID + 1 > hasChecked.size()) {
			listItemView.firstzd_radioButton.setChecked(false);
			hasChecked.add(false);
		} else {
			// Only a true flag touches the button; a false one leaves the freshly inflated button
			// as the layout sets it.
			if (hasChecked.get(selectID) == true) {
				listItemView.firstzd_radioButton.setChecked(true);
			}
		}

		convertView.setTag(listItemView);

		String ztFileName = context.getResources().getString(R.string.zt_icon_sp);
		sp = context.getSharedPreferences(ztFileName, Context.MODE_PRIVATE);
		// The icon is shown only when the "isMemory" entry reads "yes"; a missing entry defaults
		// to "no".
		isMemory = sp.getString("isMemory", NO);
		if(sp != null && isMemory.equals(YES)){
			String themeMc = listItems.get(position).get("theme_mc").toString();
			// Cuts the text at the first half-width, or else full-width, opening bracket so it
			// matches the preference key, e.g. "人口(万人)" becomes "人口".
			if(themeMc.contains("(")){
				themeMc = themeMc.substring(0, themeMc.indexOf("("));
			}else if(themeMc.contains("（")){
				themeMc = themeMc.substring(0, themeMc.indexOf("（"));
			}
			// The stored value is a drawable name; a missing key gives "", which falls back to the
			// default icon name.
			String imgname = sp.getString(themeMc, "");
			if(imgname.equals("")){
				imgname = context.getResources().getString(R.string.zt_dqsczz_icon);
			}
			
			int imgid = context.getResources().getIdentifier(imgname, "drawable", context.getString(R.string.package_name));
			
			// getIdentifier returns 0 when no drawable of that name exists, so the default icon is
			// resolved instead.
			if(imgid == 0){
				imgid = context.getResources().getIdentifier(context.getResources().getString(R.string.zt_dqsczz_icon), "drawable", context.getString(R.string.package_name));
			}
			
			listItemView.zd_icon.setImageResource(imgid);
			
		}
		// 设置文字
		listItemView.firstzd_mc.setText(listItems.get(position).get(
				"theme_mc"));

		return convertView;
	}

	public final class ZdListItemView { // 自定义控件集合

		public TextView firstzd_mc;
		public RadioButton firstzd_radioButton;
		public LinearLayout zd_list_item;
		public ImageView zd_icon;

	}


	/*
	 * 将指定checkbox序号选中状态设置为true，并把其他的checkbox选中状态设置为false
	 */
	public void setchecked(int checkedID) {
		for (int i = 0; i < hasChecked.size(); i++) {
			hasChecked.set(i, false); // 把所有复选框状态设为初始的，即未选中状态

		}
		// -1 leaves every row unselected; any other id must be below hasChecked's size or
		// ArrayList.set throws.
		if (checkedID != -1) {
			hasChecked.set(checkedID, true); // 把选中的复选框设为选择状态
		}
	}

	/*
	 * 查看一条列表是否被选中，true为已将被选中，false没有被选中
	 */
	public boolean hasChecked(int checkedID) {

		// Throws IndexOutOfBoundsException for an id outside hasChecked.
		return hasChecked.get(checkedID);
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

}
