/*
 * Holds one OkHttpClient, created with the class, so every OkHttpRequest.Builder.post call goes
 * through the same client.
 */
package com.zalbezo.gp.okhttp;

import com.squareup.okhttp.OkHttpClient;

/** The one OkHttpClient that the library shares. */
public class OkHttpClientManager {
	private static final OkHttpClientManager instance = new OkHttpClientManager();
	private final OkHttpClient client = new OkHttpClient();

	public static OkHttpClientManager getInstance() {
		return instance;
	}

	public OkHttpClient getOkHttpClient() {
		return client;
	}
}
