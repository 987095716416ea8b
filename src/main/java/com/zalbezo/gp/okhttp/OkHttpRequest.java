/*
 * Builds a URL-encoded form POST from a map and a URL, sends it without blocking on the shared
 * client, and gives the result to a ResultCallback on the main looper. Callers set params and url
 * on the Builder, then call post. A 2xx status delivers the body, and any other status or a
 * network failure delivers onError.
 */
package com.zalbezo.gp.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

/** A form POST through the shared client, answered on the main thread. */
public class OkHttpRequest {

	public static class Builder {
		private Map<String, String> params;
		private String url;

		public Builder params(Map<String, String> params) {
			this.params = params;
			return this;
		}

		public Builder url(String url) {
			this.url = url;
			return this;
		}

		public void post(final ResultCallback<String> callback) {
			FormEncodingBuilder form = new FormEncodingBuilder();
			// params must be set before post; with a null map, entrySet throws here.
			for (Map.Entry<String, String> e : params.entrySet()) {
				form.add(e.getKey(), e.getValue());
			}
			final Request request = new Request.Builder().url(url).post(form.build()).build();
			final Handler main = new Handler(Looper.getMainLooper());
			OkHttpClientManager.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Request r, final IOException e) {
					main.post(new Runnable() {
						public void run() {
							callback.onError(request, e);
						}
					});
				}

				@Override
				public void onResponse(Response response) throws IOException {
					// The body is read here, off the main thread, so the Runnable only gets the
					// finished string.
					final String body = response.body().string();
					final int code = response.code();
					main.post(new Runnable() {
						public void run() {
							// Integer division picks the status class: 204/100 is 2 and goes to
							// onResponse, while 404/100 is 4 and becomes an IOException naming the
							// code.
							if (code / 100 == 2) {
								callback.onResponse(body);
							} else {
								callback.onError(request, new IOException("HTTP " + code));
							}
						}
					});
				}
			});
		}
	}
}
