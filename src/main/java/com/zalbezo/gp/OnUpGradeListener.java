package com.zalbezo.gp;

/** The game's: told when a newer version is out. */
public interface OnUpGradeListener {
	void onUpGradeListener(int upgradeType, String downloadUrl);
}
