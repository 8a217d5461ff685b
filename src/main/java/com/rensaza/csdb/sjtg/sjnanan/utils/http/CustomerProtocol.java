/*
 * Sends form-encoded POST requests through the shared client from CustomerHttpClient and returns
 * the response body as UTF-8 text. It also reports whether a Wi-Fi or mobile connection is up or
 * being set up. The two static methods share no state. A caller can run checkNet before post, but
 * checkNet does not guarantee that the request will succeed.
 */
package com.rensaza.csdb.sjtg.sjnanan.utils.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public class CustomerProtocol {
	
	protected static final String TAG = "CustomerProtocol";
	
	protected static final String CHARSET = "UTF-8";
	
	/**
	 * Returns the body only for status 200 or 206. It returns null when that response has no
	 * entity, or when an encoding or protocol exception is caught and logged. Any other status,
	 * and any other IOException, ends in a RuntimeException.
	 */
	public static String post(String url, NameValuePair... params) {
		String strResult = null;
		try {
			/* 建立HTTP Post联机 */
			//请求实体内容
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			// With no params the form body is empty, but the POST is still sent.
			for (NameValuePair param: params) {
				formparams.add(param);
			}
			//封装请求实体
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, CHARSET);

			HttpPost request = new HttpPost(url);
			request.setEntity(entity);
			//发送请求
			HttpClient client = CustomerHttpClient.getHttpClient();
			HttpResponse httpResponse = client.execute(request);
				
			/* 取得HTTP response */
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK || 
					httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
				// 取出响应字符串
				HttpEntity resEntity = httpResponse.getEntity();
				if (resEntity != null) {
					strResult = EntityUtils.toString(resEntity, CHARSET);
				}
			} else {
				// This RuntimeException is not matched by any of the catches below, so it reaches
				// the caller.
				throw new RuntimeException("请求失败");
			}
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG,e.getMessage());
		} catch (ClientProtocolException e) {
			// ClientProtocolException is a subclass of IOException, and this earlier catch takes
			// it, so protocol errors yield null rather than a throw.
			Log.w(TAG,e.getMessage());
		} catch (IOException e) {
			Log.w(TAG,e.getMessage());
			// The IOException is kept as the cause, so the caller can see the original error.
			throw new RuntimeException("连接失败", e);
		}
		return strResult;
	}

	/**
	 * 检查当前网络是否可用
	 */
	public static boolean checkNet(Context ctx) {
		boolean flag = false;
		ConnectivityManager cwjManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetInfo = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileNetInfo = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// 设备可能不支持某种网络类型，此时为null
		if ((wifiNetInfo != null && wifiNetInfo.isConnectedOrConnecting())
				|| (mobileNetInfo != null && mobileNetInfo.isConnectedOrConnecting())) {// 获取网络连接状态
			// A connection that is still being set up also counts as available.
			flag = true;
		}
		return flag;
	}
}
