/*
 * The constructor starts two independent async form POSTs that carry only the game id, one per
 * flag. Each answer's Status string is stored in the MyCount preferences under the flag's name,
 * "ip" or "localc". Either request may finish first, and a failure only logs.
 */
package com.zalbezo.gp.utils;

import android.content.Context;

import com.squareup.okhttp.Request;
import com.zalbezo.gp.okhttp.OkHttpRequest;
import com.zalbezo.gp.okhttp.ResultCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks the server at start for the region and currency flags that isOpenMorePay and isTWDCurrency read. */
public class LanucherMonitor {
	public LanucherMonitor(Context context) {
		fetchFlag(context, ZalbeZoUtil.VERTIFY_IP, "ip");
		fetchFlag(context, ZalbeZoUtil.GET_LOCALCURRENCY, "localc");
	}

	private static void fetchFlag(final Context context, String url, final String name) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("gameid", ZalbeZoUtil.GAME_ID);
		new OkHttpRequest.Builder().params(map).url(url).post(new ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.d("LanucherMonitor " + name + " error" + e);
			}

			@Override
			public void onResponse(String response) {
				try {
					// A missing Status still writes optString's default, while malformed JSON
					// writes nothing and leaves any earlier value.
					String status = new JSONObject(response).optString("Status");
					context.getSharedPreferences("MyCount", Context.MODE_PRIVATE).edit().putString(name, status).commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
