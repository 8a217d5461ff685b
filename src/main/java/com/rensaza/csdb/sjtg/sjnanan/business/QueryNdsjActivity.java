/*
 * Drives a three-step screen inside a tab: a theme list for the current region, then the chosen
 * theme's categories and indicators as an expandable tree, then a chart of one indicator. Each
 * step calls getDataFromServer, which downloads into resultStr on a worker thread and posts a
 * message whose obj is a resource string naming what arrived. handler1 matches that string against
 * the tag fields, parses the JSON and switches the page. SHOWPAGE records the visible step and
 * steers onResume, the head-back button and the back key.
 */
package com.rensaza.csdb.sjtg.sjnanan.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.rensaza.csdb.sjtg.sjnanan.R;
import com.rensaza.csdb.sjtg.sjnanan.adapter.ExpandTreeViewAdapter;
import com.rensaza.csdb.sjtg.sjnanan.adapter.SingleSelectZdListViewAdaper;
import com.rensaza.csdb.sjtg.sjnanan.utils.GraphLayout;
import com.rensaza.csdb.sjtg.sjnanan.utils.MyRelativeLayout;
import com.rensaza.csdb.sjtg.sjnanan.utils.MySharedPreferences;
import com.rensaza.csdb.sjtg.sjnanan.utils.SjqxglHeadListener;
import com.rensaza.csdb.sjtg.sjnanan.utils.ZbjsViewListener;
import com.rensaza.csdb.sjtg.sjnanan.utils.download.DownloadUtils;
import com.rensaza.csdb.sjtg.sjnanan.utils.http.CustomerProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 年度数据页面: 专题列表 -> 专题的分类与指标 -> 指标图表。QueryJdsjActivity 以进度数据的资源复用本页面。
 */
public class QueryNdsjActivity extends Activity implements SjqxglHeadListener, ZbjsViewListener {
	private static final String TAG = "QueryNdsjActivity";

	// 本页面所用的布局、请求地址片段、消息标识和图表类型("1"年度,"2"进度)
	protected int layoutId = R.layout.queryndsj;
	protected int servicePartId = R.string.ndsj_service_part;
	protected int themeReqId = R.string.nd_theme_req_page;
	protected int categoryReqId = R.string.nd_category_req_part;
	protected int zbReqPart1Id = R.string.nd_zb_req_part1;
	protected int zbReqPart2Id = R.string.nd_zb_req_part2;
	/**
	 * Each request has a data tag, sent when its download succeeds, and a thread tag, sent by the
	 * 5-second timer. handler1 tells them apart only by these string values, so the data tags must
	 * differ from one another and from every thread tag.
	 */
	protected int zdListDataId = R.string.nd_zd_list_data;
	protected int zdListThreadId = R.string.nd_zd_list_thread;
	protected int categoryListDataId = R.string.nd_catogry_list_data;
	protected int categoryListThreadId = R.string.nd_catogry_list_thread;
	protected int zbListDataId = R.string.nd_zb_list_data;
	protected int zbListThreadId = R.string.nd_zb_list_thread;
	protected String themeType = "1";

	private int SHOWPAGE = 1;		// 1-专题列表;2-分类指标列表;3-图表页
	private MySharedPreferences mySharedPreferences;
	private MyRelativeLayout myRelativeLayout;
	private LinearLayout ztListLayout;
	private LinearLayout expandListLayout;
	private ListView ztListView;
	private ExpandableListView expandListView;
	private GraphLayout graphLayout;
	private SingleSelectZdListViewAdaper ztAdapter;
	private ExpandTreeViewAdapter expandAdapter;
	/**
	 * One map per theme, with keys theme_id and theme_mc. The item listener reads theme_id by row
	 * position, so the order must match the adapter's rows.
	 */
	private ArrayList<HashMap<String, String>> themeList = new ArrayList<HashMap<String, String>>();
	/**
	 * Null until the first load; showZtPage compares the stored region with it to decide whether
	 * the theme list is stale.
	 */
	private String lastRegionId;
	private String categoryMc = "";

	private ProgressDialog mydialog;
	/**
	 * Written by the worker thread and read by handler1 after a message arrives. It is reset to ""
	 * at the start of each download so that a timeout can tell nothing came back.
	 */
	private String resultStr = "";
	private DownloadUtils loader = null;
	private Timer timer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		mySharedPreferences = new MySharedPreferences(getApplicationContext());
		myRelativeLayout = (MyRelativeLayout) findViewById(R.id.myRelativeLayout);
		ztListLayout = (LinearLayout) findViewById(R.id.zt_list_layout);
		expandListLayout = (LinearLayout) findViewById(R.id.expand_list_layout);
		ztListView = (ListView) findViewById(R.id.zt_list);
		expandListView = (ExpandableListView) findViewById(R.id.expand_list);
		graphLayout = (GraphLayout) findViewById(R.id.graph_layout);

		ztAdapter = new SingleSelectZdListViewAdaper(this, themeList, R.layout.firstzd,
				new String[] { "theme_mc" }, new int[] { R.id.firstzd_mc });
		ztListView.setAdapter(ztAdapter);
		ztListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ztAdapter.setchecked(position);
				ztAdapter.notifyDataSetChanged();
				// 下载所选专题的分类和指标
				getDataFromServer(getString(categoryReqId) + themeList.get(position).get("theme_id"),
						categoryListDataId, categoryListThreadId);
			}
		});

		expandAdapter = new ExpandTreeViewAdapter(this);
		expandListView.setAdapter(expandAdapter);
		expandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				expandAdapter.setSelectedIndexes(groupPosition, childPosition);
				// {zb_id, zb_mc, 分类名称}
				String[] selected = expandAdapter.getSelected(groupPosition, childPosition);
				categoryMc = selected[2];
				getDataFromServer(getString(zbReqPart1Id) + selected[0] + getString(zbReqPart2Id),
						zbListDataId, zbListThreadId);
				return true;
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitApp");
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requires hosting by TabHostActivity, as in the other tab screens.
		TabHostActivity parentActivity = (TabHostActivity) getParent();
		parentActivity.setCurrentContext(this);
		// Only the theme page refreshes on resume, so returning to an open category list or chart
		// leaves it as it was.
		if (SHOWPAGE == 1) {
			showZtPage();
		}
	}

	/**
	 * 专题列表页; 地区改变或列表为空时重新下载
	 */
	private void showZtPage() {
		SHOWPAGE = 1;
		myRelativeLayout.refreshMyRelativeLayout();
		myRelativeLayout.getButtonHeadBack().setVisibility(View.GONE);
		ztListLayout.setVisibility(View.VISIBLE);
		expandListLayout.setVisibility(View.GONE);
		graphLayout.setVisibility(View.GONE);
		String currentRegionId = mySharedPreferences.getcurrentRegionId();
		// Reloads when the list is empty or the region in preferences differs from the last load.
		// For example, if 12 themes are already loaded for an unchanged region, coming back to
		// this page sends no request.
		if (themeList.size() == 0 || !currentRegionId.equals(lastRegionId)) {
			lastRegionId = currentRegionId;
			getDataFromServer(getString(themeReqId) + lastRegionId, zdListDataId, zdListThreadId);
		}
	}

	private void showCategoryPage() {
		SHOWPAGE = 2;
		myRelativeLayout.showTitleForZxfbGraph();
		ztListLayout.setVisibility(View.GONE);
		expandListLayout.setVisibility(View.VISIBLE);
		graphLayout.setVisibility(View.GONE);
	}

	/**
	 * ztListLayout is left alone because a chart is opened only from the category page, where that
	 * layout is already hidden.
	 */
	private void showGraphPage() {
		SHOWPAGE = 3;
		myRelativeLayout.showTitleForZxfbGraph();
		expandListLayout.setVisibility(View.GONE);
		graphLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 在工作线程中下载 online_android_url + 服务片段 + part + 后缀; 成功时发送 dataTagId 消息, 5 秒后发送 threadTagId 消息
	 */
	private void getDataFromServer(String part, final int dataTagId, final int threadTagId) {
		// For a part P the address is online_android_url, then this screen's service part, then P,
		// then online_request_postfix; only P varies per request.
		final String downloadpath = getString(R.string.online_android_url) + getString(servicePartId)
				+ part + getString(R.string.online_request_postfix);
		Log.i(TAG, "downloadpath====" + downloadpath);
		// Without a network this only shows a toast: no dialog, no thread, and the page stays
		// unchanged.
		if (!CustomerProtocol.checkNet(this)) {
			Toast.makeText(getApplicationContext(), R.string.checkNet, Toast.LENGTH_SHORT).show();
			return;
		}
		// 上一次下载未完成时, 替换它的等待框和计时器
		if (mydialog != null) {
			mydialog.dismiss();
		}
		if (timer != null) {
			timer.cancel();
		}
		// Indeterminate and not cancelable, so the user waits until handler1 dismisses it on the
		// first message of either kind.
		mydialog = ProgressDialog.show(this, getString(R.string.download_progressdialog_message),
				getString(R.string.download_progressdialog_title), true, false);
		new Thread() {
			@Override
			public void run() {
				resultStr = "";
				loader = new DownloadUtils(QueryNdsjActivity.this, downloadpath);
				// Created on the worker thread; its task fires once, after 5000 ms, and posts the
				// thread tag.
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Message msg = handler1.obtainMessage();
						msg.obj = getString(threadTagId);
						msg.sendToTarget();
					}
				}, 5000);
				// Blocks for up to DownloadUtils' connect and read timeouts. A failure returns "",
				// in which case no data message is sent and only the timer's message ends the
				// wait.
				resultStr = loader.downloadData();
				if (!resultStr.equals("")) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					Message msg = handler1.obtainMessage();
					msg.obj = getString(dataTagId);
					msg.sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Created with the activity on the main thread, so messages are handled there and may touch
	 * views. Every message closes the progress dialog first.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mydialog != null) {
				mydialog.dismiss();
				mydialog = null;
			}
			String msgStr = String.valueOf(msg.obj);
			try {
				if (msgStr.equals(getString(zdListDataId))) {
					// [{themeId, themename}]
					JSONArray themes = new JSONArray(resultStr);
					// The list is cleared only after the reply has parsed as an array, so a reply
					// that is not an array keeps the old themes.
					themeList.clear();
					for (int i = 0; i < themes.length(); i++) {
						HashMap<String, String> hs = new HashMap<String, String>();
						hs.put("theme_id", themes.getJSONObject(i).getString("themeId"));
						hs.put("theme_mc", themes.getJSONObject(i).getString("themename"));
						themeList.add(hs);
					}
					ztAdapter.setchecked(-1);
					ztAdapter.setDataSource(themeList);
				} else if (msgStr.equals(getString(categoryListDataId))) {
					// [{categoryName, indicatrixs:[{indicatrixId, indicatrixName}]}]
					JSONArray categories = new JSONArray(resultStr);
					// Each indicator becomes one flat row that carries its category name. For
					// example, a category with 3 indicators gives 3 rows sharing one KEY_NAME, and
					// each row keeps its zb_id for the later chart request.
					ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < categories.length(); i++) {
						JSONObject category = categories.getJSONObject(i);
						JSONArray zbs = category.getJSONArray("indicatrixs");
						for (int j = 0; j < zbs.length(); j++) {
							HashMap<String, String> hs = new HashMap<String, String>();
							hs.put(ExpandTreeViewAdapter.KEY_NAME, category.getString("categoryName"));
							hs.put(ExpandTreeViewAdapter.CHILD_NAME, zbs.getJSONObject(j).getString("indicatrixName"));
							hs.put("zb_id", zbs.getJSONObject(j).getString("indicatrixId"));
							rows.add(hs);
						}
					}
					expandAdapter.setDataSource(rows);
					for (int i = 0; i < expandAdapter.getGroupCount(); i++) {
						expandListView.expandGroup(i);
					}
					showCategoryPage();
				} else if (msgStr.equals(getString(zbListDataId))) {
					// 服务端返回 error 时不打开图表页
					if (!new JSONObject(resultStr).has("error")) {
						showGraphPage();
						graphLayout.showGraphForJdNd(resultStr, categoryMc, themeType);
					}
				} else {
					// 超时: 停止计时器, 未取得数据时提示
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					// When the timer fires first, the dialog closes and a toast shows. A download
					// that finishes later still posts its data message and updates the page.
					if (resultStr.equals("")) {
						Toast.makeText(getApplicationContext(), R.string.getresultstr_network, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onSjqxglBack() {
		// 地区改变后回到专题列表并重新下载
		showZtPage();
	}

	@Override
	public void onHeadBack() {
		// On the chart page, head-back first closes an open indicator detail view, found by its id
		// in the view tree; only a second press leaves the chart. On the theme list it does
		// nothing.
		if (SHOWPAGE == 3) {
			if (findViewById(R.id.zbjs_detail_layout) != null) {
				graphLayout.removeZbjsView();
			} else {
				graphLayout.cleanWebview();
				showCategoryPage();
			}
		} else if (SHOWPAGE == 2) {
			showZtPage();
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
			if (SHOWPAGE == 1) {
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.alert_title))
				.setMessage(getString(R.string.confirm_exit))
				.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						Intent intent = new Intent();
						intent.setAction("ExitApp");
						sendBroadcast(intent);		// 发送广播结束所有Activity
						QueryNdsjActivity.super.finish();
					}
				}).setNegativeButton(getString(R.string.cancle_text), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
			} else {
				onHeadBack();
			}
			// The back key is always consumed here, so super never finishes the activity by
			// itself.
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
		unregisterReceiver(broadcastReceiver);
	}
}
