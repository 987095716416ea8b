package com.zalbezo.gp;

/** The game's: gets the count of Facebook activities done, or 404 on a failed call. */
public interface OnFBListener {
	void FbCountCallBack(int count);
}
