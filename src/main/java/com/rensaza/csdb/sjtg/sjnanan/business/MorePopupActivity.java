/*
 * A popup menu with a bitmap background whose items switch the main tab screen to a fixed tab and
 * then close. init looks up and wires two items: the one bound to tjfxOnClickEvent opens tab 5 and
 * the one bound to tjxcOnClickEvent opens tab 6. Touching an item sets its selected icon,
 * background and blue text before the click fires. The tab screen comes from the application-wide
 * TabHostActivity instance. The popup also finishes on a touch that no item consumes, or on an
 * "ExitApp" broadcast.
 */
package com.rensaza.csdb.sjtg.sjnanan.business;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensaza.csdb.sjtg.sjnanan.R;
import com.rensaza.csdb.sjtg.sjnanan.utils.CustomerTabHost;
import com.rensaza.csdb.sjtg.sjnanan.utils.MyApplication;

public class MorePopupActivity extends Activity {

	/**
	 * These are resource ids; the text colour is fetched with getColor when a touch occurs.
	 */
	private static final int TOP_RIGHT_TEXT_SELECT=R.color.blue;
	private static final int TOP_RIGHT_TV_SELECT_BG=R.color.more_tv_select_bg;
	
	private TextView jqdb_tv;
	private TextView jzsj_tv;
	private TextView tjfx_tv;
	private TextView qxsj_tv;
	private TextView ssml_tv;
	private TextView tjxc_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.more_popup);
		
		// The list background is decoded into a bitmap and wrapped in a BitmapDrawable, and that
		// drawable replaces whatever background the layout declares.
		Bitmap more_bg = BitmapFactory.decodeResource(this.getResources(),R.drawable.a_common_setup_list_background);
        
		LinearLayout more_layout = (LinearLayout)findViewById(R.id.more_layout_line);
		more_layout.setBackgroundDrawable(new BitmapDrawable(more_bg));
		
		init();
		
		//注册退出广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitApp");
		// This is paired with unregisterReceiver in onDestroy; receiving "ExitApp" just finishes
		// the popup.
		registerReceiver(broadcastReceiver, filter);
	}
	
	public void init(){
		tjfx_tv = (TextView) findViewById(R.id.tjfxtv);
		// Only these two items are looked up, so the other TextView fields keep their null value.
		tjxc_tv = (TextView) findViewById(R.id.tjxctv);
		
		tjfx_tv.setOnClickListener(tjfxOnClickEvent);
		tjxc_tv.setOnClickListener(tjxcOnClickEvent);
		
		tjfx_tv.setOnTouchListener(dropOnTouchEvent);
		tjxc_tv.setOnTouchListener(dropOnTouchEvent);
	}
	
	/**
	 * 触摸事件
	 */
	View.OnTouchListener dropOnTouchEvent=new View.OnTouchListener() {
	
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			//改变点击项背景图片
			//获取相关联的图对象
			Drawable drawable = null;
			// If the view matches neither item, drawable stays null and
			// setCompoundDrawablesWithIntrinsicBounds clears the left icon.
			if(v==tjfx_tv){
				drawable = getResources().
				getDrawable(R.drawable.a_artical_tjfx_minimenu_selected);
			}else if(v==tjxc_tv){
				drawable = getResources().getDrawable(R.drawable.a_artical_tjxc_minimenu_selected);
			}
			((TextView)v).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			//改变点击项文字背景
			v.setBackgroundResource(TOP_RIGHT_TV_SELECT_BG);
			//改变点击项文字颜色
			((TextView)v).setTextColor(getResources().getColor(TOP_RIGHT_TEXT_SELECT));
			// Returning false lets the view continue handling the event, so its click listener
			// still switches the tab.
			return false;
		}
	};
	
	View.OnClickListener jqdbOnClickEvent=new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			// The tab host belongs to TabHostActivity's layout, so it must be found through that
			// activity and not through this popup.
			TabHostActivity tabhostactivity = (TabHostActivity)MyApplication.getInstance().getTabActivity();
			//组件在TabHostActivity的xml中
			CustomerTabHost tabhost = (CustomerTabHost) tabhostactivity.findViewById(R.id.slide_tabhost);
			tabhost.setCurrentTab(5);
			finish();
		}
	};
	
	View.OnClickListener jzsjOnClickEvent=new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			TabHostActivity tabhostactivity = (TabHostActivity)MyApplication.getInstance().getTabActivity();
			//组件在TabHostActivity的xml中
			CustomerTabHost tabhost = (CustomerTabHost) tabhostactivity.findViewById(R.id.slide_tabhost);
			tabhost.setCurrentTab(5);
			finish();
		}
	};
	
	/**
	 * Wired to tjfx_tv in init: it selects tab 5 on the shared tab host and then closes the popup.
	 */
	View.OnClickListener tjfxOnClickEvent=new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			TabHostActivity tabhostactivity = (TabHostActivity)MyApplication.getInstance().getTabActivity();
			//组件在TabHostActivity的xml中
			CustomerTabHost tabhost = (CustomerTabHost) tabhostactivity.findViewById(R.id.slide_tabhost);
			tabhost.setCurrentTab(5);
			finish();
		}
	};
	
	View.OnClickListener qxsjOnClickEvent=new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			TabHostActivity tabhostactivity = (TabHostActivity)MyApplication.getInstance().getTabActivity();
			//组件在TabHostActivity的xml中
			CustomerTabHost tabhost = (CustomerTabHost) tabhostactivity.findViewById(R.id.slide_tabhost);
			// This listener selects tab 6, the same tab as tjxcOnClickEvent; the target index is
			// the only thing that varies among these listeners.
			tabhost.setCurrentTab(6);
			finish();
		}
	};
	
	View.OnClickListener ssmlOnClickEvent=new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			TabHostActivity tabhostactivity = (TabHostActivity)MyApplication.getInstance().getTabActivity();
			//组件在TabHostActivity的xml中
			CustomerTabHost tabhost = (CustomerTabHost) tabhostactivity.findViewById(R.id.slide_tabhost);
			// Tab 7 is the highest index any listener in this class selects.
			tabhost.setCurrentTab(7);
			finish();
		}
	};
	
	/**
	 * Wired to tjxc_tv in init: it opens tab 6.
	 */
	View.OnClickListener tjxcOnClickEvent=new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			TabHostActivity tabhostactivity = (TabHostActivity)MyApplication.getInstance().getTabActivity();
			//组件在TabHostActivity的xml中
			CustomerTabHost tabhost = (CustomerTabHost) tabhostactivity.findViewById(R.id.slide_tabhost);
			tabhost.setCurrentTab(6);
			finish();
		}
	};
	
	/**
	 * 无提示信息
	 * */
	public void tip(View view){
		
	}
		
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch outside the items reaches the activity and closes the popup; returning true
		// marks the event as handled.
		finish();
		return true;
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// This undoes the registration made in onCreate.
		unregisterReceiver(broadcastReceiver);
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
}
