/*
 * Fetches a JSON array of report periods, each pairing a "bgq" label with a "url", and shows the
 * chosen period's page in a WebView. Each onResume calls querySj, and getDataFromServer then shows
 * a progress dialog, starts a five-second timer and runs DownloadThread, whose getDataFormWeb
 * parses the reply into bgqList. Both the timer and the parser report back by posting a resource
 * string to handler1 on the main thread. handler1 closes the dialog and then either shows the
 * first period or handles the timeout. Tapping the period title slides in a BgqListView filled
 * from bgqList, and picking a row loads that period through onBgqItemClick.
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
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rensaza.csdb.sjtg.sjnanan.R;
import com.rensaza.csdb.sjtg.sjnanan.adapter.SingleSelectBgqListViewAdaper;
import com.rensaza.csdb.sjtg.sjnanan.utils.BgqListView;
import com.rensaza.csdb.sjtg.sjnanan.utils.MyRelativeLayout;
import com.rensaza.csdb.sjtg.sjnanan.utils.OnBgqItemClickListener;
import com.rensaza.csdb.sjtg.sjnanan.utils.SjqxglHeadListener;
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
 * 警情滚动快报页面
 */
public class QueryJqdbActivity extends Activity implements SjqxglHeadListener, OnBgqItemClickListener{
	/**
	 * Static and set only in onCreate from a string resource, so all instances share one value.
	 */
	private static String TAG;
	
	private WebView webView;
	/**
	 * Written by the download thread and read by handler1 on the main thread. "" means no usable
	 * reply; it is reset at each load start and again whenever the reply fails to parse.
	 */
	private String resultStr = "";
	
	// 声明进度条
	private ProgressDialog mydialog;
	
	// 声明一个文件下载工具实例
	private DownloadUtils loader = null;
	/**
	 * Timer of the current load, replaced by each load's worker thread. It is set to null once
	 * cancelled, either by getDataFormWeb on success or by handler1 on timeout.
	 */
	private Timer timer = null;
	/**
	 * Worker of the latest load; handler1 calls stopThread on it when the timeout fires.
	 */
	private DownloadThread dataThread = null;

	// 应用主布局
	private MyRelativeLayout myRelativeLayout;
	// 保存所有查询的报告期
	ArrayList<HashMap<String, String>> bgqList = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there. The
	 * two message kinds are told apart by comparing msg.obj with the jqdb_data and jqdb_thread
	 * strings, and the dialog is closed for either kind.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			if (mydialog != null) {
				mydialog.dismiss();
				mydialog = null;
			}
			
			String msgStr = String.valueOf(msg.obj);
			
			// jqdb_data is sent only after bgqList has been replaced by a non-empty list, so index
			// 0 exists here.
			if(msgStr.equals(getResources().getString(R.string.jqdb_data))){
				//加载滚动快报数据
				showDataByBgq(0);
			}else if(msgStr.equals(getResources().getString(R.string.jqdb_thread))){
				//加载滚动快报数据线程处理
				dataThread.stopThread(true);
				// Setting timer to null here lets a late getDataFormWeb skip its cancel.
				// stopThread(true) only clears a flag that run does not read, so a reply arriving
				// after the timeout is still parsed, sent as a data message and shown.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				// resultStr is still empty when no download has returned yet, or when the reply
				// could not be read, so the toast reports that nothing usable arrived within the five
				// seconds. A returned empty array leaves resultStr non-empty and gives no toast.
				if (resultStr.equals("")) {
					Toast.makeText(getApplicationContext(), R.string.getresultstr_network, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	// 弹出报告期选择框控件
	private BgqListView bgqSelectView;
	private FrameLayout contentContainer;
	private TextView bgqTv;
	private ImageView bgqSelectIv;
	private ListView popupLv;
	private SingleSelectBgqListViewAdaper popupLvAdapter;
	
	// 弹出报告期选择框动画效果
	private Animation showAction;
	private Animation hideAction;
	
	/**
	 * onCreate(场景创建)
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.queryjqdb);
		// Set before the init calls because the later Log calls in querySj and getDataFormWeb use
		// it.
		TAG=getResources().getString(R.string.tag_queryjqdbactivity);
		//初始化应用主布局(报表标题)
		initMyRelativeLayout();
		//初始化报告期选择框
		initBgqLayout();
		//初始化滚动快报
		initWebview();
		//初始化报告期选择框动画效果
		initAnimation();
		// Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		IntentFilter filter = new IntentFilter();  
        filter.addAction("ExitApp");          
        this.registerReceiver(this.broadcastReceiver, filter);
	}

	/**
	 * onResume(场景重现)
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The cast makes running inside TabHostActivity a precondition: without a parent,
		// getParent returns null and this line throws.
		TabHostActivity parentActivity = (TabHostActivity) this.getParent();
		parentActivity.setCurrentContext(this);
		//移除报告期选择框
		removeBgqSelectView();
		//应用主布局提交请求
		myRelativeLayout.refreshMyRelativeLayout();
		//查询滚动快报
		querySj();
	}
    
	/**
	 * 初始化报告期选择框动画效果
	 */
	public void initAnimation(){
		// 从无到有动画效果，参数：
		// fromXType:相对于自身的起始 x 坐标的类型
		// fromXValue:起始 x 坐标位置
		// toXType:相对于自身的最终 x 坐标的类型
		// toXValue:最终 x 坐标位置
		// fromYType:相对于自身的起始 y 坐标的类型
		// fromYValue:起始 y 坐标位置
		// toYType:相对于自身的最终 y 坐标的类型
		// toYValue:最终 y 坐标位置
		showAction = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f, 
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		// showAction starts the panel one full width of itself to the right (1.0) and slides it
		// into place (0.0) in 500 ms, with no vertical movement.
		showAction.setDuration(500);

		// 从有到无动画效果
		hideAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		// hideAction is the reverse, moving from 0.0 out to 1.0 of the panel's width, also over
		// 500 ms.
		hideAction.setDuration(500);
		
	}
	
	private void initWebview() {
		webView = (WebView) findViewById(R.id.content_webView);
		WebSettings settings = webView.getSettings();
		settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		settings.setUseWideViewPort(false); // 屏幕大小限制
		// JavaScript is on for the pages loaded from the period URLs.
		settings.setJavaScriptEnabled(true);
		// 设置支持后退web页面
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is handled. A back press with history steps the WebView back
				// and consumes the key; otherwise false lets the event go on.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& webView.canGoBack()) {
						webView.goBack(); // goBack()表示返回WebView的上一页面 (注：webView.goForward()；表示前进)
						return true;
					}
				}
				return false;
			}

		});
	}
	
	/**
	 * 查询滚动快报
	 */
	public void querySj(){
		// The path joins four string resources (base URL, service part, request type, postfix)
		// with nothing added between them.
		String baseRequestUrl = getResources().getString(R.string.online_android_url);
		String jqdb_service_part = getResources().getString(R.string.jqdb_service_part);
		String jqdb_request_type = getResources().getString(R.string.jqdb_request_type_part);
		String path = baseRequestUrl+jqdb_service_part+jqdb_request_type+getResources().getString(R.string.online_request_postfix);
		Log.e(TAG, "queryZdListsj path====="+path);
		getDataFromServer(path);
	}
	/**
	 * path请求参数String变量
	 */
	private void getDataFromServer(String path) {
		// A final copy so the anonymous thread below can capture it.
		final String downloadpath = path;
		// 判断是否有网络，无网络弹出提醒信息
		boolean netAvailable = CustomerProtocol.checkNet(QueryJqdbActivity.this);
		// With no network only a toast appears; no dialog, timer or thread starts, and bgqList
		// keeps its last contents.
		if (!netAvailable) {
			String checkNetMsg = getResources()
					.getString(R.string.checkNet);
			Toast.makeText(getApplicationContext(), checkNetMsg,
					Toast.LENGTH_SHORT).show();
		} else {
			String updateMsg = getResources()
					.getString(
							R.string.download_progressdialog_message);
			String titleMsg = getResources()
					.getString(
							R.string.download_progressdialog_title);
			// The dialog is indeterminate and cannot be cancelled by the user. Only a message to
			// handler1, or a later load that replaces it and its timer, closes it.
			if (mydialog != null) {
				mydialog.dismiss();
			}
			// Cancelling the previous timer stops an earlier load's timeout from firing against
			// the new dialog; the worker thread then puts a fresh timer in the field.
			if (timer != null) {
				timer.cancel();
			}
			// ProgressDialog.show takes the title before the message, so updateMsg is shown as the
			// title and titleMsg as the body.
			mydialog = ProgressDialog.show(QueryJqdbActivity.this,
					updateMsg, titleMsg, true, false);
			// Setup runs off the main thread. This thread resets resultStr, builds the loader and
			// timer, hands the download to DownloadThread and then ends.
			new Thread(){
				@Override
				public void run() {

					// Cleared so a reply from an earlier load cannot hide the timeout toast.
					resultStr = "";

					// 实例化一个文件下载工具类
					loader = new DownloadUtils(
							QueryJqdbActivity.this, downloadpath);

					// 处理超时下载
					timer = new Timer();
					// Sends the timeout message to handler1 after 5000 ms unless getDataFormWeb
					// cancels the timer first. That only happens when a non-empty JSON array has
					// been parsed whole.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// 将Message对象设置为线程处理信息
							Message msg = handler1.obtainMessage();
							msg.obj = getResources().getString(R.string.jqdb_thread);
							// 将消息发送的消息队列中
							msg.sendToTarget();
						}
					}, 5000);

					// 下载数据线程下载数据
					dataThread = new DownloadThread();
					dataThread.start();
					
				}
			}.start();
		}
	}
	
	/**
	 * Runs on DownloadThread. A reply of "[]" keeps resultStr "[]" and sends nothing, so the timer
	 * fires at 5 s with no toast. A non-JSON reply sets resultStr to "" and the timeout shows the
	 * toast. A reply of [{"bgq":"a","url":"b"}] gives bgqList one entry, cancels the timer and
	 * sends the data message.
	 */
	public void getDataFormWeb(){
		resultStr = loader.downloadData();
		Log.i(TAG, "resultStr====="+resultStr);
		if (!resultStr.equals("")) {
			// The periods are read into a new list, which replaces bgqList on success only. A
			// non-empty reply that is not a JSON array therefore leaves the list as it was and
			// sends no data message.
			ArrayList<HashMap<String, String>> readList = new ArrayList<HashMap<String, String>>();
			try {
				JSONArray resultJsonArray = null;
				try {
					resultJsonArray = new JSONArray(resultStr);
				} catch (JSONException e1) {
					e1.printStackTrace();
					// Sets resultStr to "" so the timeout handler shows the network toast, just as
					// when no reply arrived.
					resultStr = "";
				}
				// 返回数据不为空[{}]
				if (resultJsonArray != null
						&& resultJsonArray.length() != 0) {
					for (int i = 0; i < resultJsonArray.length(); i++) {
						JSONObject item = resultJsonArray.getJSONObject(i);
						// Each item must have "bgq" and "url". A missing key throws JSONException,
						// which stops the loop and sends no data message.
						String bgq = item.getString("bgq");
						String url = item.getString("url");
						// 保存所有查询的报告期
						HashMap<String, String> addHs = new HashMap<String, String>();
						addHs.put("bgq", bgq);
						addHs.put("url", url);
						readList.add(addHs);
					}
					// 查询到数据后，停止计时器
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					// The list is swapped as one reference from this worker thread, and it is not
					// changed after the swap.
					bgqList = readList;
					// 通知UI线程显示查询到的数据
					Message msg = handler1.obtainMessage();
					msg.obj = getResources().getString(R.string.jqdb_data);
					msg.sendToTarget();
				} 
			}catch (JSONException e) {
				e.printStackTrace();
				resultStr = "";
			}
		}
	}
	
	/**
	 * selectPosition indexes bgqList: it is 0 after a load, or the row picked in the panel. An
	 * empty list leaves the title and page as they were.
	 */
	private void showDataByBgq(int selectPosition){
		
		// 显示报告期(默认按查询到的最新时间)
			if(bgqList.size()!=0) {
			bgqTv.setText(bgqList.get(selectPosition).get("bgq"));
			webView.loadUrl(bgqList.get(selectPosition).get("url"));
			//移除报告期选择框
			removeBgqSelectView();
			}
	}
	
	// 事件：点击标题报告期 弹出报告期选择框
	View.OnClickListener selectBgqOnClickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Walks four parents up from the clicked view, so the title text and the arrow icon
			// must both sit at that depth under a FrameLayout. contentContainer stays null until
			// this first tap.
			contentContainer = (FrameLayout) v.getParent().getParent().getParent().getParent();// 查询内容容器
			// The panel is added only when it is detached, so taps while it is open do nothing.
			// Each opening builds a fresh adapter, showing the "bgq" key in firstzd_mc, and fills
			// it from the current bgqList.
			if (bgqSelectView.getParent() == null) {
				contentContainer.addView(bgqSelectView);
				// 为单选下拉列表（自定义弹出框） 指定数据源
				popupLv = (ListView) bgqSelectView.findViewById(R.id.bgq_data_list);
				popupLvAdapter = new SingleSelectBgqListViewAdaper(
						QueryJqdbActivity.this, new ArrayList<HashMap<String, String>>(),
						R.layout.popupbgq, new String[] { "bgq" },
						new int[] { R.id.firstzd_mc }, "bgq");
				popupLv.setAdapter(popupLvAdapter);
				// 提供数据给popupLvAdapter
				popupLvAdapter.setDataSource(bgqList);
				popupLvAdapter.notifyDataSetChanged();
				// 加载弹出报告期动画效果
				bgqSelectView.startAnimation(showAction);
			}
		}
	};

	// 初始化应用主布局(报表标题)
	private void initMyRelativeLayout(){
		myRelativeLayout = (MyRelativeLayout) findViewById(R.id.myRelativeLayout);
	}
	
	// 初始化报告期选择框
	private void initBgqLayout(){
		bgqTv = (TextView) findViewById(R.id.zb_bgq);
		bgqSelectView = new BgqListView(this);
		bgqSelectIv = (ImageView) findViewById(R.id.bgq_select_iv);
		bgqSelectIv.setOnClickListener(selectBgqOnClickEvent);
		// 设置报告期点击事件
		bgqTv.setOnClickListener(selectBgqOnClickEvent);
	}
	
	// 移除报告期选择框
	private void removeBgqSelectView(){
		// Before the first title tap contentContainer is null and nothing happens. onResume and
		// every period load call this.
		if(contentContainer != null){
			bgqSelectView.startAnimation(hideAction);
			contentContainer.removeView(bgqSelectView);
		}
	}
	
	// 实现一个工人线程类，用于处理耗时的下载操作，防止手机假死
	class DownloadThread extends Thread {
		private boolean flag = true;
		public void stopThread(boolean b) {
			flag = !b;
		}
		public void run() {
			// Gives the worker a Looper, then runs getDataFormWeb directly. loop() is never
			// called, so the thread ends when getDataFormWeb returns.
			Looper.prepare();
			getDataFormWeb();
		}
	}
	
	// 通过广播接收器接收退出应用信号
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any "ExitApp" broadcast finishes this activity, including the one it sends itself
			// from the exit dialog.
			QueryJqdbActivity.this.finish();
		}
	};
	
	/**
	 * Both SjqxglHeadListener callbacks do nothing here.
	 */
	public void onSjqxglBack() {}
	public void onHeadBack() {}

	/**
	 * 捕获按下键
	 * @param event
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only a back ACTION_DOWN with repeat count 0 is intercepted: it opens the confirm dialog
		// and returns false without calling super. Every other event, including the back ACTION_UP
		// and key repeats, goes to super.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && (event.getAction()==KeyEvent.ACTION_DOWN) && (event.getRepeatCount()==0)){
			new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.alert_title))
			.setMessage(getResources().getString(R.string.confirm_exit))
			.setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// 添加一个Action为“ExitApp”的Intent，为隐式意图。这里使用隐式意图启动退出应用的广播意图，使用广播接收器接收并退出应用
					Intent intent = new Intent();
					intent.setAction("ExitApp");
					// Receivers registered for "ExitApp", this activity's own among them, finish
					// on this broadcast, and super.finish then ends this activity directly as
					// well.
					sendBroadcast(intent);
					QueryJqdbActivity.super.finish();
				}
			}).setNegativeButton(getResources().getString(R.string.cancle_text),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).show();
		}else{
			return super.dispatchKeyEvent(event);
		}
		return false;
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播接收器
		this.unregisterReceiver(broadcastReceiver);
	}
	
	
	/**
	 * 报告期选择框监听信号
	 */
	@Override
	public void onBgqItemClick(int selectPosition) {
		// Passes the picked row's position to showDataByBgq unchanged, which loads that period and
		// closes the panel.
		showDataByBgq(selectPosition);
	}
	@Override
	public void onCloseClick() {
		// Closing only removes the panel, so the current period and page stay.
		removeBgqSelectView();
	}

}
