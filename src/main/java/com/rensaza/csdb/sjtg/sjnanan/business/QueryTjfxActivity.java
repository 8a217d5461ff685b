/*
 * Shows a two-level list of items loaded as JSON from a server and, when a child item is picked,
 * shows that item's page in a WebView within the same screen. Each onResume, initPageData reloads
 * the list view, unless a drag-down flag is set. getListDataFromServer runs the download on
 * background threads alongside a 5 s timer, and both post string-tagged messages to handler1 on
 * the UI thread, which binds the data, stops the timer and reports a failure. The static SHOWPAGE
 * records which view is showing: the back key either asks to exit, which broadcasts ExitApp, or
 * returns from the page to the list. The ExitApp receiver is registered in onCreate and
 * unregistered in onDestroy.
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
import android.view.View.OnKeyListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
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

/**
 * onHeadBack, from SjqxglHeadListener, takes the user from the item page back to the list.
 */
public class QueryTjfxActivity extends Activity implements SjqxglHeadListener {
	
	private static String TAG = "QueryXqzcActivity";
	
	/**
	 * Static, so the value is shared by every instance and outlives this one; initPageData and
	 * dispatchKeyEvent branch on it.
	 */
	public static int SHOWPAGE = 1;//1为项目列表，2为html页面
	
	private ExpandableListView expand_lv = null;	// 综合查询的二级列表
	/**
	 * Both indices stay -1 until a child is clicked; showHtmlPage reads them to pick the page
	 * address.
	 */
	public int groupIndex = -1;	// 当前选择的大分类的index  
	public int childIndex = -1; // 当前选择的小分类的index
	private LinearLayout listLayout = null;
	private WebView webview = null;
	private Button headBackBtn = null;
	
	private TjfxExpandTreeViewAdapter expand_adapter = null;
	/**
	 * The download thread swaps in a whole new list rather than filling this one; handler1 then
	 * passes it to the adapter.
	 */
	private ArrayList<HashMap<String,String>> list_data = new ArrayList<HashMap<String, String>>();
	
	/**
	 * An empty string marks a failed or unreadable download; handler1 checks it when the timer
	 * message arrives.
	 */
	private String resultStr = "";//返回的结果字符
	private DownloadUtils loader = null;
	private Timer timer = null;//启动更新进程之后，启动一个定时器
	private DownloadListDataThread listDataThread = null;
	private MyRelativeLayout myRelativeLayout = null;//主显示区
	
	private ProgressDialog mydialog;// 提示信息框
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.querytjfx);
		
		initMyRelativeLayout();
		initPageContent();
		
		// 收到ExitApp广播时，应该退出
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("ExitApp");
		registerReceiver(broadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initPageData();
	}
	
	private void initPageData(){
		
		// The cast requires this activity to be hosted inside a TabHostActivity.
		TabHostActivity parentActivity = (TabHostActivity)(this.getParent());
		parentActivity.setCurrentContext(this);
		
		if(SHOWPAGE==1){
			//reset MyRelativeLayout param
			boolean ifShowDragDown = myRelativeLayout.getIfShowDragDown();
			
			// When the drag-down flag is set, this resume only clears it and skips the reload. The
			// next resume reloads as usual.
			if(!ifShowDragDown){
				myRelativeLayout.refreshMyRelativeLayout();
				showZdPage();
			}else{
				myRelativeLayout.setIfShowDragDown(false);
			}
		}
	}
	
	public void showZdPage(){
		// The head back button is INVISIBLE, not GONE, so it keeps its space while hidden.
		listLayout.setVisibility(View.VISIBLE);
		webview.setVisibility(View.GONE);
		headBackBtn.setVisibility(View.INVISIBLE);
		
		cleanWebview();
		SHOWPAGE = 1;
		
		queryZdListsj();
	}
	
	public void queryZdListsj(){
		// Fetches only while the list is empty, so a failed fetch is retried on the next
		// showZdPage and a loaded list is kept.
		if(list_data.size()==0){
			getListDataFromServer();
		}
	}
	
	private void getListDataFromServer(){
		String URL = getResources().getString(R.string.online_android_url);
		String servicePart = getResources().getString(R.string.xqzc_service_part);
		String requestPostfix = getResources().getString(R.string.online_request_postfix);
		final String downloadpath = URL + servicePart + requestPostfix;
		
		boolean b = CustomerProtocol.checkNet(this);
		// The adapter is emptied before the network check, so offline the user sees an empty list
		// plus the toast.
		list_data.clear();
		expand_adapter.setDataSource(list_data);
		expand_adapter.notifyDataSetChanged();
		
		if(!b){//如果网络连接不可用
			String checkNetMsg = getResources().getString(R.string.checkNet);
			Toast.makeText(getApplicationContext(), checkNetMsg, Toast.LENGTH_SHORT).show();
		}else{
			String updateMsg = getResources().getString(R.string.download_progressdialog_message);
			String titleMsg = getResources().getString(R.string.download_progressdialog_title);
			// A fetch started while an earlier one still runs replaces its dialog and timer.
			if (mydialog != null) {
				mydialog.dismiss();
			}
			if (timer != null) {
				timer.cancel();
			}
			// The dialog is indeterminate and not cancelable, so only handler1 removes it.
			mydialog = android.app.ProgressDialog.show(this, updateMsg, titleMsg, true, false);
			
			// The timer fires after 5000 ms whether or not the download is done, so the dialog
			// never stays past 5 s. Its message stops the thread and the timer, and reports a
			// failed download. If the download fails it is the only thing that dismisses the dialog.
			new Thread(){//启动更新进程
				// This outer thread only creates the loader and the timer and starts the download
				// thread, so none of that work runs on the UI thread.
				public void run() {
					
					resultStr = "";
					loader = new DownloadUtils(QueryTjfxActivity.this, downloadpath);//构造一个更新管理DownloadUtils对象
			
					timer  = new Timer();
					timer.schedule(new TimerTask() {//启动一个定时器
						public void run() {
							Message msg = handler1.obtainMessage();
							// handler1 tells the two message kinds apart by comparing this string
							// with the resource text.
							msg.obj = getResources().getString(R.string.xqzc_zd_list_thread);//发消息说明获取数据的时间已经到了
							msg.sendToTarget();
						}
						
					},5000);
					listDataThread = new DownloadListDataThread();
					listDataThread.start();
				}
			}.start();
		}
	}
	
	//初始化页面内容
	public void initPageContent(){
		listLayout = (LinearLayout)findViewById(R.id.list_layout);
		initWebview();
		
		expand_lv = (ExpandableListView)findViewById(R.id.expand_list);
		addListenerToExpandList();
	}
	
	private void initWebview(){
		webview = (WebView)findViewById(R.id.webview_layout);
		WebSettings settings=webview.getSettings();
		// Pages that declare no charset are decoded as gb2312.
		settings.setDefaultTextEncodingName("gb2312");
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(false);
		webview.setInitialScale(200);
		webview.setOnKeyListener(new OnKeyListener() {
			// Consumes the back key only when the WebView has history to go back to, and steps
			// back one entry.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				boolean goBacked = false;
				if(event.getAction()== KeyEvent.ACTION_DOWN && (keyCode==KeyEvent.KEYCODE_BACK) && webview.canGoBack() )
                {
                	webview.goBack();
                	goBacked = true;
                }
				return goBacked;
			}
		});
	}
	
	public void cleanWebview(){
		if (webview != null) {
    		webview.loadUrl("");  
		}
	}
	
	// 为模块列表添加监听器
    public void addListenerToExpandList() {
     	
    	// The adapter is created here, so this must run before getListDataFromServer touches
    	// expand_adapter.
    	expand_adapter = new TjfxExpandTreeViewAdapter(this);
		expand_lv.setAdapter(expand_adapter);
		expand_lv.setOnChildClickListener(new OnChildClickListener() {
    		
    		@Override
    		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
    			
    			groupIndex = groupPosition;
    			childIndex = childPosition;
    			showHtmlPage();
    			// Returning true marks the click as handled.
    			return true;
    		}
		});
    }
    
    private void showHtmlPage(){
    	String htmlRequestUrlStr = expand_adapter.getSelected(groupIndex, childIndex);
		String URL = getResources().getString(R.string.online_android_url);
		// The adapter gives a path relative to the base URL, joined with "/": base B and path p
		// give B + "/" + p.
		htmlRequestUrlStr = URL + "/" + htmlRequestUrlStr;
		
		listLayout.setVisibility(View.GONE);
		webview.setVisibility(View.VISIBLE);
		headBackBtn.setVisibility(View.VISIBLE);
		// With SHOWPAGE at 2, the back key returns to the list instead of asking to exit.
		SHOWPAGE = 2;
		webview.loadUrl(htmlRequestUrlStr);
    }
    
    //获取项目列表
    public void getListDataFormWeb() {
 		
		//从服务器下载内容到本地
		resultStr = loader.downloadData();//调用DownloadUtils的downloadData()方法
		Log.i(TAG, "resultStr=====" + resultStr);
		// An empty string means the download failed; no message is sent, and the timer's message
		// reports it.
		if (!resultStr.equals("")) {//下载成功
			try {
				
				// Expected shape: an array of {zdmc, zczj:[{zjmc, zjurl}]}. It is flattened to one
				// map per child, with the group's zdmc repeated in each. A group with an empty
				// zczj adds no rows. The rows go to a new list that replaces list_data when all
				// have been read, so the UI thread never sees a list being filled.
				JSONArray resultJsonArr = new JSONArray(resultStr);//获取数据返回的内容，就是可以更新的json数据字符
				
				ArrayList<HashMap<String,String>> readList = new ArrayList<HashMap<String, String>>();
				String zdmc = "";
				for(int i=0;i<resultJsonArr.length();i++){
					// A missing key makes getString throw, which aborts the whole parse and drops
					// any rows already read into readList.
					zdmc = resultJsonArr.getJSONObject(i).getString("zdmc");
					
					JSONArray childJsonArr = resultJsonArr.getJSONObject(i).getJSONArray("zczj");
					JSONObject childJsonObj = null;
					HashMap<String,String> childHs = null;
					for(int j=0;j<childJsonArr.length();j++){
						childJsonObj = childJsonArr.getJSONObject(j);
						
						childHs = new HashMap<String, String>();
						childHs.put("zdmc", zdmc);
						childHs.put("zjmc", childJsonObj.getString("zjmc"));
						childHs.put("zjurl", childJsonObj.getString("zjurl"));
						readList.add(childHs);
					}
				}
				// A single reference swap, so handler1 sees either the old list or the complete
				// new one.
				list_data = readList;
				
				Message msg = handler1.obtainMessage();
				msg.obj = getResources().getString(R.string.xqzc_zd_list_data);
				msg.sendToTarget();
			} catch (JSONException e) {
				// A reply that cannot be read leaves list_data as it was; the timer message then
				// reports the failure.
				e.printStackTrace();
				resultStr = "";
			}
		}
 	}
    
    class DownloadListDataThread extends Thread {//inner class, 隶属于QueryTjfxActivity class
    	
    	/**
    	 * Cleared by stopThread(true), since that call stores the negation of its argument.
    	 */
    	private boolean flag = true;
    	
    	public void stopThread(boolean flag){
    		this.flag = !flag;
    	}
    	
		@Override
		public void run() {

			// Prepares, but does not start, a Looper for this download thread, then runs the
			// download and parse on it.
			Looper.prepare();
			getListDataFormWeb();//取得更新的信息
			// The flag is read only after getListDataFormWeb has returned, and run ends either
			// way.
			if(!flag){
				return;
			}
		}
	}
    
    
    private void initMyRelativeLayout(){
		myRelativeLayout = (MyRelativeLayout)findViewById(R.id.myRelativeLayout);
		// The head back button belongs to the custom layout; showZdPage and showHtmlPage toggle
		// its visibility.
		headBackBtn = myRelativeLayout.getButtonHeadBack();
	}
    
	private Handler handler1 = new Handler(){
		// Created during construction on the UI thread, so messages from the timer and download
		// threads are handled there. Example: data arrives at 2 s, its message dismisses the
		// dialog and binds the list, then at 5 s the timer message finds resultStr non-empty and
		// shows no toast. On failure only the 5 s message comes, and it dismisses the dialog and
		// shows the toast.
		public void handleMessage(Message msg){
			
			if(mydialog != null) {
				mydialog.dismiss();
				mydialog = null;
			}
			
			String msgStr = String.valueOf(msg.obj);
			// A good download sends the data message, which dismisses the dialog and binds the
			// groups. The 5 s timer's thread message follows either way.
			if(msgStr.equals(getResources().getString(R.string.xqzc_zd_list_data))){
				expand_adapter.setDataSource(list_data);
				
				int groupCount = expand_adapter.getGroupCount();
				// Every group is expanded, so all children show without extra taps.
				for(int i=0;i<groupCount;i++){
					expand_lv.expandGroup(i);
				}
				
			}else if(msgStr.equals(getResources().getString(R.string.xqzc_zd_list_thread))){
				listDataThread.stopThread(true);
				
				if(timer != null) {
					timer.cancel();
					timer = null;
				}
				// Also empty after a JSON error, so a bad reply gets the same toast as no reply.
				if(resultStr.equals("")) {
					Toast.makeText(getApplicationContext(),R.string.getresultstr_network , Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	//按back键时
	public boolean dispatchKeyEvent(KeyEvent event) {//按钮keycode处理（按一下backbutton就会触发这个方法，一条指令）
		
		// The key counts as consumed unless a branch below hands it to the default handling.
		boolean goBacked = true;
		// A repeat count of 0 means a held key triggers this only once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			
			if(SHOWPAGE==1){
				goBacked = false;
				new AlertDialog.Builder(this)//一个对话框（alert类似）
				.setTitle(getResources().getString(R.string.alert_title))
				.setMessage(getResources().getString(R.string.confirm_exit))
				.setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					
					Intent intent = new Intent();
				    intent.setAction("ExitApp");
				    // Every receiver registered for ExitApp, including this activity's own
				    // receiver, finishes its activity.
				    sendBroadcast(intent);
					
					QueryTjfxActivity.super.finish();	
				}
				}).setNegativeButton(getResources().getString(R.string.cancle_text), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {//以后不做什么事情
				}
				}).show();//创建对话框，供用户选择用
			}else if(SHOWPAGE==2){
				showZdPage();
			}else{
				// Reached only when SHOWPAGE is neither 1 nor 2.
				goBacked = super.dispatchKeyEvent(event);
			}
    	}else{
			goBacked = super.dispatchKeyEvent(event);
    	}
  
		return goBacked;
	}
	
	/**
	 * 当注销成功后，或者首页面成功需要退出之前的页面，在这里需要关掉栈内其他父类的activity
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		public void onReceive(Context context, Intent intent) {
			
			// Finishes on any ExitApp broadcast, including the one this activity sends when the
			// user confirms exit.
			finish();
		}
	};
	
	protected void onDestroy() {
		// Unregistering balances the registerReceiver call in onCreate.
		super.onDestroy();
    	
		//取消注册的广播接收
		unregisterReceiver(broadcastReceiver); 	
	}

	/**
	 * Empty: this listener event causes no action here.
	 */
	public void onSjqxglBack() {
		
	}

	public void onHeadBack() {
		Log.d(TAG, "QueryXqzcActivity onHeadBack");
		
		// Returns to the list, which is fetched again only if it is still empty.
		showZdPage();
	}
}
