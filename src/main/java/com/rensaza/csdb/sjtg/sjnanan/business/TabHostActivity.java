/*
 * Hosts the app's tab activities in a CustomerTabHost inside an ActivityGroup and maps a bottom
 * radio group to tabs by tag. Ten tabs are added, using each tab's string resource as both tag and
 * indicator, but only four radio ids switch tabs; the "more" button instead opens
 * MorePopupActivity through currentContext. An optional "showIndex" extra picks the first tab to
 * check. A receiver for the "ExitApp" broadcast finishes the activity and is registered in
 * onCreate and released in onDestroy. Touches outside the focused EditText hide the soft keyboard.
 */
package com.rensaza.csdb.sjtg.sjnanan.business;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.rensaza.csdb.sjtg.sjnanan.R;
import com.rensaza.csdb.sjtg.sjnanan.utils.CustomerTabHost;
import com.rensaza.csdb.sjtg.sjnanan.utils.MyApplication;

public class TabHostActivity extends ActivityGroup implements RadioGroup.OnCheckedChangeListener {
	private CustomerTabHost mHost;
	/**
	 * Null until setCurrentContext is called; onMoreClickEvent starts its activity from this
	 * context, so it has to be set before "more" is tapped.
	 */
	private Context currentContext;
	private RadioGroup radioderGroup;
	private RadioButton moreBtn;
	
	/**
	 * Finishes this activity when SearchActivity's exit dialog sends "ExitApp".
	 */
	private BroadcastReceiver broadcastReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			TabHostActivity.this.finish();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.maintabs);
		
		// Tabs must exist before the check calls below, because the listener switches tabs by tag.
		initTabApp();
		
		radioderGroup = (RadioGroup) this.findViewById(R.id.main_radio);
		moreBtn=(RadioButton)findViewById(R.id.radio_button4);
		
		radioderGroup.setOnCheckedChangeListener(this);
		moreBtn.setOnClickListener(onMoreClickEvent);
		
		// The intent's extras may be null.
		Bundle showIndexBundle=this.getIntent().getExtras();
		if(showIndexBundle!=null){
			// A missing key opens the first tab. The value is treated as a checked id, so only
			// values equal to a radio_button id switch tabs; others fall to default. check()
			// marks the radio button and reaches onCheckedChanged through the listener.
			int showIndex=showIndexBundle.getInt("showIndex", R.id.radio_button0);
			// An extra of -1 means no radio button should be checked, so check is skipped and the
			// host keeps its current tab.
			if(showIndex!=-1){
				radioderGroup.check(showIndex);
			}
		}else{
			radioderGroup.check(R.id.radio_button0);
		}
		
		MyApplication.getInstance().setTabActivity(this);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("ExitApp");
		this.registerReceiver(broadcastReceiver, myIntentFilter);
	}

	public void setCurrentContext(Context context){
		currentContext=context;
	}
	
	/**
	 * Tags must be distinct for setCurrentTabByTag; MoreActivity is added twice, under two
	 * different tags.
	 */
	public void initTabApp(){
		Log.i("tabhost", this.findViewById(R.id.slide_tabhost).toString());
		mHost = (CustomerTabHost) this.findViewById(R.id.slide_tabhost);
		// setup gets the group's LocalActivityManager before any tab is added, since each tab's
		// content is an Intent.
		mHost.setup(this.getLocalActivityManager());
		mHost.setOpenAnimation(true);
		
		
		mHost.addTab(mHost.newTabSpec(getResources().getString(R.string.textView_zxfb))
				.setIndicator(getResources().getString(R.string.textView_zxfb))
				.setContent(new Intent(this, QueryZxfbActivity.class)));
		
		mHost.addTab(mHost.newTabSpec(getResources().getString(R.string.textView_ndsj))
				.setIndicator(getResources().getString(R.string.textView_ndsj))
				.setContent(new Intent(this, QueryNdsjActivity.class)));
		
		mHost.addTab(mHost.newTabSpec(getResources().getString(R.string.textView_jdsj))
				.setIndicator(getResources().getString(R.string.textView_jdsj))
				.setContent(new Intent(this, QueryJdsjActivity.class)));
		
		mHost.addTab(mHost.newTabSpec(getResources().getString(R.string.textView_jqdb))
				.setIndicator(getResources().getString(R.string.textView_jqdb))
				.setContent(new Intent(this, QueryJqdbActivity.class)));
		
		mHost.addTab(mHost.newTabSpec(getResources().getString(R.string.textView_more))
				.setIndicator(getResources().getString(R.string.textView_more))
				.setContent(new Intent(this, MoreActivity.class)));
		
		
		mHost.addTab(mHost.newTabSpec(getResources().getString(R.string.textView_tjfx))
				.setIndicator(getResources().getString(R.string.textView_tjfx))
				.setContent(new Intent(this, QueryTjfxActivity.class)));
		
		mHost.addTab(mHost.newTabSpec(getResources().getString(R.string.textView_tjxc))
				.setIndicator(getResources().getString(R.string.textView_tjxc))
				.setContent(new Intent(this, QueryTjxcActivity.class)));
		
		mHost.addTab(mHost.newTabSpec(getResources().getString(R.string.textView_search))
				.setIndicator(getResources().getString(R.string.textView_search))
				.setContent(new Intent(this, SearchActivity.class)));
		
		mHost.addTab(mHost.newTabSpec(getResources().getString(R.string.textView_wdsj))
				.setIndicator(getResources().getString(R.string.textView_wdsj))
				.setContent(new Intent(this, QueryWdsjActivity.class)));
		
		mHost.addTab(mHost.newTabSpec(getResources().getString(R.string.textView_rjsm))
				.setIndicator(getResources().getString(R.string.textView_rjsm))
				.setContent(new Intent(this, MoreActivity.class)));
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.radio_button0:
				mHost.setCurrentTabByTag(getResources().getString(R.string.textView_zxfb));
				break;
			case R.id.radio_button1:
				mHost.setCurrentTabByTag(getResources().getString(R.string.textView_ndsj));
				break;
			case R.id.radio_button2:
				mHost.setCurrentTabByTag(getResources().getString(R.string.textView_jdsj));
				break;
			case R.id.radio_button3:
				mHost.setCurrentTabByTag(getResources().getString(R.string.textView_jqdb));
				break;
			default:
				break;
		}
	}

	// 处理"更多"tab点击事件
	View.OnClickListener onMoreClickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(TabHostActivity.this.currentContext,MorePopupActivity.class);
			// Starts from currentContext rather than from this group, so the popup opens from
			// whatever context was last registered.
			TabHostActivity.this.currentContext.startActivity(intent);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(broadcastReceiver);//注销广播监听
	}
	
	
	//输入框以外区域触控，键盘退出
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checked only on ACTION_DOWN, and the event is always passed on to super, so normal touch
		// handling is unchanged.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {  
            View v = getCurrentFocus();  
            if (isShouldHideInput(v, ev)) {  
                hideSoftInput(v.getWindowToken());  
            }  
        }  
        return super.dispatchTouchEvent(ev); 
	}
	
    private boolean isShouldHideInput(View v, MotionEvent event) {  
        // A hit test in window coordinates: an EditText at (20,100) sized 200x40 keeps the
        // keyboard for 20<x<220 and 100<y<140; a touch on its edge counts as outside, and a
        // focused view that is not an EditText never hides it.
        if (v != null && (v instanceof EditText)) {  
            int[] l = { 0, 0 };  
            v.getLocationInWindow(l);  
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left  
                    + v.getWidth();  
            if (event.getX() > left && event.getX() < right  
                    && event.getY() > top && event.getY() < bottom) {  
               return false;  
            } else {  
                return true;  
            }  
        }  
        return false;  
    }
    
    private void hideSoftInput(IBinder token) {  
        // A view not attached to a window has no token, so nothing is hidden.
        if (token != null) {  
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);  
        }  
    }
    
}
