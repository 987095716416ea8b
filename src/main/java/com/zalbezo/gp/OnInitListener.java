package com.zalbezo.gp;

/** The game's: gets the pay object once the Google Play key is known. */
public interface OnInitListener {
	void initGooglePay(EyouGmPay pay);
}
