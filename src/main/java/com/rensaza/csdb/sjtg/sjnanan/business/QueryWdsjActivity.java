/*
 * Lists the collected indicators read through SczbDao; tapping a row shows the chart stored with
 * it. An edit mode turns the rows into check boxes and shows a delete button that removes the
 * checked rows after confirmation. SHOWPAGE separates the list (1) from the chart (2) and drives
 * onResume, head-back and the back key. The list is rebuilt from the database each time the list
 * page is shown, so rows added elsewhere appear on return.
 */
package com.rensaza.csdb.sjtg.sjnanan.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.rensaza.csdb.sjtg.sjnanan.R;
import com.rensaza.csdb.sjtg.sjnanan.adapter.SingleSelectScListViewAdapter;
import com.rensaza.csdb.sjtg.sjnanan.utils.GraphLayout;
import com.rensaza.csdb.sjtg.sjnanan.utils.MyRelativeLayout;
import com.rensaza.csdb.sjtg.sjnanan.utils.MySharedPreferences;
import com.rensaza.csdb.sjtg.sjnanan.utils.SjqxglHeadListener;
import com.rensaza.csdb.sjtg.sjnanan.utils.ZbjsViewListener;
import com.rensaza.csdb.sjtg.sjnanan.utils.dao.SczbDao;

import java.util.ArrayList;
import java.util.Map;

/**
 * 我的数据页面: 已收藏指标列表, 点击显示收藏时的图表; 编辑状态下选择多条后删除。
 */
public class QueryWdsjActivity extends Activity implements SjqxglHeadListener, ZbjsViewListener {

	private int SHOWPAGE = 1;		// 1-收藏列表;2-图表页
	private MyRelativeLayout myRelativeLayout;
	private MySharedPreferences mySharedPreferences;
	private LinearLayout listLayout;
	private ListView scListView;
	private Button deleteBtn;
	private GraphLayout graphLayout;
	private SczbDao sczbDao;
	private SingleSelectScListViewAdapter scAdapter;
	/**
	 * Replaced, not refilled, by showListPage. The item and delete listeners read it by position,
	 * so it must be the same list the current adapter shows.
	 */
	private ArrayList<Map<String, String>> scList = new ArrayList<Map<String, String>>();
	/**
	 * Survives reloads, because showListPage copies it into each new adapter's showRadio.
	 */
	private boolean editMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.querywdsj);
		mySharedPreferences = new MySharedPreferences(getApplicationContext());
		myRelativeLayout = (MyRelativeLayout) findViewById(R.id.myRelativeLayout);
		listLayout = (LinearLayout) findViewById(R.id.list_layout);
		scListView = (ListView) findViewById(R.id.sc_list);
		deleteBtn = (Button) findViewById(R.id.deletesc_button);
		graphLayout = (GraphLayout) findViewById(R.id.graph_layout);
		sczbDao = new SczbDao(this);

		scListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (editMode) {
					// 编辑状态下点击切换该行的选中状态
					scAdapter.checkedChange(position);
					scAdapter.notifyDataSetChanged();
				} else {
					// The chart comes from the row's stored ZB_DATA, XZQH_MC and THEME_TYE values,
					// with no download.
					Map<String, String> row = scList.get(position);
					showGraphPage();
					graphLayout.showGraph(row.get("ZB_DATA"), row.get("XZQH_MC"), row.get("THEME_TYE"));
				}
			}
		});
		deleteBtn.setOnClickListener(deleteOnClickEvent);

		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitApp");
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TabHostActivity parentActivity = (TabHostActivity) getParent();
		parentActivity.setCurrentContext(this);
		// Only the list page reloads on resume, so an open chart stays open.
		if (SHOWPAGE == 1) {
			showListPage();
		}
	}

	/**
	 * 收藏列表页, 每次显示时从数据库重新读取
	 */
	private void showListPage() {
		SHOWPAGE = 1;
		myRelativeLayout.refreshMyRelativeLayout();
		myRelativeLayout.getButtonHeadBack().setVisibility(View.GONE);
		listLayout.setVisibility(View.VISIBLE);
		graphLayout.setVisibility(View.GONE);
		// A new adapter is made on every call, so check marks from before a reload are dropped
		// while editMode is kept.
		scList = sczbDao.getAllData(null);
		scAdapter = new SingleSelectScListViewAdapter(this, scList, R.layout.sclist_item,
				new String[] {}, new int[] {});
		scAdapter.showRadio = editMode;
		scListView.setAdapter(scAdapter);
	}

	private void showGraphPage() {
		SHOWPAGE = 2;
		myRelativeLayout.showTitleForZxfbGraph();
		listLayout.setVisibility(View.GONE);
		graphLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 编辑按钮: 切换编辑状态(布局中 android:onClick 指向本方法)
	 */
	public void onEditClick(View view) {
		// Each toggle clears all checks, so entering edit mode always starts with nothing
		// selected.
		editMode = !editMode;
		Button editBtn = (Button) view;
		if (editMode) {
			editBtn.setText(R.string.btn_back);
			editBtn.setBackgroundDrawable(mySharedPreferences.getCancelBgDrawable());
			deleteBtn.setVisibility(View.VISIBLE);
		} else {
			editBtn.setText(R.string.btn_edit);
			editBtn.setBackgroundDrawable(mySharedPreferences.getEditBgDrawable());
			deleteBtn.setVisibility(View.GONE);
		}
		scAdapter.setAllUnChecked();
		scAdapter.showRadio = editMode;
		scAdapter.notifyDataSetChanged();
	}

	View.OnClickListener deleteOnClickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Collects the SC_ID of each checked row in list order. For example, if rows 0 and 2
			// are checked, both ids go into one deleteData call.
			final ArrayList<String> scIds = new ArrayList<String>();
			for (int i = 0; i < scList.size(); i++) {
				if (scAdapter.hasChecked(i)) {
					scIds.add(scList.get(i).get("SC_ID"));
				}
			}
			// With nothing checked the button does nothing, not even showing a dialog.
			if (scIds.size() == 0) {
				return;
			}
			new AlertDialog.Builder(QueryWdsjActivity.this)
			.setTitle(getString(R.string.alert_title))
			.setMessage(getString(R.string.confirm_delete_msg))
			.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					sczbDao.deleteData(scIds.toArray(new String[scIds.size()]));
					Toast.makeText(getApplicationContext(), R.string.delete_sc_succese_msg, Toast.LENGTH_SHORT).show();
					// Reloads from the database after deleting, which clears the checks but keeps
					// edit mode on.
					showListPage();
				}
			}).setNegativeButton(getString(R.string.cancle_text), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).show();
		}
	};

	/**
	 * Region changes are ignored, since each collected row carries its own stored data.
	 */
	@Override
	public void onSjqxglBack() {
	}

	@Override
	public void onHeadBack() {
		// Head-back acts only on the chart: it first closes an open detail view, and a second
		// press returns to the list.
		if (SHOWPAGE == 2) {
			if (findViewById(R.id.zbjs_detail_layout) != null) {
				graphLayout.removeZbjsView();
			} else {
				graphLayout.cleanWebview();
				showListPage();
			}
		}
	}

	@Override
	public void hideZbjsView() {
		graphLayout.removeZbjsView();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// On the list, back asks whether to quit; on the chart it behaves like head-back. The
			// key is always consumed.
			if (SHOWPAGE == 1) {
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.alert_title))
				.setMessage(getString(R.string.confirm_exit))
				.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						Intent intent = new Intent();
						intent.setAction("ExitApp");
						sendBroadcast(intent);		// 发送广播结束所有Activity
						QueryWdsjActivity.super.finish();
					}
				}).setNegativeButton(getString(R.string.cancle_text), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
			} else {
				onHeadBack();
			}
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(broadcastReceiver);
	}
}
