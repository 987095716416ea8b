package com.zalbezo.gp.okhttp;

import com.squareup.okhttp.Request;

/** Gets the answer of an OkHttpRequest on the main thread. */
public abstract class ResultCallback<T> {
	public abstract void onError(Request request, Exception e);

	public abstract void onResponse(T response);
}
