/*
 * Starts Bugly crash reporting when the app is created, using the bugly_id string resource with
 * debug mode off, and holds one TabHostActivity reference that is set through setTabActivity and
 * read through getTabActivity.
 */
package com.rensaza.csdb.sjtg.sjnanan.utils;

import android.app.Application;

import com.rensaza.csdb.sjtg.sjnanan.R;
import com.rensaza.csdb.sjtg.sjnanan.business.TabHostActivity;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Application
 *
 */
public class MyApplication extends Application {
	private static MyApplication instance;

	private TabHostActivity tabHostActivity;

	public static MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	public void setTabActivity(TabHostActivity tabHostActivity) {
		this.tabHostActivity = tabHostActivity;
	}

	public TabHostActivity getTabActivity() {
		return tabHostActivity;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		/* Bugly SDK初始化,参数2为SDK key,参数3为debug模式 */
		CrashReport.initCrashReport(getApplicationContext(), getString(R.string.bugly_id), false);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

}
