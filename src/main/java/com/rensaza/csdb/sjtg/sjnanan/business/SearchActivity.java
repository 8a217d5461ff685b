/*
 * Runs a search tab that queries a server as the user types and lists the matching records, then
 * shows a chosen record as a graph on a second page. Each text change clears the list, flags any
 * running SearchThread as aborted and starts a new one if a region id is known. The thread builds
 * the request URL from string resources, lastRegionId and the encoded searchWord, downloads and
 * parses the reply, and posts it to uiHandler. uiHandler stores the array in searchResult and
 * rebuilds the adapter. SHOWPAGE tracks which page is visible, and the back key, the head
 * callbacks and the item click all move between the two pages through it.
 */
package com.rensaza.csdb.sjtg.sjnanan.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.rensaza.csdb.sjtg.sjnanan.R;
import com.rensaza.csdb.sjtg.sjnanan.adapter.SearchResultAdapter;
import com.rensaza.csdb.sjtg.sjnanan.utils.GraphLayout;
import com.rensaza.csdb.sjtg.sjnanan.utils.MyRelativeLayout;
import com.rensaza.csdb.sjtg.sjnanan.utils.MySharedPreferences;
import com.rensaza.csdb.sjtg.sjnanan.utils.SjqxglHeadListener;
import com.rensaza.csdb.sjtg.sjnanan.utils.ZbjsViewListener;
import com.rensaza.csdb.sjtg.sjnanan.utils.download.DownloadUtils;
import com.rensaza.csdb.sjtg.sjnanan.utils.http.CustomerProtocol;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity implements SjqxglHeadListener,ZbjsViewListener{
	/**
	 * Message codes from SearchThread to uiHandler: RETURN_DATA carries the parsed JSONObject in
	 * obj, while RETURN_DATA_ERROR carries nothing and only shows a toast.
	 */
	public static final int RETURN_DATA=1;
	public static final int RETURN_DATA_ERROR=2;
	/**
	 * 1 while the result list is visible, 2 while the graph is shown; dispatchKeyEvent reads it to
	 * choose between the exit dialog and going back to the list.
	 */
	private int SHOWPAGE=1;
	private ListView searchResultListView;
	private EditText searchBox;
	private Button clearBtn;
	private GraphLayout graphLayout;
	private Button headBackBtn;
	private LinearLayout searchContainer;
	
	private Context context;
	private MySharedPreferences mySharedPreferences;
	private MyRelativeLayout myRelativeLayout;
	private String searchWord;
	/**
	 * showSecondPage indexes this array by list position, so it has to be the same array the
	 * adapter was last built from, which refreshUIWithData ensures.
	 */
	private JSONArray searchResult;
	/**
	 * A search is started only when this is non-null and non-empty; it is inserted unencoded into
	 * the request URL.
	 */
	private String lastRegionId;
	
	private SearchResultAdapter searchResultAdapter;
	/**
	 * Holds only the most recently started thread; earlier ones are reached only through the abort
	 * flag set before replacing it.
	 */
	private SearchThread searchThread;
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread, where the adapter may be changed.
	 */
	private Handler uiHandler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case RETURN_DATA:
				JSONObject data=(JSONObject)msg.obj;
				try {
					// optJSONArray gives null when the value is not an array; getString then fails
					// on a missing key, and an object value is wrapped into a one-element array,
					// e.g. {"a":1} becomes [{"a":1}].
					searchResult=data.optJSONArray("indicatrixs");
					if(searchResult==null){
						String resultStr="["+data.getString("indicatrixs")+"]";
						searchResult=new JSONArray(resultStr);
					}
				} catch (JSONException e) {
					searchResult=null;
					e.printStackTrace();
				}
				refreshUIWithData(searchResult);
				break;
			case RETURN_DATA_ERROR:
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.data_error), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};
	
	
	protected void onCreate(Bundle savedInstanceState) {
		context=this;
		this.setContentView(R.layout.search);
		
		searchContainer=(LinearLayout)this.findViewById(R.id.search_container);
		searchBox=(EditText)this.findViewById(R.id.searchbox);
		clearBtn=(Button)this.findViewById(R.id.btn_clear);
		graphLayout=(GraphLayout)this.findViewById(R.id.graph_layout);
		searchResultListView=(ListView)this.findViewById(R.id.search_result);
		headBackBtn=(Button)this.findViewById(R.id.head_back);
		
		// The adapter is set before initSearchView because the listeners added there clear and
		// refresh it.
		searchResultAdapter=new SearchResultAdapter(context);
		searchResultListView.setAdapter(searchResultAdapter);
		
		initSearchView();
		
		mySharedPreferences=new MySharedPreferences(getApplicationContext());
		myRelativeLayout=(MyRelativeLayout)this.findViewById(R.id.myRelativeLayout);
		lastRegionId=mySharedPreferences.getcurrentRegionId();//上一次地图定位的regionId
		
		super.onCreate(savedInstanceState);
	}
	
	protected void onResume(){
		super.onResume();
		searchResultAdapter.clearSearchResult();
		searchResultAdapter.notifyDataSetChanged();//跳出搜索页面后，进来清除之前的搜索结果
		
		// Setting empty text fires the TextWatcher, which aborts a running SearchThread and hides
		// the clear button, so results from before leaving the tab are not shown.
		searchBox.setText("");
		showFirstPage();
	}
	
	/**
	 * 初始化搜索时的方法
	 */
	private void initSearchView(){
		//1.边搜索边加载查询结果
		searchBox.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchResultAdapter.clearSearchResult();
				searchResultAdapter.notifyDataSetChanged();//先清除之前的结果
				
				if(searchThread!=null){
					// The flag is checked only after the download finishes, so the old request
					// still completes but its parsed result is not posted.
					if(searchThread.getState()!=Thread.State.TERMINATED){
						searchThread.setAborted(true);
					}
				}//终止之前的线程
				
				// Trimming makes whitespace-only input count as empty: "   " hides the clear
				// button and sends no request.
				searchWord=s.toString().trim();
				if(searchWord.equals("")){
					clearBtn.setVisibility(View.GONE);
				}else{
					clearBtn.setVisibility(View.VISIBLE);
					// With no region id, typing sends nothing; onSjqxglBack re-reads the id and
					// retries with the current searchWord.
					if((lastRegionId!=null)&&(!"".equals(lastRegionId))){//定位地图信息可用在进行查询
						getSearchDataFromServer();
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		//2.点击事件监听,清除查询条件
		clearBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				searchWord="";
				// Clearing the text goes through the TextWatcher, which does the clearing and
				// aborting.
				searchBox.setText("");
			}
		});
		
		//3.点击每一条查询结果，进入第二页
		searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				try {
					JSONObject itemObj=(JSONObject)searchResultAdapter.getItem(position);
					String indicatrixName=itemObj.getString("indicatrixName");
					// A row whose indicatrixName equals the search_no_result text is not opened.
					if(!indicatrixName.equals(getResources().getString(R.string.search_no_result))){
						// The list position is used as an index into searchResult, not into the
						// adapter.
						showSecondPage(position);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void showFirstPage(){
		myRelativeLayout.refreshMyRelativeLayout();
		searchContainer.setVisibility(View.VISIBLE);
    	graphLayout.setVisibility(View.GONE);
    	SHOWPAGE=1;
	}
	
	private void showSecondPage(int position){
		try {
			//取到第二页需要显示的基本数据
			JSONObject indicatrixData=searchResult.getJSONObject(position);  
			
			headBackBtn.setVisibility(View.VISIBLE);
			searchContainer.setVisibility(View.GONE);
			graphLayout.setVisibility(View.VISIBLE);
			
			String categoryMc=indicatrixData.getString("categoryName");
			String themeType=indicatrixData.getString("themeType");
			
			// The whole record is handed over as a JSON string together with its category name and
			// theme type.
			graphLayout.showGraphForJdNd(indicatrixData.toString(), categoryMc,themeType);
			SHOWPAGE=2;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void refreshUIWithData(JSONArray searchResult){
		searchResultAdapter.buildData(searchResult);
		searchResultAdapter.notifyDataSetChanged();
	}
	
	//捕获“返回”键响应
	public boolean dispatchKeyEvent(KeyEvent event){
		boolean isDispatchKey=true;
		// Only the first ACTION_DOWN of the back key is handled here; repeats, ACTION_UP and other
		// keys go through normal dispatch.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)&& (event.getAction() == KeyEvent.ACTION_DOWN)&& (event.getRepeatCount() == 0)){
			if(SHOWPAGE==1){
				new AlertDialog.Builder(this)
	            .setTitle(getResources().getString(R.string.alert_title))
	            .setMessage(getResources().getString(R.string.confirm_exit))
	            .setPositiveButton(getResources().getString(R.string.button_ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// 点击“确认”后接着的操作
						Intent intent = new Intent();
						intent.setAction("ExitApp");
						// TabHostActivity registers a receiver for this action that finishes it.
						sendBroadcast(intent);
						SearchActivity.super.finish();
					}
				}).setNegativeButton(getResources().getString(R.string.cancle_text), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// 点击“取消”后接着的操作
					}
				}).show();
				isDispatchKey=false;
			}else{
				onHeadBack();
			}
		}else {  
			isDispatchKey= super.dispatchKeyEvent(event);
		}
		return isDispatchKey;
	}
	
	//checknet
	public void getSearchDataFromServer(){
		// When the network check fails, only a toast is shown and searchThread keeps referring to
		// the previous thread.
		boolean isNetWorkUsable=CustomerProtocol.checkNet(getApplicationContext());
		if(!isNetWorkUsable){
			String checkNetMsg=getResources().getString(R.string.checkNet);
			Toast.makeText(getApplicationContext(), checkNetMsg,Toast.LENGTH_SHORT).show();
		}else{
			searchThread=new SearchThread();
			searchThread.start();
		}
	}
	
	/**
	 * Reads searchWord and lastRegionId from the activity when run executes, not when the thread
	 * is created.
	 */
	private class SearchThread extends Thread{
		/**
		 * Volatile so that a flag set on the UI thread is seen by this worker thread.
		 */
		public volatile boolean isAborted=false;
		
		public void run(){
			Message msg=uiHandler.obtainMessage();
			// The region id is concatenated, while the search word is put in by String.format
			// wherever the resource strings place the format specifier.
			String url=getResources().getString(R.string.online_android_url)
					+getResources().getString(R.string.search_url)
					+lastRegionId+getResources().getString(R.string.online_request_postfix);
			// The one-argument encode uses the platform default charset; spaces become '+', so "a
			// b" is sent as "a+b".
			String encodedSearchWord=URLEncoder.encode(searchWord);
			url=String.format(url, encodedSearchWord);
			Log.e("-----search url", "searchWord===="+searchWord);
			Log.e("-----search url", url);
			DownloadUtils loader=new DownloadUtils(context,url);
			String resultStr=loader.downloadData();
			Log.e("-----search url", "resultStr===="+resultStr);
            
			try{
				// A parse failure posts RETURN_DATA_ERROR; the abort flag is checked only when
				// parsing succeeds.
				JSONObject jsonObject=new JSONObject(resultStr);
				if((jsonObject!=null)&&(!isAborted)){
					msg.what=RETURN_DATA;
					msg.obj=jsonObject;
					msg.sendToTarget();  //通知UI线程
				}
			}catch(JSONException e){
				msg.what=RETURN_DATA_ERROR;
				msg.sendToTarget();
			}
		}

		public boolean isAborted() {
			return isAborted;
		}
		public void setAborted(boolean isAborted) {
			this.isAborted = isAborted;
		}
	}

	@Override
	public void onSjqxglBack() {
		lastRegionId=mySharedPreferences.getcurrentRegionId();//重新读取地图定位的regionId
		if (graphLayout.getVisibility() == View.VISIBLE) {
			graphLayout.setVisibility(View.GONE);
			headBackBtn.setVisibility(View.GONE);
			searchContainer.setVisibility(View.VISIBLE);
			SHOWPAGE=1;
		}
		
		if((searchWord!=null)&&(!"".equals(searchWord))&&((lastRegionId!=null)&&(!"".equals(lastRegionId)))){
			// 1.第一次进入，text值不为空，lastRegionId有值；2.定位地图信息不可用，text输入了查询条件，然后打开定位地图信息;
			//前提是搜索栏有值，否则不发送网络请求
			getSearchDataFromServer();
		}
	}

	@Override
	public void onHeadBack() {
		View childViews = findViewById(R.id.zbjs_detail_layout); 
		if(childViews!=null){
			graphLayout.removeZbjsView();
		}else{
			graphLayout.cleanWebview();
			headBackBtn.setVisibility(View.GONE);
			searchContainer.setVisibility(View.VISIBLE);
			graphLayout.setVisibility(View.GONE);
			SHOWPAGE=1;
		}
	}

	@Override
	public void hideZbjsView() {
		graphLayout.removeZbjsView();
	}
}
