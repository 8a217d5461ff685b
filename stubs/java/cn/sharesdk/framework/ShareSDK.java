package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ShareSDK sharing service, which no reachable registry serves. It only logs
 * that the service was started or stopped; no sharing platform is contacted.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
		Log.i("ShareSDK", "initSDK (stand-in)");
	}

	public static void stopSDK(Context context) {
		Log.i("ShareSDK", "stopSDK (stand-in)");
	}
}
