package com.zalbezo.gp.utils;

import android.content.Context;

/** Resource ids by name, in the app's package. */
public class MResource {
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
