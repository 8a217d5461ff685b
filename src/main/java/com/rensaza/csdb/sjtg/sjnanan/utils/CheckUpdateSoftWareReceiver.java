/*
 * Checks a server for a newer app version each time the broadcast arrives, and starts an update
 * dialog activity if one exists while the app's process is in the foreground. onReceive builds the
 * request URL from three string resources and, when the network is up, starts a worker thread that
 * posts the URL and hands the response to handler_chk_user in a Message. The handler parses the
 * JSON and compares its versionNumber with the installed version name through isLatestVersionApk.
 * It then checks attachedToWindow and picks the normal or the forced dialog from the isupdate
 * flag. newVersionNameStr carries the parsed version from the handler into isLatestVersionApk.
 */
package com.rensaza.csdb.sjtg.sjnanan.utils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.rensaza.csdb.sjtg.sjnanan.R;
import com.rensaza.csdb.sjtg.sjnanan.business.ForceUpdateSoftDialogActivity;
import com.rensaza.csdb.sjtg.sjnanan.business.UpdateSoftDialogActivity;
import com.rensaza.csdb.sjtg.sjnanan.utils.http.CustomerProtocol;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台轮循检测是否有新版本的app
 */
public class CheckUpdateSoftWareReceiver extends BroadcastReceiver {
	protected static final String TAG = "CheckUpdateSoftWareReceiver";
	protected static String YES = "yes";
	protected static String NO = "no";
	protected Context context;
	protected Intent intent;
	protected String url = "";
	protected SharedPreferences sp = null;
	private String newVersionNameStr;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The application context is kept for use after onReceive returns, when the handler reads
		// resources and starts the dialog activity.
		this.context = context.getApplicationContext();
		this.intent = intent;
		// The final URL is online_android_url, then check_update_soft_url, then
		// online_request_postfix, joined with no separator.
		this.url = context.getResources().getString(R.string.online_android_url) + context.getResources().getString(R.string.check_update_soft_url);
		String urlSuffix = context.getResources().getString(R.string.online_request_postfix);
		this.url = url + urlSuffix;
		// 网络可用
		boolean b = CustomerProtocol.checkNet(context);
		if (b) {
			checkUpdateFromServer();
		}
	}

	private void checkUpdateFromServer() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String response = null;
				try {
					Looper.prepare();
					response = CustomerProtocol.post(url);
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				} finally {
					// The finally block sends a Message even when the post failed; its null result
					// is ignored by handleMessage.
					Message message = new Message();
					Bundle data = new Bundle();
					data.putSerializable("result", response);
					message.setData(data);
					handler_chk_user.sendMessage(message);// 结果交给handler处理
					// Quitting first makes loop() return at once, so the thread ends.
					Looper.myLooper().quit();
					Looper.loop();
				}
			}
		};
		thread.start();// 线程启动
	}

	/**
	 * The handler is created when the receiver object is constructed, so messages from the worker
	 * thread are handled on that constructing thread's looper, not on the worker.
	 */
	private Handler handler_chk_user = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.getData().getString("result") != null) {
				// 服务器返回结果的处理
				String responseStrOfServer = msg.getData().getString("result");// 获得请求之后返回的数据
				ActivityManager manager = null;
				ComponentName component = null;

				if ((responseStrOfServer != null) && !responseStrOfServer.equals("")) {
					String versionPath = null;
					String versionDesc = null;
					String isForceUpdate = null;// 判断是否是强制更新
					try {
						manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
						// The class name of the top activity in the most recent task is kept so
						// that a dialog already showing is not started again.
						ActivityManager.RunningTaskInfo cinfo = manager.getRunningTasks(1).get(0);
						component = cinfo.topActivity;
						Log.e("currentactivity", component.getClassName());// 获取当前的活动activity的类名信息

						JSONObject jsonObj = new JSONObject(responseStrOfServer);
						newVersionNameStr = jsonObj.getString("versionNumber");
						versionPath = jsonObj.getString("versionPath");
						versionDesc = jsonObj.getString("versionDesc");
						isForceUpdate = jsonObj.getString("isupdate");
						Log.e("get version from server.....", "newVersionNameStr===" + newVersionNameStr);
					} catch (JSONException e) {
						e.printStackTrace();
						// A body that is not JSON, or one missing any of the four keys, ends the
						// check here and shows nothing.
						return;
					}

					// Nothing more happens unless the server version is strictly newer than the
					// installed one.
					if (!isLatestVersionApk()) {// 有新版本时
						String appPakageName = context.getResources().getString(R.string.package_name);
						// 在前台运行
						if (attachedToWindow(manager)) {
							// isupdate is matched against the not_force_update_soft and
							// is_force_update_soft string resources. For example, a non-forced
							// flag while UpdateSoftDialogActivity is already the top activity
							// falls through to the else branch and returns.
							if (isForceUpdate.equals(context.getString(R.string.not_force_update_soft)) && !component.getClassName().trim().equals(appPakageName+".business.UpdateSoftDialogActivity")) {
								intent.setClass(context.getApplicationContext(),
												UpdateSoftDialogActivity.class);
							}else if(isForceUpdate.equals(context.getString(R.string.is_force_update_soft)) && !component.getClassName().trim().equals(appPakageName+".business.ForceUpdateSoftDialogActivity")){
								intent.setClass(context.getApplicationContext(),
												ForceUpdateSoftDialogActivity.class);	
							}else{
								// The dialog is already on top, or the flag is unknown.
								return;
							}
							
							// The activity is started from the application context, which has no
							// task of its own, so NEW_TASK is required.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 允许从非Activity的上下文中启动该Activity
							Bundle bundle = new Bundle();
							// These three extras carry the server's version name, path and
							// description to whichever dialog was chosen.
							bundle.putString("newVersionName", newVersionNameStr);
							bundle.putString("versionPath", versionPath);
							bundle.putString("versionDesc", versionDesc);
							intent.putExtras(bundle);
							context.getApplicationContext().startActivity(intent);// 启动Activity
						}
					}
				}

			}

		};
	};

	private boolean isLatestVersionApk() {
		String nowVersionName = getVisionName();
		// Compared part by part as numbers, so server "1.10" is newer than installed "1.9". A
		// missing part counts as 0.
		String[] newParts = newVersionNameStr.split("\\.");
		String[] nowParts = nowVersionName.split("\\.");
		for (int i = 0; i < Math.max(newParts.length, nowParts.length); i++) {
			int newPart = i < newParts.length ? Integer.parseInt(newParts[i]) : 0;
			int nowPart = i < nowParts.length ? Integer.parseInt(nowParts[i]) : 0;
			if (newPart != nowPart) {
				// At the first part that differs, the result is true only if the server's number
				// is smaller. For example, server 3.2 against installed 3.4 gives 2 < 4, so the
				// method returns true and no dialog is shown.
				return newPart < nowPart;
			}
		}
		// If every part is equal, counting padded zeros as in "2.0" against "2.0.0", the app
		// counts as up to date.
		return true;
	}

	private String getVisionName() {

		// Returns the installed package's versionName, or null if the package lookup throws.
		PackageManager pm = context.getPackageManager();
		String versionName = null;
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	// 用于判断本程序的进程是否在前台运行
	public boolean attachedToWindow(ActivityManager activityManager) {
		// Returns true only if a running process named exactly like the package_name resource has
		// IMPORTANCE_FOREGROUND; a null process list gives false.
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		boolean isOnTop = false;
		if (appProcesses == null) {
			return isOnTop;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// 获得apk包名
			String appPakageName = context.getResources().getString(R.string.package_name);
			if (appProcess.processName.equals(appPakageName)) {
				// 常量IMPORTANCE_FOREGROUND===100，这是前台程序
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isOnTop = true;
				}
			}
		}
		return isOnTop;

	}

}
