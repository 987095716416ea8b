package com.zalbezo.gp;

import android.content.Context;

import com.zalbezo.gp.utils.ZalbeZoUtil;

/**
 * The pay object handed to the game: the context and the Google Play public key
 * in force when it is made. Billing itself is Google's service and is not here.
 */
public class EyouGmPay {
	public final Context context;
	public final String publicKey;

	public EyouGmPay(Context context) {
		this.context = context;
		this.publicKey = ZalbeZoUtil.base64EncodedPublicKey;
	}
}
