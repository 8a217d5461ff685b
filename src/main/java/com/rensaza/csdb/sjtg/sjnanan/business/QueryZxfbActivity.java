/*
 * Shows a region's latest published indicator list and, when an item is tapped, a graph of that
 * one indicator, fetching both from the server on background threads. The list and indicator
 * requests share one path: check the network, show a dialog, start a Timer that posts a failure
 * after 5000 ms, then start a worker thread that downloads and parses JSON, cancels the timer and
 * posts the result to a Handler created on the main thread. The region-list request follows the
 * same path without showing a dialog. Depending on a resource flag, onResume either fetches the
 * region list first, whose handler saves region ids to preferences and then refreshes the list, or
 * refreshes the list directly when the stored region id changed or the list is empty. The static
 * SHOWPAGE value switches between list and graph pages and decides what the back key does, and an
 * ExitApp broadcast finishes the activity.
 */
package com.rensaza.csdb.sjtg.sjnanan.business;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.rensaza.csdb.sjtg.sjnanan.R;
import com.rensaza.csdb.sjtg.sjnanan.adapter.ZxfbAdapter;
import com.rensaza.csdb.sjtg.sjnanan.utils.GraphLayout;
import com.rensaza.csdb.sjtg.sjnanan.utils.MyRelativeLayout;
import com.rensaza.csdb.sjtg.sjnanan.utils.MySharedPreferences;
import com.rensaza.csdb.sjtg.sjnanan.utils.OnZxfbItemClickListener;
import com.rensaza.csdb.sjtg.sjnanan.utils.SjqxglHeadListener;
import com.rensaza.csdb.sjtg.sjnanan.utils.ZbjsViewListener;
import com.rensaza.csdb.sjtg.sjnanan.utils.download.DownloadUtils;
import com.rensaza.csdb.sjtg.sjnanan.utils.http.CustomerProtocol;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryZxfbActivity extends Activity implements SjqxglHeadListener, 
	OnZxfbItemClickListener, ZbjsViewListener {

	private static final String TAG = "QueryZxfbActivity";
	private MySharedPreferences mySharedPreferences;
	private GraphLayout graph_layout;
	private LinearLayout listLayout;
	private ListView zxfbListView;
	private ZxfbAdapter zxfbAdapter;
	private ProgressDialog sjqxglDialog;
	private TextView dataTimeTv;		// 显示网页获取到的数据更新时间

	private String lastRegionId;				// 最后一次获取地市的regionId
	private DownloadRegionThread regionDataThread;	// 获取地市列表的线程
	private HashMap<String, String> regionHs;		// 区域regionId散列表，默认为空
	private MyRelativeLayout myRelativeLayout;									// 市监局信息条
	private Context context;
	private ProgressDialog waitingDialog;		// 正在等待框
	/**
	 * Action of the broadcast that the repeating update-check alarm sends.
	 */
	private String CHECKCM_UPDATESOFT = "CHECK_UPDATE_SOFT";
	/**
	 * Alarm repeat interval in milliseconds: 10000 means one update-check broadcast every 10
	 * seconds.
	 */
	private long checkUpdateSoftInterval = 10000;
	/**
	 * Raw reply text of the latest-list request; it is only parsed when it is not empty.
	 */
	private String resultStr = "";
	private DownloadUtils loader = null;			// 下载器
	private Timer timer = null;
	private DownloadUtils zbLoader = null;			// 指标数据下载器
	private Timer zbTimer = null;
	/**
	 * Reset to "" when each indicator request starts, so the timeout handler can tell whether any
	 * reply arrived for this request.
	 */
	private String zbResultStr = "";
	private ProgressDialog zbDialog;			// 指标数据等待框
	private DownloadUtils regionLoader = null;		// 地市列表下载器
	private Timer regionTimer = null;
	/**
	 * Raw reply text of the region-list request, reset to "" on each request.
	 */
	private String regionResultStr = "";
	/**
	 * Static, so the value is shared by every instance; onHeadBack and dispatchKeyEvent read it to
	 * pick what back does.
	 */
	private static int SHOWPAGE = 1;				// 区分当前显示页:1-列表页;2-图表页
	
	/**
	 * JSON text of the last usable indicator reply, passed to graph_layout when handler1 gets the
	 * data message.
	 */
	private String zbDataStr = "";
	private DownloadZbThread zbDataThread;		// 获取某一指标数据的线程
	private DownloadZxfbThread zxfbDataThread = null;	// 用来获取主页面 最新发布的数据
	/**
	 * Cleared after the first successful region-list result, so the region dialog opens only once
	 * per instance.
	 */
	private Boolean ifFirstShow = true;				// 是否是第一次显示
	/**
	 * Message codes for uiHandler: data arrived, or the 5 second timeout fired.
	 */
	public static final int RETURN_DATA = 1;
	public static final int RETURN_DATA_ERROR = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mySharedPreferences = new MySharedPreferences(getApplicationContext());
		// Starts equal to the stored id, so on the first onResume an id change alone does not
		// trigger a refresh; the empty-list check decides.
		lastRegionId = mySharedPreferences.getcurrentRegionId();		// 初始化ID
		context = this;
		// 加载主页面
		setContentView(R.layout.queryzxfb);
		listLayout = (LinearLayout)findViewById(R.id.list_layout);
		graph_layout = (GraphLayout)findViewById(R.id.graph_layout);
		dataTimeTv = (TextView)findViewById(R.id.dataTime);
		myRelativeLayout = (MyRelativeLayout)findViewById(R.id.myRelativeLayout);
		// 注册本地的广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitApp");
		// Paired with unregisterReceiver in onDestroy; the same receiver object must be used for
		// both calls.
		registerReceiver(broadcastReceiver, filter);
		// 初始化列表
		initList();
		ShareSDK.initSDK(this);		// 初始化第三方分享服务
		// 检查版本更新
		chedkUpdataSoft();
	}
	
	@Override   
	protected void onResume() {   
		super.onResume();
		// Runs as a child of TabHostActivity; getParent is cast to it to register this activity as
		// the current context.
		TabHostActivity parentActivity = (TabHostActivity)getParent();
		parentActivity.setCurrentContext(this);			// 设置成当前context
		// 如果能够从网络下载地市列表
		if (Boolean.parseBoolean(getString(R.string.if_download_region))) {
			getRegionDataFromServer();		// 获取地市列表和对应的reionId和qiyeRegion
		}
		else {
			boolean ifNeedRefresh = false;
			String currentRegionId = mySharedPreferences.getcurrentRegionId();
			showListPage();		// 显示列表页
			// 如果地市ID有改变或者列表长度为0则需要刷新
			if ((lastRegionId == null && currentRegionId != null)
					|| (lastRegionId != null && !lastRegionId.equals(currentRegionId))) {
				lastRegionId = currentRegionId;
				ifNeedRefresh = true;
			}
			else if (zxfbAdapter.getCount() == 0) {
				ifNeedRefresh = true;
			}
			// The refresh is skipped only for an empty-string id; a null id still refreshes, and
			// String.valueOf then puts "null" into the request path.
			if (ifNeedRefresh && !"".equals(lastRegionId)) {
				refreshZxfb();
			}
			// Redraws the header bar for the current region in both cases.
			myRelativeLayout.refreshMyRelativeLayout();
		}
	}
	

	// ListView 查询字段
	private void initList() {
		zxfbListView = (ListView)findViewById(R.id.zxfbList);
		zxfbAdapter = new ZxfbAdapter(this);
		zxfbListView.setAdapter(zxfbAdapter);
	}

	/**
	 * 图表页显示
	 */
	public void showGraphPage() {
		// SHOWPAGE is set first so that later back handling sees the graph page.
		SHOWPAGE = 2;
		myRelativeLayout.showTitleForZxfbGraph();
		listLayout.setVisibility(LinearLayout.GONE);
		graph_layout.setVisibility(LinearLayout.VISIBLE);
	}
	
	/**
	 * 列表页显示
	 */
	public void showListPage() {
		SHOWPAGE = 1;
		myRelativeLayout.showTitleForZxfbList();
		listLayout.setVisibility(LinearLayout.VISIBLE);
		graph_layout.setVisibility(LinearLayout.GONE);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		View v = findViewById(R.id.zbjs_detail_layout);
		// The detail view is found by id only while it is attached, so removeZbjsView runs only
		// when there is something to remove.
		if (v != null) {		// 注销掉指标详情界面右侧悬浮View
			graph_layout.removeZbjsView();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);		// 注销掉本地广播
		ShareSDK.stopSDK(this);		// 停止第三方分享服务
	}
	
	/**
	 * 刷新最新发布的内容
	 */
	private void refreshZxfb() {
		getZxfbDataFromServer();
	}
	
	@Override
	public void onSjqxglBack() {
		// The stored id is read again because the region choice has just changed.
		lastRegionId = mySharedPreferences.getcurrentRegionId();
		// Refreshes when the id is null or non-empty; only an empty string "" skips the refresh.
		if ((lastRegionId == null) || !"".equals(lastRegionId)) {
			refreshZxfb();		// 刷新最新发布的数据
		}
	}
	
	@Override
	public void onHeadBack() {
		// Does nothing on the list page; on the graph page the first press closes the detail view
		// and the next returns to the list.
		if (SHOWPAGE == 2) {
			View v = findViewById(R.id.zbjs_detail_layout);
			if (v != null) {
				graph_layout.removeZbjsView();
			}
			else {
				showListPage();
			}
		}
	}
	
	/**
	 * 从服务端请求最新发布数据。
	 */
	public void getZxfbDataFromServer() {
		// Without a network only a toast appears; no dialog, timer or thread is started.
		boolean ifNetWorkUsable = CustomerProtocol.checkNet(getApplicationContext());
		if (!ifNetWorkUsable) {
			String info = getResources().getString(R.string.checkNet);
			Toast toast = Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		String title = getResources().getString(R.string.download_progressdialog_message);
		String message = getResources().getString(R.string.download_progressdialog_title);
		// Indeterminate and not cancelable, so only a handler can close it. A refresh started
		// while an earlier one still runs replaces its dialog and timer.
		if (waitingDialog != null) {
			waitingDialog.dismiss();
		}
		if (timer != null) {
			timer.cancel();
		}
		waitingDialog = ProgressDialog.show(context, title, message, true, false);
		// The request path is built and the loader created off the main thread; the list thread is
		// started after the timer.
		new Thread() {
			@Override
			public void run() {
				// Path is online_android_url + zxfb_url + region id + online_request_postfix.
				String downloadpath = getResources().getString(R.string.online_android_url).concat(
						getResources().getString(R.string.zxfb_url)).concat(String.valueOf(lastRegionId)).concat
						(getResources().getString(R.string.online_request_postfix));
				// Assigned before DownloadZxfbThread starts, and getZxfbFormWeb reads it from that
				// thread.
				loader = new DownloadUtils(QueryZxfbActivity.this, downloadpath);
				// The list, indicator and region requests each keep their own loader, timer and
				// result.
				timer = new Timer();
				// Fires RETURN_DATA_ERROR after 5000 ms unless getZxfbFormWeb cancels it first, so
				// an empty or unparsable reply ends in the error toast.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Message msg = uiHandler.obtainMessage();
						msg.what = RETURN_DATA_ERROR;
						msg.sendToTarget();
					}
				}, 5000);
				zxfbDataThread = new DownloadZxfbThread();
				zxfbDataThread.start();
			}
		}.start();
	}
	
	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RETURN_DATA:
				Log.i("---zxfb handleMessage", "RETURN_DATA begin");
				// msg.obj carries the JSONArray parsed by getZxfbFormWeb.
				JSONArray zxfbData = (JSONArray) msg.obj;
				refreshUIWithData(zxfbData);
				if (waitingDialog != null) {
					Log.i("---zxfb handleMessage", "dismiss waitingDialog begin");
					waitingDialog.dismiss();
					// Set to null so a later message does not dismiss the same dialog again.
					waitingDialog = null;
					Log.i("---zxfb handleMessage", "dismiss waitingDialog end");
				}
				Log.i("---zxfb handleMessage", "RETURN_DATA end");
				break;
			case RETURN_DATA_ERROR:
				Log.i("---zxfb handleMessage", "RETURN_DATA_ERROR begin");
				if (waitingDialog != null) {
					Log.i("---zxfb handleMessage", "dismiss waitingDialog begin");
					waitingDialog.dismiss();
					Log.i("---zxfb handleMessage", "dismiss waitingDialog end");
					waitingDialog = null;
				}
				// Only cancelled here: the download thread may still be reading the field.
				if (timer != null) {
					timer.cancel();
				}
				Log.i("---zxfb handleMessage", "RETURN_DATA_ERROR end");
				String info = getResources().getString(R.string.data_error);
				Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
				break;
			default:
				Log.i("---zxfb handleMessage", "DEFAULT");
				break;
			}
		}
	};
	
	/**
	 * 获取网络请求返回的最新数据
	 */
	public void getZxfbFormWeb() {
		// Blocks this worker thread until the download returns.
		resultStr = loader.downloadData();
		// An empty reply posts nothing; the timer then reports the error.
		if (!resultStr.equals("")) {
			JSONArray zbResultJson;
			try {		// 如果网络请求返回正常数据
				// Only a JSON array is accepted; any other text throws, is only printed, and
				// leaves the timeout to report failure.
				zbResultJson = new JSONArray(resultStr);
				// Cancelling before posting stops a timeout that has not fired yet from also
				// reporting an error.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				Message zxfbMsg = uiHandler.obtainMessage();
				zxfbMsg.what = RETURN_DATA;
				zxfbMsg.obj = zbResultJson;
				zxfbMsg.sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 刷新UI数据
	 * @param zxfbData
	 */
	private void refreshUIWithData(JSONArray zxfbData) {
		if (zxfbData != null && zxfbData.length() > 0) {
			String indicatrixDate = "";
			try {
				// The date comes from element 0 only: its indicatrixNewsValuePairs object, key
				// indicatrixDate.
				indicatrixDate = (String) ((JSONObject) zxfbData.getJSONObject(0).get("indicatrixNewsValuePairs"))
								  .get("indicatrixDate");
				// Text from "累计" onward is cut: "ABC累计D" becomes "ABC"; without "累计" the text
				// stays whole.
				int end = indicatrixDate.indexOf("累计");
				if (end >= 0) {
					indicatrixDate = indicatrixDate.substring(0, end);
				}
			} catch (JSONException e) {
				Log.e("", "refreshUIWithData异常");
				e.printStackTrace();
			}
			// If the key lookup throws, the label is set to the empty initial value.
			dataTimeTv.setText(indicatrixDate);
		}
		// The adapter is rebuilt even for an empty array, while the date label keeps its old text
		// then.
		zxfbAdapter.buildData(zxfbData);
		zxfbAdapter.notifyDataSetChanged();
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		// Only the first back-key press is handled here; repeats and other keys go to the default
		// dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
	            && event.getAction() == KeyEvent.ACTION_DOWN
	            && event.getRepeatCount() == 0) {
			// On the list page, OK broadcasts ExitApp so every registered activity finishes, then
			// this one finishes itself.
			if (SHOWPAGE == 1) {
				new AlertDialog.Builder(this)
		        .setTitle(getResources().getString(R.string.alert_title))
		        .setMessage(getResources().getString(R.string.confirm_exit))
		        .setPositiveButton(getResources().getString(R.string.button_ok), 
		        new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialogInterface, int i) {
		        	   Intent intent = new Intent();
		        	   intent.setAction("ExitApp");
		        	   sendBroadcast(intent);		// 发送广播结束所有Activity
		        	   QueryZxfbActivity.super.finish();
		           }})
				.setNegativeButton(getResources().getString(R.string.cancle_text), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {	
					}
				}).show();
				// Returns false after showing the dialog; the graph-page branch returns true.
				return false;
			}
			else if (SHOWPAGE == 2) {
				View v = findViewById(R.id.zbjs_detail_layout);
				if (v != null) {
					graph_layout.removeZbjsView();
				}
				else {
					showListPage();
					myRelativeLayout.refreshMyRelativeLayout();
				}
			}
	    } 
		else {
	        result = super.dispatchKeyEvent(event);
	    }
		return result;
	}
	
	@Override
	public void onZxfbItemClick(int itemIndex) {
		try {
			// The indicator id comes from the adapter's JSON item at the tapped index; a missing
			// key is only printed and nothing is downloaded.
			String zbId = zxfbAdapter.getJsonItem(itemIndex).getString("indicatrixid");
			// Path is online_android_url + zxfb_zb_data_url + indicator id +
			// online_request_postfix.
			String zbDownloadpath = getResources().getString(R.string.online_android_url)
					.concat(getResources().getString(R.string.zxfb_zb_data_url)).concat(zbId)
					.concat(getResources().getString(R.string.online_request_postfix));
			Log.e(TAG, "zbDownloadpath===" + zbDownloadpath);
			getZbDataFromServer(zbDownloadpath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据指标ID，下载某一指标的数据
	 */
	private void getZbDataFromServer(String path) {
		final String downloadpath = path;
		boolean ifNetWorkUsable = CustomerProtocol.checkNet(this);
		if (!ifNetWorkUsable) {
			String info = getResources().getString(R.string.checkNet);
			Toast toast = Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		String title = getResources().getString(R.string.download_progressdialog_message);
		String message = getResources().getString(R.string.download_progressdialog_title);
		// Indeterminate and not cancelable; handler1 dismisses it on either data or timeout.
		zbDialog = ProgressDialog.show(this, title, message, true, false);
		new Thread() {
			@Override
			public void run() {
				// Cleared so the timeout check sees only this request's reply.
				zbResultStr = "";
				zbLoader = new DownloadUtils(QueryZxfbActivity.this, downloadpath);
				zbTimer = new Timer();
				// After 5000 ms this posts the zxfb_zb_thread text to handler1 as the timeout
				// signal.
				zbTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						Message msg = handler1.obtainMessage();
						msg.obj = getResources().getString(R.string.zxfb_zb_thread);
						msg.sendToTarget();
					}
				}, 5000);
				zbDataThread = new DownloadZbThread();
				zbDataThread.start();
			}
		}.start();
	}
	
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed for both message kinds before the text decides the case.
			if (zbDialog != null) {
				zbDialog.dismiss();
				zbDialog = null;
			}
			// The two message kinds are told apart by comparing msg.obj with string resources.
			String returnStr = String.valueOf(msg.obj);
			if (returnStr.equals(getResources().getString(R.string.zxfb_zb_data))) {
				showGraphPage();	// 显示图表页
				graph_layout.showGraphForJdNd(zbDataStr, "", "3");
			}
			else if (returnStr.equals(getResources().getString(R.string.zxfb_zb_thread))) {
				// stopThread(true) sets the thread's flag to false, and the timer is cancelled and
				// cleared.
				zbDataThread.stopThread(true);
				if (zbTimer != null) {
					zbTimer.cancel();
					zbTimer = null;
				}
				// The toast appears only when nothing was received; a reply that arrived but was
				// unusable closes the dialog with no toast.
				if (zbResultStr.equals("")) {
					Toast toast = Toast.makeText(getApplicationContext(),
							R.string.getresultstr_network, Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}
	};
	
	/**
	 * 异步获取地市列表
	 */
	private void getRegionDataFromServer() {
		// Path is online_android_url + region_request_url.
		String downloadpath = context.getResources().getString(R.string.online_android_url).concat(
				context.getResources().getString(R.string.region_request_url));
		boolean ifNetWorkUsable = CustomerProtocol.checkNet(context);
		if (!ifNetWorkUsable) {
			String info = context.getResources().getString(R.string.checkNet);
			Toast toast = Toast.makeText(context.getApplicationContext(), info, Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		// Any previous region timer is cancelled before a new one is created on the worker thread.
		if (regionTimer != null) {
			regionTimer.cancel();
		}
		new Thread() {
			@Override
			public void run() {
				regionResultStr = "";
				regionLoader = new DownloadUtils(context, downloadpath);
				regionTimer = new Timer();
				// After 5000 ms this posts region_list_thread; handler only dismisses and cancels
				// for that text.
				regionTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						Message msg = handler.obtainMessage();
						msg.obj = context.getResources().getString(R.string.region_list_thread);
						msg.sendToTarget();
					}
				}, 5000);
				regionDataThread = new DownloadRegionThread();
				regionDataThread.start();
			}
		}.start();
	}

	
	/**
	 * 获取地市列表并分成地市名称列表和对应的ID列表
	 */
	public void getRegionFormWeb() {
		// Runs on DownloadRegionThread and blocks until the download returns.
		regionResultStr = regionLoader.downloadData();
		if (!regionResultStr.equals("")) {
			JSONArray regionResultJson = null;
			try {
				regionResultJson = new JSONArray(regionResultStr);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (regionResultJson != null) {
				// The timer is cancelled once the reply parses, so if a later key lookup throws,
				// no message reaches the handler.
				if (regionTimer != null) {
					regionTimer.cancel();
					regionTimer = null;
				}
				try {
					// Keyed by region name with value "regionId@qiyeRegion":
					// {"regionId":"12","regionName":"A","qiyeRegion":"7"} stores "A" → "12@7"; a
					// repeated name keeps the last entry.
					regionHs = new HashMap<String, String>();
					for (int i = 0; i < regionResultJson.length(); i++) {
						JSONObject jsonObject = regionResultJson.getJSONObject(i);
						String regionId = jsonObject.getString("regionId");
						String regionName = jsonObject.getString("regionName");
						String qiyeRegion = jsonObject.getString("qiyeRegion");
						regionHs.put(regionName, regionId + "@" + qiyeRegion);
					}
					Message msg = handler.obtainMessage();
					msg.obj = context.getResources().getString(R.string.region_list_data);
					msg.sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 服务器请求区域列表结果Handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// For both the data and the timeout message, the dialog is dismissed and the region
			// timer cancelled.
			if (sjqxglDialog != null) {
				sjqxglDialog.dismiss();
				sjqxglDialog = null;
			}
			if (regionTimer != null) {
				regionTimer.cancel();
			}
			String returnStr = String.valueOf(msg.obj);
			if (returnStr.equals(context.getResources().getString(R.string.region_list_data))) {
				// The stored name list drives the lookups, so the id arrays line up with it index
				// by index.
				String[] regionNameArr = mySharedPreferences.getSjqxArr();
				String[] regionIdArr = new String[regionNameArr.length];			// 局监号Arr
				String[] qiyeRegionIdArr = new String[regionNameArr.length];		// 企业Id
				for (int i = 0; i < regionNameArr.length; i++) {
					// "12@7" splits into regionId "12" and enterprise id "7".
					String[] msgArr = regionHs.get(regionNameArr[i]).split("@");
					regionIdArr[i] = msgArr[0];
					qiyeRegionIdArr[i] = msgArr[1];
				}
				mySharedPreferences.setSpRegionIdArr(regionIdArr);		// 添加地市对应id到列表中
				mySharedPreferences.setQyRegionIdArr(qiyeRegionIdArr);	// 添加地市对应企业Id
				// 判断当前地市id和是否有变化
				lastRegionId = mySharedPreferences.getcurrentRegionId();
				String currentRegionId = mySharedPreferences.getcurrentRegionId();
				if ((lastRegionId == null && currentRegionId != null)
						|| (lastRegionId != null && !lastRegionId.equals(currentRegionId))) {
					lastRegionId = currentRegionId;
				}
				// Refreshes the list after the id arrays are saved, so the request uses the
				// current stored id.
				refreshZxfb();		// 刷新最新发布的内容
				myRelativeLayout.refreshMyRelativeLayout();
				// 如果是第一次显示则显示市监局名称Dialog
				if (ifFirstShow) {
					myRelativeLayout.sjqxglShow();
					ifFirstShow = false;
				}
			}
		}
	};
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered in onCreate for the ExitApp action sent from the back-key dialog.
			finish();		// 接收到广播后关闭当前Activity
		}
	};
	
	/**
	 * 定期后台检测程序是否需要更新升级
	 */
	public void chedkUpdataSoft() {
		Intent intent = new Intent(CHECKCM_UPDATESOFT);
		// Request code 0 and the fixed action make this PendingIntent match on each call, so
		// AlarmManager replaces the earlier alarm instead of adding another.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		// The first broadcast is due at once, then one every checkUpdateSoftInterval milliseconds,
		// waking the device.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 
				checkUpdateSoftInterval, sender);
	}

	@Override
	public void hideZbjsView() {
		// Called through ZbjsViewListener to close the floating detail view.
		graph_layout.removeZbjsView();
	}
	
	/**
	 * Worker for the region list; stopThread(true) sets flag to false, and run checks it only
	 * after getRegionFormWeb has returned.
	 */
	class DownloadRegionThread extends Thread{
		private boolean flag = true;
		public void stopThread(boolean flag) {
			this.flag = !flag;
		}
		@Override
		public void run() {
			// Prepares a Looper for this worker thread before the download runs on it.
			Looper.prepare();
			getRegionFormWeb();
			if (!flag) {
				return;
			}
		}
	};
	
	/**
	 * Worker for one indicator's data; handler1 calls stopThread on timeout, and the flag is read
	 * only after getZbFormWeb returns.
	 */
	class DownloadZbThread extends Thread{
		private boolean flag = true;
		public void stopThread(boolean flag) {
			this.flag = !flag;
		}
		@Override
		public void run() {
			Looper.prepare();
			getZbFormWeb();
			if (!flag) {
				return;
			}
		}
	};
	
	/**
	 * Worker for the latest list; it calls getZxfbFormWeb once and then ends.
	 */
	class DownloadZxfbThread extends Thread {
		private boolean flag = true;
		public void stopThread(boolean flag) {
			this.flag = !flag;
		}
		@Override
		public void run() {
			Looper.prepare();
			getZxfbFormWeb();
			if (!flag) {
				return;
			}
		}
	}
	
	/**
	 * 获取某一指标详情数据
	 */
	public void getZbFormWeb() {
		// Stored in the field so handler1's timeout branch can tell whether any reply arrived.
		zbResultStr = zbLoader.downloadData();
		Log.i(TAG, "downloadzb resultStr====" + zbResultStr);
		if (!zbResultStr.equals("")) {
			JSONObject zbResultJson = null;
			try {
				zbResultJson = new JSONObject(zbResultStr);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// A usable reply must parse as a JSON object with no "error" key.
			if (zbResultJson != null && !zbResultJson.has("error")) {
				if (zbTimer != null) {
					zbTimer.cancel();
					zbTimer = null;
				}
				// Saved before posting, so handler1 reads this text when it draws the graph.
				zbDataStr = zbResultJson.toString();
				// Only a usable reply opens the graph page; otherwise the timeout closes the dialog.
				Message msg = handler1.obtainMessage();
				msg.obj = getResources().getString(R.string.zxfb_zb_data);
				msg.sendToTarget();
			}
		}
	}
}
