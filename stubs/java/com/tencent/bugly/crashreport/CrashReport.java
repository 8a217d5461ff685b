package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Bugly crash-report SDK, whose start-up talks to the vendor's servers. It only
 * logs that crash reporting was initialised; nothing is sent anywhere.
 */
public class CrashReport {

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
		Log.i("CrashReport", "crash reporting initialised (stand-in), appId=" + appId + ", debug=" + isDebug);
	}
}
