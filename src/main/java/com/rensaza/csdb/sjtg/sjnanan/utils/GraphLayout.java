/*
 * Builds a chart panel that parses one JSON string of indicator data into two series, taken from
 * "absolutList" and "tongBiList", and shows the selected series as a chart page in a WebView, with
 * a ListView table as the other view. The callers showGraph, showGraphForJdNd and showGraphForZxfb
 * each store the JSON in currentZbData and run initGraphData, which refills the parallel series
 * lists and the table rows and picks the static SX_INDEX. They then call showBarHtml or
 * showLineHtml, which read slot SX_INDEX of those lists and pass values to the page through
 * addJavascriptInterface. Swipes, the toggle icon and scrolling the list back to its top switch
 * between chart and table. The header text views switch series, and scIv saves the current
 * indicator through SczbDao unless a count query finds it already saved.
 */
package com.rensaza.csdb.sjtg.sjnanan.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rensaza.csdb.sjtg.sjnanan.R;
import com.rensaza.csdb.sjtg.sjnanan.adapter.GraphZbAbsTbListViewAdaper;
import com.rensaza.csdb.sjtg.sjnanan.adapter.GraphZbHbListViewAdaper;
import com.rensaza.csdb.sjtg.sjnanan.utils.dao.SczbDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one chart panel. meanLs, newDataLs, newDataDescLs, graphData and graphKey are
 * parallel lists: slot 0 holds the absolutList series and slot 1 the tongBiList series.
 * initGraphData must refill them together before any code indexes them with SX_INDEX.
 */
public class GraphLayout extends LinearLayout {

	private Context context;
	private WebView webView; // 子视图 从xml获取
	private LinearLayout graphLayout; // 子视图 从xml获取
	private LinearLayout openOrCloseLayout; // 子视图 从xml获取
	private LinearLayout webviewLayout; // 子视图 从xml获取
	private LinearLayout listLayout; // 子视图 从xml获取
	private ListView graph_zb_lv; // 子视图 从xml获取
	private ImageView openOrCloseIv;
	private ImageView zbjsIv;
	/**
	 * Created in init rather than inflated from the layout. zbjsOnClickEvent adds it to
	 * contentContainer and removeZbjsView takes it out again.
	 */
	private ZbjsView zbjsView;
	private TextView absSxTv;
	private TextView tbSxTv;
	private TextView themeMcTv;
	private TextView meanTv;
	private TextView newDataTv;
	private TextView newDataDescTv;
	private TextView zbdescTv;
	private ImageView scIv;
	private FrameLayout contentContainer;
	/**
	 * These six slide animations are built once, in initAnimation and initGraphAnimation, and
	 * reused on every toggle.
	 */
	private Animation showAction;
	private Animation hideAction;
	private Animation graphShowAction;
	private Animation graphHideAction;
	private Animation zbjsShowAction;
	private Animation zbjsHideAction;

	private String currentZbId;
	private String currentZbMc;
	private String currentCategoryMc;
	private String currentXzqhMc;
	private String currentZdZbMc;// 专题>指标名称[>行政区划]
	private String currentThemeMc;
	/**
	 * Set only from "indicatrixdesc" in initGraphData. zbjsOnClickEvent calls trim() on it, so it
	 * must be parsed before that icon is clicked.
	 */
	private String currentZbDesc;
	/**
	 * Raw JSON that initGraphData parses. It is also stored unchanged as the last value in the
	 * save arguments.
	 */
	private String currentZbData;
	private ArrayList<String> meanLs = new ArrayList<String>();
	private ArrayList<String> newDataLs = new ArrayList<String>();
	private ArrayList<String> newDataDescLs = new ArrayList<String>();
	/**
	 * Each entry is a literal such as "{name:'',data: [5.0,null,7.0]}", built by string
	 * concatenation and handed to the page as resultDataObj. graphKey holds the matching x labels
	 * joined by '@', handed over as xAxisDataObj.
	 */
	private ArrayList<String> graphData = new ArrayList<String>();
	private ArrayList<String> graphKey = new ArrayList<String>();
	/**
	 * Table rows keyed by "bgq_mc", "jdl_value" and "tb_value", one row per period. Rows from
	 * absolutList come newest first, and rows that only tongBiList has are appended after them.
	 */
	public ArrayList<HashMap<String, String>> graph_zb_abs_tb_list;
	public ArrayList<HashMap<String, String>> graph_zb_hb_list;
	private GraphZbAbsTbListViewAdaper graph_zb_abs_tb_adapter;
	private GraphZbHbListViewAdaper graph_zb_hb_adapter;
	// 0 表示绝对数，1 表示同比
	private static int SX_INDEX = 0;
	/**
	 * Set by showGraph and showGraphForJdNd and saved through initScArgs. showGraphForZxfb leaves
	 * the previous value in place.
	 */
	private String JdOrNd;
	/**
	 * Created on the thread that constructs the view. runJavaScript posts its TextView updates
	 * through it, because script calls into Java arrive off the UI thread.
	 */
	private Handler h=new Handler();

	/**
	 * True while the chart WebView is the visible half. The toggle listener, the upward swipe and
	 * the list scroll listener each flip it along with the visibility of the two halves.
	 */
	private boolean showGraph = true;
	/**
	 * Arms the scroll-to-top return to the chart. It is cleared when the list stops away from the
	 * top or after scrolling down, and the next idle at the top only sets it again, so a further
	 * drag at the top is needed to switch back.
	 */
	private boolean showListTop = true;

	/**
	 * Upward travel, in touch coordinates, that a move must exceed before the swipe counts as
	 * opening the list.
	 */
	private static final int MOVE_DIS = 30;

	public GraphLayout(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Used when the view is inflated from XML. Both constructors run the same init.
	 */
	public GraphLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Builds the view tree and wires every listener. It must finish before any show call, because
	 * initGraphList creates the row lists that initGraphData clears.
	 */
	public void init(Context context) {
		this.context = context;
		Log.i("GraphLayout....", this.context.getClass().getName());
		// Built before inflation. It is not part of R.layout.graph and is attached only when the
		// description icon is clicked.
		zbjsView = new ZbjsView(context);
		// 这段代码必须在任何findViewById()之前
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.graph, this);
		contentContainer = (FrameLayout) findViewById(R.id.graph_fragment_layout);
		zbjsIv = (ImageView) findViewById(R.id.zbjsImage);
		absSxTv = (TextView) findViewById(R.id.sxjdl_textView);
		tbSxTv = (TextView) findViewById(R.id.sxtb_textView);
		themeMcTv = (TextView) findViewById(R.id.thememc_textView);
		meanTv = (TextView) findViewById(R.id.zbmean_textView);
		newDataTv = (TextView) findViewById(R.id.newestdata_textView);
		newDataDescTv = (TextView) findViewById(R.id.newesttime_textView);
		scIv = (ImageView) findViewById(R.id.scImage);
		// The save icon stays visible only when the host context's simple class name equals one of
		// these four string resources. initGraphData uses the same four names to leave the region
		// out of the title.
		if (this.context.getClass().getSimpleName().equals(getResources().getString(R.string.tag_queryzxsjactivity))
				|| this.context.getClass().getSimpleName().equals(getResources().getString(R.string.tag_queryjdsjactivity))
				|| this.context.getClass().getSimpleName().equals(getResources().getString(R.string.tag_queryndsjactivity))
				|| this.context.getClass().getSimpleName().equals(getResources().getString(R.string.tag_searchactivity))) {
			scIv.setVisibility(View.VISIBLE);
		} else {
			scIv.setVisibility(View.INVISIBLE);
		}
		// absSxTv and tbSxTv share one listener, which tells them apart by comparing the clicked
		// view.
		zbjsIv.setOnClickListener(zbjsOnClickEvent);
		absSxTv.setOnClickListener(sxOnClickEvent);
		tbSxTv.setOnClickListener(sxOnClickEvent);
		scIv.setOnClickListener(scOnClickEvent);
		graphLayout = (LinearLayout) findViewById(R.id.graph_layout);
		openOrCloseLayout = (LinearLayout) findViewById(R.id.open_close_layout);
		webviewLayout = (LinearLayout) findViewById(R.id.webivew_layout);
		openOrCloseIv = (ImageView) findViewById(R.id.graphListImage);
		listLayout = (LinearLayout) findViewById(R.id.graph_list_layout);
		// The same swipe listener is set on webView in initWebview, so an upward swipe is seen
		// over the page as well as over its container.
		webviewLayout.setOnTouchListener(webviewLayoutOnClickEvent);
		openOrCloseIv.setOnClickListener(openOrCloseOnClickEvent);
		openOrCloseLayout.setOnClickListener(openOrCloseOnClickEvent);
		initWebview();
		initAnimation();
		initGraphAnimation();
		initGraphList();
	}

	/**
	 * Creates the row lists if missing and two adapters that start with empty data. showList later
	 * binds one of them and passes it the live row list through setDataSource.
	 */
	private void initGraphList() {
		if (graph_zb_abs_tb_list == null) {
			graph_zb_abs_tb_list = new ArrayList<HashMap<String, String>>();
		}
		if (graph_zb_hb_list == null) {
			graph_zb_hb_list = new ArrayList<HashMap<String, String>>();
		}
		graph_zb_lv = (ListView) findViewById(R.id.graph_zb_list);
		graph_zb_abs_tb_adapter = new GraphZbAbsTbListViewAdaper(context,
				new ArrayList<HashMap<String, String>>(),
				R.layout.graph_zb_abs_tb_list_item, new String[] { "bqg_mc",
						"jdl_value", "tb_value" }, new int[] { R.id.bgq_tv,
						R.id.jdl_tv, R.id.tb_tv });
		graph_zb_hb_adapter = new GraphZbHbListViewAdaper(context,
				new ArrayList<HashMap<String, String>>(),
				R.layout.graph_zb_hb_list_item, new String[] { "bqg_mc",
						"hb_value" }, new int[] { R.id.bgq_tv, R.id.hb_tv });
		// lvIndext belongs to this listener alone. It records the last visible position when a
		// drag starts, so at idle the code can tell whether the drag moved the list down.
		graph_zb_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lvIndext = 0;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					int scrolled = view.getLastVisiblePosition();
					int firstVisIndex=view.getFirstVisiblePosition();
					// Example: showListTop is false after the list was scrolled down. A drag that
					// ends at the top only sets it to true, and a second drag at the top then
					// hides the list and brings the chart back.
					if ((scrolled <= lvIndext) && (firstVisIndex==0)) {
						if(showListTop){
							showGraph = true;
							webviewLayout.setVisibility(View.VISIBLE);
							webviewLayout.startAnimation(graphShowAction);
							listLayout.setVisibility(View.GONE);
							listLayout.startAnimation(hideAction);
							String packageName = context.getResources()
									.getString(R.string.package_name);
							int imgid = context
									.getResources()
									.getIdentifier("a_common_grah_list_open",
											"drawable", packageName);
							openOrCloseIv.setImageResource(imgid);
						} else{
							showListTop=true;
						}
					} else{
						showListTop=false;
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					lvIndext=view.getLastVisiblePosition();
					break;
				}
			}
		});
	}

	/**
	 * Picks the adapter by SX_INDEX. Both 0 and 1 show the combined absolute/tongBi table, and any
	 * other value shows the hb table.
	 */
	private void showList() {
		Log.e("GraphLayout...", "showList.....");
		if (SX_INDEX==0 || SX_INDEX == 1) {
			graph_zb_lv.setAdapter(graph_zb_abs_tb_adapter);
			graph_zb_abs_tb_adapter.setDataSource(graph_zb_abs_tb_list);
		} else {
			graph_zb_lv.setAdapter(graph_zb_hb_adapter);
			graph_zb_hb_adapter.setDataSource(graph_zb_hb_list);
		}
	}

	/**
	 * Both animations move by whole parent heights: the chart slides down from one parent height
	 * above into place, or slides up out of view, over 500 ms.
	 */
	public void initGraphAnimation() {
		graphShowAction = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1,
				Animation.RELATIVE_TO_PARENT, 0);
		graphShowAction.setDuration(500);
		graphHideAction = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, -1);
		graphHideAction.setDuration(500);
	}

	/**
	 * Scripts are enabled because the chart pages draw with JavaScript. The back key steps through
	 * WebView history first. Returning false otherwise lets the key reach the activity.
	 */
	private void initWebview() {
		webView = (WebView) findViewById(R.id.zb_webView);
		webView.setOnTouchListener(webviewLayoutOnClickEvent);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(false);
		webView.setWebChromeClient(new DefualtWebChromeClient());
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& webView.canGoBack()) {
						webView.goBack(); // goBack()表示返回WebView的上一页面
						return true;
					}
				}
				return false;
			}
		});
		// Exposes runJavaScript to page scripts under the name "myjs".
		webView.addJavascriptInterface(new runJavaScript(),
				"myjs");
	}

	/**
	 * showAction slides the list up from one own-height below and hideAction slides it back down.
	 * The description overlay animations slide in from, and out to, one own-width to the right.
	 */
	public void initAnimation() {
		showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0);
		showAction.setDuration(500);
		hideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1);
		hideAction.setDuration(500);
		zbjsShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		zbjsShowAction.setDuration(500);
		zbjsHideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		zbjsHideAction.setDuration(500);
	}

	/**
	 * A description that is empty or only whitespace is replaced by the zbjs_null_msg string. A
	 * View can have only one parent, so removeZbjsView must run before the next click adds
	 * zbjsView again.
	 */
	OnClickListener zbjsOnClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView zbjsTv = zbjsView.getZbjsTv();
			String zbjsStr;
			if(!currentZbDesc.trim().equals("")){
				zbjsStr=currentZbDesc;
			} else{
				zbjsStr=context.getResources().getString(R.string.zbjs_null_msg);
			}
			zbjsTv.setText(zbjsStr);
			contentContainer.addView(zbjsView);
			zbjsView.startAnimation(zbjsShowAction);
		}
	};
	// 上拉事件
	View.OnTouchListener webviewLayoutOnClickEvent = new View.OnTouchListener() {
		float startPositionX;
		// 起始位置Y
		float startPositionY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startPositionX = event.getX();
				startPositionY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float currentPositionX = event.getX();
				float currentPositionY = event.getY();
				// Counts only a swipe steeper than 45 degrees. Example: down at (100,400) and a
				// move to (130,350) gives dy=-50 and dx=30 < 50, so the list opens. A move to
				// (170,350) gives dx=70 > 50 and is ignored.
				if (currentPositionY - startPositionY < -MOVE_DIS) {
					// 向上画
					boolean isRightDrawer = false;
					if (currentPositionX > startPositionX) {
						// 向右上划
						if (currentPositionX - startPositionX < startPositionY
								- currentPositionY) {
							isRightDrawer = true;
						}
					} else if (startPositionX > currentPositionX) {
						// 向左上划
						if (startPositionX - currentPositionX < startPositionY
								- currentPositionY) {
							isRightDrawer = true;
						}
					} else if (startPositionX == currentPositionX) {
						// 垂直上划
						isRightDrawer = true;
					}
					if (isRightDrawer) {
						Log.e("GraphLayout....", "向下。。。");
						showGraph = false;
						webviewLayout.setVisibility(View.GONE);
						webviewLayout.startAnimation(graphHideAction);
						listLayout.setVisibility(View.VISIBLE);
						listLayout.startAnimation(showAction);
						String packageName = context.getResources()
								.getString(R.string.package_name);
						int imgid = context
								.getResources()
								.getIdentifier("a_common_grah_list_close",
										"drawable", packageName);
						openOrCloseIv.setImageResource(imgid);
					}
				}
				break;
			}
			// Returning false leaves the event to the WebView, so page scrolling and taps keep
			// working under the swipe check.
			return false;
		}
	};

	/**
	 * A duplicate check comes first. A new save writes the list from initScArgs through SczbDao,
	 * and each outcome shows a centered short toast.
	 */
	OnClickListener scOnClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (ifAlreadySc(currentZbId)) {
				Toast toast = Toast.makeText(context.getApplicationContext(),
						R.string.already_sc_zb, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				ArrayList<String> args = initScArgs();
				SczbDao scDao = new SczbDao(context);
				scDao.savaDataToDb(args);
				Toast toast = Toast.makeText(context.getApplicationContext(),
						R.string.sc_sucess, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	};

	/**
	 * Builds the positional values passed to savaDataToDb. When if_download_region parses as true,
	 * there are seven values including the current region id and name from MySharedPreferences.
	 * Otherwise there are six, with the category name in place of the region fields.
	 */
	public ArrayList<String> initScArgs() {
		ArrayList<String> args = new ArrayList<String>();
		if(Boolean.parseBoolean(context.getString(R.string.if_download_region))){
			MySharedPreferences mySharedPreferences = new MySharedPreferences(context.getApplicationContext());
			String xzqhId = mySharedPreferences.getcurrentRegionId();
			String xzqhMc = mySharedPreferences.getcurrentRegionName();
			args.add(currentZbId);
			args.add(xzqhId);
			args.add(currentThemeMc);
			args.add(currentZbMc);
			args.add(xzqhMc);
			args.add(String.valueOf(JdOrNd));
			args.add(currentZbData);
		} else{
			args.add(currentZbId);
			args.add(currentThemeMc);
			args.add(currentZbMc);
			args.add(currentCategoryMc);
			args.add(String.valueOf(JdOrNd));
			args.add(currentZbData);
		}
		return args;
	}

	/**
	 * Builds the same region-aware key as initScArgs, region id then indicator id or just the id.
	 * It reads "COUNT" from the first row returned, and any nonzero count means the indicator is
	 * already saved.
	 */
	public boolean ifAlreadySc(String zbId) {
		Boolean b = false;
		String[] args;
		if(Boolean.parseBoolean(context.getString(R.string.if_download_region))){
			MySharedPreferences mySharedPreferences = new MySharedPreferences(context.getApplicationContext());
			String xzqhId = mySharedPreferences.getcurrentRegionId();
			args=new String[]{xzqhId,zbId};
		} else{
			args=new String[]{zbId};
		}
		SczbDao scDao = new SczbDao(context);
		ArrayList<Map<String, String>> al = scDao.getDataCount(args);
		int count = Integer.valueOf(al.get(0).get("COUNT"));
		if (count != 0) {
			b = true;
		}
		return b;
	}

	/**
	 * Counterpart of zbjsOnClickEvent: plays the slide-out on the overlay and detaches it from
	 * contentContainer in the same call.
	 */
	public void removeZbjsView() {
		zbjsView.startAnimation(zbjsHideAction);
		contentContainer.removeView(zbjsView);
	}

	/**
	 * Each branch acts only when the selection changes. It swaps text colors and underline
	 * background between the two headers, then renders slot 0 as the bar page or slot 1 as the
	 * line page.
	 */
	OnClickListener sxOnClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both slots are filled once initGraphData has run; until then meanLs is empty, and
			// clicks are ignored so get(SX_INDEX) cannot go out of range.
			if (meanLs.size() == 2) {
				if (v == absSxTv) {
					if (SX_INDEX != 0) {
						SX_INDEX = 0;
						absSxTv.setTextColor(context.getResources().getColor(
								R.color.dark_blue));
						tbSxTv.setTextColor(context.getResources().getColor(
								R.color.zxfb_abs_color));
						absSxTv.setBackgroundResource(R.drawable.text_border_line);
						tbSxTv.setBackgroundResource(R.color.white);
						showBarHtml();
					}
				} else if (v == tbSxTv) {
					if (SX_INDEX != 1) {
						SX_INDEX = 1;
						absSxTv.setTextColor(context.getResources().getColor(
								R.color.zxfb_abs_color));
						tbSxTv.setTextColor(context.getResources().getColor(
								R.color.dark_blue));
						absSxTv.setBackgroundResource(R.color.white);
						tbSxTv.setBackgroundResource(R.drawable.text_border_line);
						showLineHtml();
					}
				}
			}
		}
	};
	// 图表的打开或关闭事件
	OnClickListener openOrCloseOnClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The icon drawable is looked up by name in the package given by
			// R.string.package_name. "a_common_grah_list_close" marks the list as open, and
			// "a_common_grah_list_open" marks the chart as open.
			if (showGraph) {
				showGraph = false;
				webviewLayout.setVisibility(View.GONE);
				webviewLayout.startAnimation(graphHideAction);
				listLayout.setVisibility(View.VISIBLE);
				listLayout.startAnimation(showAction);
				String packageName = context.getResources().getString(
						R.string.package_name);
				int imgid = context.getResources().getIdentifier(
						"a_common_grah_list_close", "drawable", packageName);
				openOrCloseIv.setImageResource(imgid);
			} else {
				showGraph = true;
				webviewLayout.setVisibility(View.VISIBLE);
				webviewLayout.startAnimation(graphShowAction);
				listLayout.setVisibility(View.GONE);
				listLayout.startAnimation(hideAction);
				String packageName = context.getResources().getString(
						R.string.package_name);
				int imgid = context.getResources().getIdentifier(
						"a_common_grah_list_open", "drawable", packageName);
				openOrCloseIv.setImageResource(imgid);
			}
		}
	};

	/**
	 * Clears the category and re-renders, but does not bind the list, reset visibility or change
	 * the toggle icon. currentXzqhMc and JdOrNd keep the values from earlier calls.
	 */
	public void showGraphForZxfb(String ZbData) {
		currentCategoryMc = "";
		currentZbData = ZbData;
		initGraphData();
		if (SX_INDEX == 0) {
			showBarHtml();
		} else {
			showLineHtml();
		}
	}

	/**
	 * initGraphData must run before showList and the page render, because it refills the rows the
	 * adapter shows and sets SX_INDEX. The chart half is made visible and the list half hidden
	 * each time.
	 */
	public void showGraph(String ZbData, String xzqhMc, String JdOrNd) {
		this.JdOrNd=JdOrNd;
		currentZbData = ZbData;
		currentXzqhMc = xzqhMc;
		initGraphData();
		showList();
		webviewLayout.setVisibility(View.VISIBLE);
		listLayout.setVisibility(View.GONE);
		String packageName = context.getResources().getString(
				R.string.package_name);
		int imgid = context.getResources().getIdentifier(
				"a_common_grah_list_open", "drawable", packageName);
		openOrCloseIv.setImageResource(imgid);
		if (SX_INDEX == 0) {
			showBarHtml();
		} else {
			showLineHtml();
		}
	}

	/**
	 * Same sequence as showGraph, but it records a category name and leaves currentXzqhMc as it
	 * was.
	 */
	public void showGraphForJdNd(String ZbData, String categoryMc, String JdOrNd) {
		this.JdOrNd=JdOrNd;
		webviewLayout.setVisibility(View.VISIBLE);
		listLayout.setVisibility(View.GONE);
		currentCategoryMc = categoryMc;
		currentZbData = ZbData;
		initGraphData();
		showList();
		String packageName = context.getResources().getString(
				R.string.package_name);
		int imgid = context.getResources().getIdentifier(
				"a_common_grah_list_open", "drawable", packageName);
		openOrCloseIv.setImageResource(imgid);
		if (SX_INDEX == 0) {
			showBarHtml();
		} else {
			showLineHtml();
		}
	}

	/**
	 * Clears every series list and table row, then parses currentZbData. Whenever it returns, each
	 * of the five series lists holds exactly two entries, slot 0 for absolutList and slot 1 for
	 * tongBiList. A series that is missing, or that the parse did not reach, gets placeholders.
	 */
	public void initGraphData() {
		meanLs.clear();
		newDataLs.clear();
		newDataDescLs.clear();
		graphData.clear();
		graphKey.clear();
		graph_zb_abs_tb_list.clear();
		graph_zb_hb_list.clear();
		try {
			JSONObject dataJson = new JSONObject(currentZbData);
			String currentAbsMean = "";
			String currenAbsNewestData = "";
			String currenAbsNewestDataDesc = "";
			String currentAbsData = "";
			String currentAbsKey = "";
			String currentTbData = "";
			String currentTbKey = "";
			String currentTbMean = "";
			String currenTbNewestData = "";
			String currenTbNewestDataDesc = "";
			currentThemeMc = dataJson.getString("themename");
			currentZbId = dataJson.getString("indicatrixId");
			currentZbMc = dataJson.getString("indicatrixName");
			currentZbDesc = dataJson.getString("indicatrixdesc");
			// Example: themename "T", indicatrixName "N" and region "R" give "T>N>R" only when
			// if_download_region is true and the host is none of the four activities. Every other
			// case gives "T>N".
			if (Boolean.parseBoolean(context.getString(R.string.if_download_region)) && !this.context.getClass().getSimpleName().equals(getResources().getString(R.string.tag_queryzxsjactivity))
					&& !this.context.getClass().getSimpleName().equals(getResources().getString(R.string.tag_queryjdsjactivity))
					&& !this.context.getClass().getSimpleName().equals(getResources().getString(R.string.tag_queryndsjactivity)) 
					&& !this.context.getClass().getSimpleName().equals(getResources().getString(R.string.tag_searchactivity))) {
				currentZdZbMc = currentThemeMc + ">" + currentZbMc + ">"
						+ currentXzqhMc;
			} else {
				currentZdZbMc = currentThemeMc + ">" + currentZbMc;
			}
			// optJSONObject returns null for a missing or non-object key, so the series header is
			// hidden and placeholders fill slot 0. Here the newest-data placeholder is "-", while
			// the tongBi placeholder is "".
			if (dataJson.optJSONObject("absolutList") != null) {
				JSONObject absolutObj = dataJson.getJSONObject("absolutList");
				currentAbsMean = dataJson.getString("absolutMean");
				currenAbsNewestData = absolutObj.getString("newestData");
				currenAbsNewestDataDesc = absolutObj.getString("newestDataDesc");
				JSONArray absolutArr = absolutObj.getJSONArray("nameValuePair");
				currentAbsData = "{name:'',data: [";
				// Walks the pairs from last to first so the table lists the newest period first.
				// Example: pairs 2019:5, 2020:"-", 2021:7 give rows 2021, 2020, 2019.
				for (int i = absolutArr.length() - 1; i >= 0; i--) {
					JSONObject absItem = absolutArr.getJSONObject(i);
					String absValueStr = absItem.getString("value");
					String absKey = getKey(absItem);

					HashMap<String, String> hs = new HashMap<String, String>();
					hs.put("bgq_mc", absKey);
					hs.put("jdl_value", absValueStr);
					graph_zb_abs_tb_list.add(hs);
				}

				// Walks forward for the chart. The same pairs give data "{name:'',data:
				// [5.0,null,7.0]}" and keys "2019@2020@2021". A "-" value becomes null, which
				// concatenates as the word null.
				for (int i = 0; i < absolutArr.length(); i++) {
					JSONObject absItem = absolutArr.getJSONObject(i);
					String absValueStr = absItem.getString("value");
					Double absValue;
					if (absValueStr.equals("-")) {
						absValue = null;
					} else {
						absValue = Double.valueOf(absValueStr);
					}
					String absKey = getKey(absItem);
					if (i != absolutArr.length() - 1) {
						currentAbsData += absValue + ",";
						currentAbsKey += absKey + "@";
					} else {
						currentAbsData += absValue + "]}";
						currentAbsKey += absKey;
					}
				}

				meanLs.add(currentAbsMean);
				newDataLs.add(currenAbsNewestData);
				newDataDescLs.add(currenAbsNewestDataDesc);
				graphData.add(currentAbsData);
				graphKey.add(currentAbsKey);
				absSxTv.setVisibility(View.VISIBLE);
			} else {
				absSxTv.setVisibility(View.GONE);
				meanLs.add("");
				newDataLs.add("-");
				newDataDescLs.add("");
				graphData.add("");
				graphKey.add("");
			}
			if (dataJson.optJSONObject("tongBiList") != null) {
				JSONObject tongBiObj = dataJson.getJSONObject("tongBiList");
				currentTbMean = dataJson.getString("tongBiMean");
				currenTbNewestData = tongBiObj.getString("newestData");
				currenTbNewestDataDesc = tongBiObj.getString("newestDataDesc");
				JSONArray tbArr = tongBiObj.getJSONArray("nameValuePair");
				currentTbData = "{name:'',data: [";
				// A blank value counts as "-". A period already in the table gets its tb_value
				// filled in. A period that is new is appended with jdl_value "-". Example:
				// absolute periods 2019 to 2021 and tongBi periods 2018 and 2019 fill the 2019 row
				// and append a 2018 row at the end.
				for (int i = tbArr.length() - 1; i >= 0; i--) {
					JSONObject tbItem = tbArr.getJSONObject(i);
					String tbValueStr = tbItem.getString("value");
					if (tbValueStr.trim().equals("")) {
						tbValueStr = "-";
					}
					String tbKey = getKey(tbItem);
					boolean hasJdl = false;
					for (int j = 0; j < graph_zb_abs_tb_list.size(); j++) {
						HashMap<String, String> hs = graph_zb_abs_tb_list.get(j);
						String bgqStr = hs.get("bgq_mc");
						if (tbKey.equals(bgqStr)) {
							hs.put("tb_value", tbValueStr);
							hasJdl = true;
						}
					}
					if (!hasJdl) {
						HashMap<String, String> hs = new HashMap<String, String>();
						hs.put("bgq_mc", tbKey);
						hs.put("jdl_value", "-");
						hs.put("tb_value", tbValueStr);
						graph_zb_abs_tb_list.add(hs);
					}
				}
				// Builds the tongBi chart strings the same way as the absolute ones, and writes
				// tb_value again on rows whose period matches.
				for (int i = 0; i < tbArr.length(); i++) {
					JSONObject tbItem = tbArr.getJSONObject(i);
					String tbValueStr = tbItem.getString("value");
					if (tbValueStr.trim().equals("")) {
						tbValueStr = "-";
					}
					Double tbValue;
					if (tbValueStr.equals("-")) {
						tbValue = null;
					} else {
						tbValue = Double.valueOf(tbValueStr);
					}
					String tbKey = getKey(tbItem);
					for (int j = 0; j < graph_zb_abs_tb_list.size(); j++) {
						HashMap<String, String> hs = graph_zb_abs_tb_list.get(j);
						String bgqStr = hs.get("bgq_mc");
						if (tbKey.equals(bgqStr)) {
							hs.put("tb_value", tbValueStr);
						}
					}
					if (i != tbArr.length() - 1) {
						currentTbData += tbValue + ",";
						currentTbKey += tbKey + "@";
					} else {
						currentTbData += tbValue + "]}";
						currentTbKey += tbKey;
					}
				}
				meanLs.add(currentTbMean);
				newDataLs.add(currenTbNewestData);
				newDataDescLs.add(currenTbNewestDataDesc);
				graphData.add(currentTbData);
				graphKey.add(currentTbKey);
				tbSxTv.setVisibility(View.VISIBLE);
			} else {
				tbSxTv.setVisibility(View.GONE);
				meanLs.add("");
				newDataLs.add("");
				newDataDescLs.add("");
				graphData.add("");
				graphKey.add("");
				// Without a tongBiList, every absolute row shows "-" in the tongBi column.
				for (int i = 0; i < graph_zb_abs_tb_list.size(); i++) {
					HashMap<String, String> hs = graph_zb_abs_tb_list.get(i);
					hs.put("tb_value", "-");
				}
			}
			// Chooses the default series. If either list is present, absolute wins and its header
			// is highlighted. Only tongBi data selects index 1. With neither list, SX_INDEX keeps
			// its previous value.
			if (dataJson.optJSONObject("absolutList") != null
					&& dataJson.optJSONObject("tongBiList") != null) {
				absSxTv.setTextColor(context.getResources().getColor(
						R.color.dark_blue));
				tbSxTv.setTextColor(context.getResources().getColor(
						R.color.zxfb_abs_color));
				absSxTv.setBackgroundResource(R.drawable.text_border_line);
				tbSxTv.setBackgroundResource(R.color.white);
				SX_INDEX = 0;
			} else if (dataJson.optJSONObject("absolutList") != null) {
				absSxTv.setTextColor(context.getResources().getColor(
						R.color.dark_blue));
				absSxTv.setBackgroundResource(R.drawable.text_border_line);
				SX_INDEX = 0;
			} else if (dataJson.optJSONObject("tongBiList") != null) {
				tbSxTv.setTextColor(context.getResources().getColor(
						R.color.dark_blue));
				tbSxTv.setBackgroundResource(R.drawable.text_border_line);
				SX_INDEX = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A missing field stops the parse; placeholders fill the slots not reached.
			while (meanLs.size() < 2) {
				meanLs.add("");
				newDataLs.add("");
				newDataDescLs.add("");
				graphData.add("");
				graphKey.add("");
			}
		}
	}

	/**
	 * The key is "year", or "year-monthOrQuarter" when that field is non-empty: year 2020 with
	 * monthOrQuarter 3 gives "2020-3". A missing year is caught and gives "". Table rows from the
	 * two series are merged by exact equality of these keys.
	 */
	public String getKey(JSONObject jsonObj) {
		StringBuffer keyBuffer = new StringBuffer("");
		String year;
		String quarter;
		try {
			year = jsonObj.getString("year");
			if (!jsonObj.optString("monthOrQuarter").equals("")) {
				quarter = jsonObj.getString("monthOrQuarter");
				keyBuffer.append(year);
				keyBuffer.append("-");
				keyBuffer.append(quarter);
			} else {
				keyBuffer.append(year);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return keyBuffer.toString();
	}
	
	/**
	 * Differs from showBarHtml only in the page loaded from R.string.line_graph_html. Means longer
	 * than eight characters drop to text size 14.
	 */
	public void showLineHtml() {
		String zbzdMc = currentZdZbMc;
		themeMcTv.setText(zbzdMc);
		if(meanLs.get(SX_INDEX).length()>8){
			meanTv.setTextSize(14);
		} else{
			meanTv.setTextSize(16);
		}
		meanTv.setText(meanLs.get(SX_INDEX));
		newDataTv.setText(newDataLs.get(SX_INDEX));
		// Same "(label)" format that runJavaScript writes when the page reports a point.
		newDataDescTv.setText("(" + newDataDescLs.get(SX_INDEX) + ")");
		// Objects are registered before loadUrl, because objects added with addJavascriptInterface
		// become visible to scripts only on the next page load.
		setHtmlScale();
		webView.addJavascriptInterface(graphData.get(SX_INDEX), "resultDataObj");
		webView.addJavascriptInterface(graphKey.get(SX_INDEX), "xAxisDataObj");
		webView.loadUrl(getResources().getString(R.string.line_graph_html));
		webView.requestFocus();
	}

	/**
	 * Fills the header from slot SX_INDEX, registers sizing and data objects, then loads the bar
	 * page from R.string.bar_graph_html.
	 */
	public void showBarHtml() {
		String zbzdMc = currentZdZbMc;
		themeMcTv.setText(zbzdMc);
		if(meanLs.get(SX_INDEX).length()>8){
			meanTv.setTextSize(14);
		} else{
			meanTv.setTextSize(16);
		}
		meanTv.setText(meanLs.get(SX_INDEX));
		newDataTv.setText(newDataLs.get(SX_INDEX));
		newDataDescTv.setText("(" + newDataDescLs.get(SX_INDEX) + ")");
		setHtmlScale();
		webView.addJavascriptInterface(graphData.get(SX_INDEX), "resultDataObj");
		webView.addJavascriptInterface(graphKey.get(SX_INDEX), "xAxisDataObj");
		webView.loadUrl(getResources().getString(R.string.bar_graph_html));
		webView.requestFocus();
	}
	/**
	 * Converts sizes to pixels with scale = densityDpi / 160, rounding by adding 0.5. Example:
	 * densityDpi 480 gives scale 3.0, and a 1080x1920 screen gives width 1080 and height 1920 -
	 * 900 = 1020.
	 */
	public void setHtmlScale(){
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		wm.getDefaultDisplay().getMetrics(dm);
		int densityDpi = dm.densityDpi;
		Log.e("GraphLayout.....", "densityDpi=======" + densityDpi);

		// 2.计算出dp、dip与像素之间的转换比例
		float scale = densityDpi / 160f; 
		// 获取屏幕宽高（px）
		
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		
		// This many density-scaled units are subtracted from the screen height to give the height
		// passed to the page.
		int otherHeight = 300;
		int divWidth = screenWidth; 
		int divHeight = screenHeight - (int)(otherHeight * scale + 0.5f); 
		
		Log.e("  DisplayMetrics(222)", "divWidth=" + divWidth + "; divHeight=" + divHeight);
		webView.addJavascriptInterface(divHeight, "heightObj");
		webView.addJavascriptInterface(divWidth, "widthObj");
		
		// 3.图形字形综合处理
		
		int fonSize = Integer.parseInt(getResources().getString(R.string.graphFontSize));
		int lineWidth = Integer.parseInt(getResources().getString(R.string.graphLineWidth));
		int pointRadius = Integer.parseInt(getResources().getString(R.string.graphPointRadius));
		int xLabelMarginTop = Integer.parseInt(getResources().getString(R.string.graphXLabelMarginTop));
		int xLabelStep = Integer.parseInt(getResources().getString(R.string.graphXLabelStep));
		int xLabelMoveDistance = Integer.parseInt(getResources().getString(R.string.graphXLabelMoveDistance));
		// Each dimension resource must parse as an integer, or Integer.parseInt throws. Example: a
		// graphFontSize of 12 at scale 3.0 gives 36.
		int fontSizeNum =  (int)(fonSize * scale + 0.5f); 
		int lineWidthNum =  (int)(lineWidth * scale + 0.5f); 
		int pointRadiusNum =  (int)(pointRadius * scale + 0.5f); 
		int xLabelMarginTopNum = (int)(xLabelMarginTop * scale + 0.5f);
		int xLabelStepNum =  (int)(xLabelStep * scale + 0.5f);
		int xLabelMoveDistanceNum =  (int)(xLabelMoveDistance * scale + 0.5f);
		Log.e("  DisplayMetrics(222)", "fontSizeNum=" + fontSizeNum + "; lineWidthNum=" + lineWidthNum
				+ "; pointRadiusNum=" + pointRadiusNum);
		webView.addJavascriptInterface(fontSizeNum, "fontSizeObj");
		webView.addJavascriptInterface(lineWidthNum, "lineWidthObj");
		webView.addJavascriptInterface(pointRadiusNum, "pointRadiusObj");
		webView.addJavascriptInterface(xLabelMarginTopNum, "xLabelMarginTopObj");
		webView.addJavascriptInterface(xLabelStepNum, "xLabelStepObj");
		webView.addJavascriptInterface(xLabelMoveDistanceNum, "xLabelMoveDistanceObj");
	}
	/**
	 * Loads an empty URL in place of the current page. It does nothing while webView is
	 * unassigned.
	 */
	public void cleanWebview() {
		if (webView != null) {
			webView.loadUrl("");
		}
	}

	/**
	 * Resets the shared static selection for every instance. The next initGraphData still
	 * overrides it when exactly one tongBi series is present.
	 */
	public void initSxIndex() {
		SX_INDEX = 0;
	}
	/**
	 * Copies page console output to logcat under the tag "[WebView]". Both the ConsoleMessage
	 * callback and the older string callback log, then defer to the default handling.
	 */
	private class DefualtWebChromeClient extends WebChromeClient {
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			String message = consoleMessage.message();
			int lineNumber = consoleMessage.lineNumber();
			String sourceID = consoleMessage.sourceId();
			String messageLevel = String.valueOf(consoleMessage.messageLevel());
			Log.i("[WebView]", String.format(
					"[%s] sourceID: %s lineNumber: %d message: %s",
					messageLevel, sourceID, lineNumber, message));
			return super.onConsoleMessage(consoleMessage);
		}
		@Override
		public void onConsoleMessage(String message, int lineNumber,
				String sourceID) {
			Log.i("[WebView]", String.format(
					"sourceID: %s lineNumber: %d message: %s", sourceID,
					lineNumber, message));
			super.onConsoleMessage(message, lineNumber, sourceID);
		}
	}

	/**
	 * Registered as "myjs". A page script passes an x label and a y value, and the update is
	 * posted through h so the TextViews change on the handler's thread, in the same "(label)"
	 * format as the header.
	 */
	final class runJavaScript {
		public void runOnAndroidJavaScript(final String xStr, final double yStr) {
			h.post(new Runnable() {
				public void run() {
					newDataTv.setText(String.valueOf(yStr));
					newDataDescTv.setText("(" + xStr + ")");
				}
			});
		}
	}
}
