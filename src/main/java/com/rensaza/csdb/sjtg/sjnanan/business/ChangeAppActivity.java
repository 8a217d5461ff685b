/*
 * Shows a two-entry chooser that starts the main page of one of two other apps and then closes
 * itself. Each entry builds an explicit component from a package name and a page name held in
 * string resources. A touch that no view handles, or an "ExitApp" broadcast, also closes the
 * chooser. The receiver registered in onCreate is unregistered in onDestroy, so the two calls must
 * stay paired.
 */
package com.rensaza.csdb.sjtg.sjnanan.business;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.rensaza.csdb.sjtg.sjnanan.R;

/**
 * 应用切换弹出框: 点击一项启动同系列应用的主页面并关闭本框。
 */
public class ChangeAppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_app);
		findViewById(R.id.sjcqtv).setOnClickListener(changeAppOnClickEvent);
		findViewById(R.id.sjqxtv).setOnClickListener(changeAppOnClickEvent);

		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitApp");
		registerReceiver(broadcastReceiver, filter);
	}

	View.OnClickListener changeAppOnClickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Any clicked view other than sjcqtv falls to the sjqx target, so a new entry needs
			// its own branch here.
			if (v.getId() == R.id.sjcqtv) {
				intent.setComponent(new ComponentName(getString(R.string.sjcq_package_name),
						getString(R.string.sjcq_main_page_name)));
			} else {
				intent.setComponent(new ComponentName(getString(R.string.sjqx_package_name),
						getString(R.string.sjqx_main_page_name)));
			}
			startActivity(intent);
			finish();
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 点击列表以外区域关闭
		finish();
		return true;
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
