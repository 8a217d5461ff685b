/*
 * Shows a tab page that lists items fetched as JSON from a server in an expandable list, and opens
 * a tapped item's URL in a WebView on the same screen. The static SHOWPAGE switches between the
 * two views and decides what onResume, the back key and the head back button do. A fetch runs on
 * background threads: the parsed rows and a 5-second timer each post a message to handler1, which
 * updates the list or ends the wait on the UI thread. An "ExitApp" broadcast, sent when exit is
 * confirmed, finishes this activity.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rensaza.csdb.sjtg.sjnanan.R;
import com.rensaza.csdb.sjtg.sjnanan.adapter.TjfxExpandTreeViewAdapter;
import com.rensaza.csdb.sjtg.sjnanan.utils.MyRelativeLayout;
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

public class QueryTjxcActivity extends Activity implements SjqxglHeadListener{
	
	private static String TAG;
	
	/**
	 * Group and child position of the last tapped child, read by showHtmlPage; both stay -1 until
	 * a child is tapped.
	 */
	public int groupIndex = -1, childIndex = -1;
	
	/**
	 * Static, so the value is shared by every instance and kept while the process lives;
	 * showZdPage sets it to 1 and showHtmlPage sets it to 2.
	 */
	public static int SHOWPAGE = 1;  // 显示页面   1 指点列表页    2 html显示页面
	
	private MyRelativeLayout myRelativeLayout; // 整体布局
	private Button headBackBtn ; // 返回指点列表按钮
	
	private LinearLayout listLayout;
	private WebView webview ;  // 显示网页
	
	private ExpandableListView expand_lv ;  // 指点列表
	private TjfxExpandTreeViewAdapter expand_adapter; // 适配器
	
	/**
	 * Flat rows, one per child, with keys zdmc, zjmc and zjurl; the worker thread replaces the
	 * whole list once parsing ends.
	 */
	private ArrayList<HashMap<String , String>> list_data = new ArrayList<HashMap<String,String>>();  //指点列表数据
	
	private ProgressDialog mydialog ; // 进度框
	
	/**
	 * Empty means no usable reply yet; the worker thread writes it and handler1 reads it when the
	 * timer message arrives.
	 */
	private String resultStr = ""; // 下载结果
	
	private DownloadUtils loader = null;    // 进行下载工具类
	private Timer timer = null;  // 定时计时器类
	private DownloadListDataThread listDataThread = null;
	
	/**
	 * Created on the UI thread while the activity is built, so it runs its messages there. msg.obj
	 * is matched against two resource strings, the data-ready one and the timer one, and either
	 * message first dismisses the progress dialog.
	 */
	private Handler handler1 = new Handler(){
		public void handleMessage(Message msg){
			if(mydialog != null){
				mydialog.dismiss();
				mydialog = null;
			}
			String msgStr = String.valueOf(msg.obj);
			// Example: a reply of one group with two children gives two rows; every group the
			// adapter then reports is expanded so all rows show at once.
			if(msgStr.equals(QueryTjxcActivity.this.getResources().getString(R.string.tjxc_zd_list_data))){
				expand_adapter.setDataSource(list_data);
				int groupCount = expand_adapter.getGroupCount();
				for(int i = 0 ; i < groupCount ; i++){
					expand_lv.expandGroup(i);
				}
			}else if(msgStr.equals(QueryTjxcActivity.this.getResources().getString(R.string.tjxc_zd_list_thread))){
				// The timer message arrives 5000 ms after the fetch starts even if data came
				// first; in that case resultStr is not empty and no toast appears.
				listDataThread.stopThread(true);
				if(timer != null){
					timer.cancel();
					timer = null;
				}
				// If the download is still running or failed, resultStr is still empty here; a
				// reply that arrives later still fills the list through the data message.
				if(resultStr.equals("")){
					Toast.makeText(getApplicationContext(), R.string.getresultstr_network, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.querytjxc);
		
		// TAG is static, so the most recently created instance sets the value used in log output.
		TAG = this.getResources().getString(R.string.tag_queryglactivity);

		initMyRelativeLayout();  // 初始化相对布局
		
		initPageContent(); // 初始化变量
		
		//退出应用程序广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitApp");
		// Registered here and unregistered in onDestroy, so the two calls pair up for each
		// instance.
		registerReceiver(broadcastReceiver, filter);
	}
	
	protected void onResume(){
		super.onResume();
		
		// The cast needs this activity to run inside a TabHostActivity; the parent is told that
		// this page is now current.
		TabHostActivity parentActivity = (TabHostActivity) getParent(); 
		parentActivity.setCurrentContext(this);
		
		boolean ifShowDragDown = myRelativeLayout.getIfShowDragDown();
		// When the layout reports a drag-down shown, the flag is only reset and the page is left
		// as it is.
		if(ifShowDragDown){
			myRelativeLayout.setIfShowDragDown(false);
		}else{
			myRelativeLayout.refreshMyRelativeLayout(); // 刷新myRelativeLayout  保证更新屏幕位置
			// Reaches showZdPage only on the list page, so a web page open with SHOWPAGE 2 stays
			// shown after resume.
			initPageData();
		}
	}
	
	private void initPageData(){
		TabHostActivity parentActivity = (TabHostActivity) getParent(); 
		parentActivity.setCurrentContext(this);
		if(SHOWPAGE == 1){
			boolean ifShowDragDown = myRelativeLayout.getIfShowDragDown();
			if(!ifShowDragDown){
				myRelativeLayout.refreshMyRelativeLayout(); // 刷新myRelativeLayout  保证更新屏幕位置
				showZdPage();
			}else{
				myRelativeLayout.setIfShowDragDown(false);
			}
		}
	}
	
	public void showZdPage(){
		listLayout.setVisibility(View.VISIBLE);
		webview.setVisibility(View.GONE);
		headBackBtn.setVisibility(View.INVISIBLE);
		
		cleanWebview();
		
		SHOWPAGE = 1;
		
		queryZdListsj();
	}
	
	public void queryZdListsj(){
		// Data is fetched once and then reused; an empty result, such as no network or a reply
		// with no children, brings a new fetch on the next visit.
		if(list_data.size() == 0){
			getListDataFromServer();
		}
	}
	
	private void getListDataFromServer(){
		String baseUrl = this.getResources().getString(R.string.online_android_url);
		String tjxcServicePart = this.getResources().getString(R.string.tjxc_service_part);
		String requestPostfix = this.getResources().getString(R.string.online_request_postfix);
		// The URL is the base URL, the service part and the postfix joined with nothing between
		// them.
		final String downloadpath = new StringBuilder(baseUrl).append(tjxcServicePart).append(requestPostfix).toString();
		//检测网络状态，网络是否畅通
		boolean b = CustomerProtocol.checkNet(this);
		// The list is emptied before the network check, so without a network the page shows no
		// rows along with the toast.
		list_data.clear();
		expand_adapter.setDataSource(list_data);
		expand_adapter.notifyDataSetChanged();
		if(!b){
			String checkNetMsg = this.getResources().getString(R.string.checkNet);
			Toast.makeText(getApplicationContext(), checkNetMsg, Toast.LENGTH_SHORT).show();
		}else{
			String updateMsg = this.getResources().getString(R.string.download_progressdialog_message);
			String titleMsg = this.getResources().getString(R.string.download_progressdialog_title);
			// A fetch started while an earlier one still runs replaces its dialog and timer.
			if(mydialog != null){
				mydialog.dismiss();
			}
			if(timer != null){
				timer.cancel();
			}
			// Not cancelable, so it stays until handler1 dismisses it on the data message or the
			// timer message.
			mydialog = ProgressDialog.show(this, updateMsg, titleMsg, true, false);
			// DownloadUtils, the timer and the worker thread are created off the UI thread in this
			// order, so the timer counts from just before the download starts.
			new Thread(){
				public void run(){
					resultStr = "";
					loader = new DownloadUtils(QueryTjxcActivity.this, downloadpath);
					timer = new Timer();
					// After 5000 ms this posts the "thread" message whether or not the download
					// has finished, so the dialog is dismissed, the timer stopped and a failed
					// download reported.
					timer.schedule(new TimerTask(){
						@Override
						public void run() {
							Message msg = handler1.obtainMessage();
							msg.obj = getResources().getString(R.string.tjxc_zd_list_thread);
							msg.sendToTarget();
						}
					}, 5000);
					listDataThread = new DownloadListDataThread();
					listDataThread.start();
				};
			}.start();
		}
	}
	
	/**
	 * Worker that downloads and parses the list. stopThread(true) clears flag; run reads the flag
	 * only after getListDataFormWeb returns.
	 */
	class DownloadListDataThread extends Thread{
		private boolean flag = true;
		public void stopThread(boolean flag){
			this.flag = !flag; 
		}
		public void run(){
			// Prepares a Looper for this worker thread; loop() is never called, so no messages are
			// processed on it.
			Looper.prepare();
			
			getListDataFormWeb();
			
			if(flag)
				return ;
		}
	}
	
	//从网络中获取数据 
	public void getListDataFormWeb(){
		// Runs on the worker thread and blocks until the download returns.
		resultStr = loader.downloadData();
		Log.i(TAG,"resultStr====="+resultStr);
		
		// An empty reply posts nothing here; the timer message then reports the failure.
		if(!resultStr.equals("")){
			try {
				JSONArray  resultJsonArr = new JSONArray(resultStr);
				// Rows are flattened: one map per child, each carrying its group name zdmc. A
				// group with an empty zczj adds no rows. They go to a new list that replaces
				// list_data when all have been read, so the UI thread never sees it being filled.
				ArrayList<HashMap<String , String>> readList = new ArrayList<HashMap<String,String>>();
				for(int i = 0 ; i < resultJsonArr.length() ; i++){
					String zdmc = resultJsonArr.getJSONObject(i).getString("zdmc");
					JSONArray childJsonArr = resultJsonArr.getJSONObject(i).getJSONArray("zczj");
					for(int j = 0 ; j < childJsonArr.length() ; j++){
						JSONObject childJsonObj = childJsonArr.getJSONObject(j);
						HashMap<String  , String> childHs = new HashMap<String , String>();
						childHs.put("zdmc", zdmc);
						childHs.put("zjmc", childJsonObj.getString("zjmc"));
						childHs.put("zjurl", childJsonObj.getString("zjurl"));
						readList.add(childHs);
					}
				}
				list_data = readList;
				// The data message is posted only after a full parse, so handler1 never shows a
				// half-read list.
				Message msg = handler1.obtainMessage();
				msg.obj = this.getResources().getString(R.string.tjxc_zd_list_data);
				msg.sendToTarget();
			} catch (JSONException e) {
				// An unreadable reply leaves list_data as it was and is reported as a failure.
				e.printStackTrace();
				resultStr = "";
			}
			
		}
		
	}
	
	// 清除webview
	public void cleanWebview(){
		// The null check allows a call before initWebview has run.
		if(webview != null)
			webview.loadUrl("");
	}
	
	public void initPageContent(){
		listLayout = (LinearLayout)findViewById(R.id.list_layout);
		
		//初始化WebView
		initWebview();
		
		//初始化指点列表
		expand_lv = (ExpandableListView)findViewById(R.id.expand_list);
		addListenerToExpandList();
	}
	
	//初始化WebView
	private void initWebview(){
		webview = (WebView)findViewById(R.id.webview_layout);
		WebSettings settings = webview.getSettings();
		//设置字体编码
		settings.setDefaultTextEncodingName("gb2312");
		//设置WebView支持缩放   可以看到缩放控件的显示
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(false);
		//设置文字大小
		settings.setTextSize(WebSettings.TextSize.SMALLER);
		
		//使网页可后退
		webview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// dispatchKeyEvent handles a first back key-down before calling super, so this
				// listener gets only the back key-downs the activity passes on, such as repeats;
				// with no history it returns false and the key goes on.
				if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
					webview.goBack(); 
					return true;
				}
				return false;
			}
		});
	}
	
	// 指点列表
	public void addListenerToExpandList(){
		// The adapter is created here, before any fetch, because getListDataFromServer calls
		// setDataSource on it.
		expand_adapter = new TjfxExpandTreeViewAdapter(this);
		expand_lv.setAdapter(expand_adapter);
		
		expand_lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				groupIndex = groupPosition;
				childIndex = childPosition;
				showHtmlPage();
				// Returning true marks the click as handled.
				return true;
			}
		});
	}
	
	private void showHtmlPage(){
		//请求html url
		String htmlRequestUrlStr = expand_adapter.getSelected(groupIndex, childIndex);
		String htmlShowUrl = new StringBuilder(getResources().getString(R.string.online_android_url))
		.append("/").append(htmlRequestUrlStr).toString();
		
		listLayout.setVisibility(View.GONE);
		webview.setVisibility(View.VISIBLE);
		headBackBtn.setVisibility(View.VISIBLE);
		
		// With SHOWPAGE at 2, the back key returns to the list and onResume leaves the web page
		// alone.
		SHOWPAGE = 2;
		
		webview.loadUrl(htmlShowUrl);
	}
	
	@Override
	public void onSjqxglBack() {
		
	}
	
	@Override
	public void onHeadBack() {
		// Takes the same path as the back key on the web page.
		showZdPage();
	}
	
	private void initMyRelativeLayout(){
		myRelativeLayout = (MyRelativeLayout) findViewById(R.id.myRelativeLayout);
		// The head back button belongs to MyRelativeLayout; showZdPage hides it and showHtmlPage
		// shows it.
		headBackBtn = myRelativeLayout.getButtonHeadBack();
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){//捕捉返回键
			// Only the first key-down is acted on; repeats and key-ups go to super.
			if (event.getAction() == KeyEvent.ACTION_DOWN&& event.getRepeatCount() == 0){
				if(SHOWPAGE == 1){  // 1是指点列表页 则进行退出应用程序的确认对话框
					new AlertDialog.Builder(this)
					.setTitle(QueryTjxcActivity.this.getResources().getString(R.string.alert_title))
					.setMessage(QueryTjxcActivity.this.getResources().getString(R.string.confirm_exit))
					.setPositiveButton(QueryTjxcActivity.this.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface, int i){
							Intent intent = new Intent();
							intent.setAction("ExitApp");
							QueryTjxcActivity.this.sendBroadcast(intent);
							// The broadcast also reaches this activity's own receiver; finish is
							// called directly as well.
							QueryTjxcActivity.super.finish();
						}
					}).setNegativeButton(QueryTjxcActivity.this.getResources().getString(R.string.cancle_text), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton){}
					}).show();
					// Returning false without calling super keeps the default back action from
					// closing the activity while the dialog is shown.
					return false;
				}else if(SHOWPAGE == 2){  // 2是 指点详细内容页 则进行 回到指点列表页
					showZdPage();
					return flag;
				}
			}
		}
		flag = super.dispatchKeyEvent(event);
		return flag;
	}
	
	//当前Activity退出 取消注册广播接收器
	protected void onDestroy(){
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);	
	}
	
    /**
     * 广播接收器
     * 用于接收程序已退出的广播 关闭当前页面
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// Runs for each ExitApp broadcast received between onCreate and onDestroy, while the
    		// receiver is registered.
    		finish();
    	}
    };
}
