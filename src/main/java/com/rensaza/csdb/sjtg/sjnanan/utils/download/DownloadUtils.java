/*
 * Fetches one address with HttpURLConnection and returns the whole body as a string. Every failure
 * becomes an empty string, so callers test for "". The context argument is not kept.
 */
package com.rensaza.csdb.sjtg.sjnanan.utils.download;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the text at one address.
 */
public class DownloadUtils {
	private static final String TAG = "DownloadUtils";
	private String path;

	public DownloadUtils(Context context, String path) {
		this.path = path;
	}

	/**
	 * Returns the body decoded as UTF-8, or "" when the download fails or the status is not 200.
	 */
	public String downloadData() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(path).openConnection();
			// Each limit is 5 s, so an unresponsive server ends the call with an IOException
			// instead of blocking the calling thread without limit.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// The body is read completely into memory before decoding.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.w(TAG, "download failed: " + path, e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
