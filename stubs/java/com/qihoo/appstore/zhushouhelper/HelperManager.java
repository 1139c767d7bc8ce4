package com.qihoo.appstore.zhushouhelper;

import android.content.Context;

/**
 * Stand-in for the app store's silent installer. No such app store is on the device, so every
 * install answers false and the caller opens the system installer.
 */
public class HelperManager {
	private static final HelperManager instance = new HelperManager();

	public static HelperManager getInstance() {
		return instance;
	}

	public void init(Context context) {
	}

	public void installApk(Context context, String filePath, InstallCallback callback) {
		callback.onResult(false);
	}
}
