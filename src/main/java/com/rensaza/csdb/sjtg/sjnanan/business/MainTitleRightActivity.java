/*
 * A small popup menu with three text items, each of which switches the main tab screen to a fixed
 * tab (7, 8 or 9) and then closes the popup. Touching an item gives it its selected icon,
 * background and blue text; the touch listener returns false, so the item's click listener still
 * fires. The tab screen is reached through the application-wide TabHostActivity instance, so that
 * activity must exist while this popup is open. A touch that no item consumes, or an "ExitApp"
 * broadcast, also closes the popup.
 */
package com.rensaza.csdb.sjtg.sjnanan.business;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rensaza.csdb.sjtg.sjnanan.R;
import com.rensaza.csdb.sjtg.sjnanan.utils.CustomerTabHost;
import com.rensaza.csdb.sjtg.sjnanan.utils.MyApplication;

public class MainTitleRightActivity extends Activity{
	
	/**
	 * Both constants are resource ids, not colour values; they are resolved through getResources()
	 * at the point of use.
	 */
	private static final int TOP_RIGHT_TEXT_SELECT=R.color.blue;
	private static final int TOP_RIGHT_TV_SELECT_BG=R.color.top_right_tv_select_bg;
	
	private TextView zbss_tv;
	private TextView wdsj_tv;
	private TextView more_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_bt_top_right);
		
		init();
		
		//注册退出广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitApp");
		// This registration is paired with unregisterReceiver in onDestroy; the receiver only
		// finishes this activity.
		registerReceiver(broadcastReceiver, filter);
	}
	
	public void init(){
		zbss_tv = (TextView) findViewById(R.id.zbsstv);
		wdsj_tv = (TextView) findViewById(R.id.wdsjtv);
		more_tv = (TextView) findViewById(R.id.moretv);
		
		zbss_tv.setOnClickListener(zbssOnClickEvent);
		wdsj_tv.setOnClickListener(wdsjOnClickEvent);
		more_tv.setOnClickListener(moreOnClickEvent);
		
		// All three items share one touch listener, which picks the highlight icon by comparing
		// the view against the stored fields.
		zbss_tv.setOnTouchListener(dropOnTouchEvent);
		wdsj_tv.setOnTouchListener(dropOnTouchEvent);
		more_tv.setOnTouchListener(dropOnTouchEvent);
	}
	
	/**
	 * 触摸事件
	 */
	View.OnTouchListener dropOnTouchEvent=new View.OnTouchListener() {
		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A view that matches neither of the first two fields gets the instruction icon; among
			// the registered views that can only be more_tv.
			Drawable drawable = null;
			if(v==zbss_tv){
				drawable = getResources().
				getDrawable(R.drawable.a_common_search_minimenu_selected);
			}else if(v==wdsj_tv){
				drawable = getResources().
				getDrawable(R.drawable.a_common_collection_minimenu_selected);
			}else{
				drawable = getResources().
				getDrawable(R.drawable.a_common_instruction_minimenu_selected);
			}
			((TextView)v).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			// The highlight is applied on every touch event and is never reverted here, because a
			// click closes the popup anyway.
			v.setBackgroundResource(TOP_RIGHT_TV_SELECT_BG);
			((TextView)v).setTextColor(getResources().getColor(TOP_RIGHT_TEXT_SELECT));
			// Returning false leaves the event with the view, so its click listener still runs
			// after the highlight.
			return false;
		}
	};
	
	View.OnClickListener zbssOnClickEvent=new View.OnClickListener() {
		public void onClick(View v) {
			// The cast assumes the stored tab activity is a TabHostActivity; the radio group and
			// tab host are looked up in that activity's layout, not in this one.
			TabHostActivity tabHostActivity=(TabHostActivity) MyApplication.getInstance().getTabActivity();	  
			RadioGroup radiogroup = (RadioGroup) tabHostActivity.findViewById(R.id.main_radio);
			// check(-1) clears the bottom radio bar, so none of its buttons stays selected while
			// tab 7 is shown.
			radiogroup.check(-1);
			CustomerTabHost tabHost = (CustomerTabHost) tabHostActivity.findViewById(R.id.slide_tabhost);
			// The three listeners differ only in the index: this item opens 7, the next 8 and the
			// last 9.
			tabHost.setCurrentTab(7);
			finish();
		}
	};
	
	View.OnClickListener wdsjOnClickEvent=new View.OnClickListener() {
		public void onClick(View v) {
			TabHostActivity tabHostActivity=(TabHostActivity) MyApplication.getInstance().getTabActivity();	  
			RadioGroup radiogroup = (RadioGroup) tabHostActivity.findViewById(R.id.main_radio);
			radiogroup.check(-1);
			CustomerTabHost tabHost = (CustomerTabHost) tabHostActivity.findViewById(R.id.slide_tabhost);
			tabHost.setCurrentTab(8);
			finish();
		}
	};
	
	View.OnClickListener moreOnClickEvent=new View.OnClickListener() {
		public void onClick(View v) {
			TabHostActivity tabHostActivity=(TabHostActivity) MyApplication.getInstance().getTabActivity();	  
			RadioGroup radiogroup = (RadioGroup) tabHostActivity.findViewById(R.id.main_radio);
			radiogroup.check(-1);
			CustomerTabHost tabHost = (CustomerTabHost) tabHostActivity.findViewById(R.id.slide_tabhost);
			tabHost.setCurrentTab(9);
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
		// Touches that reach the activity rather than an item, such as taps on empty space, close
		// the popup.
		finish();
		return true;
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// This matches the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(broadcastReceiver);
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}

	};
}
