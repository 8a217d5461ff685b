/*
 * Lazily creates one default HttpClient on the first call and returns that same instance to every
 * later caller; synchronized stops two concurrent first calls from creating two clients.
 */
package com.rensaza.csdb.sjtg.sjnanan.utils.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * The one HttpClient the app shares.
 */
public class CustomerHttpClient {
	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = HttpClients.createDefault();
		}
		return httpClient;
	}
}
