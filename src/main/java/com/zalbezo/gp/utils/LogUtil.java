/*
 * Sends debug messages under the tag held in ZalbeZoUtil.Log.
 */
package com.zalbezo.gp.utils;

import android.util.Log;

public class LogUtil {
	public static void d(String msg) {
		Log.d(ZalbeZoUtil.Log, msg);
	}
}
