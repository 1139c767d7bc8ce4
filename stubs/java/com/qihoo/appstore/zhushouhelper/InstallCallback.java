package com.qihoo.appstore.zhushouhelper;

/** Stand-in for the app store helper's callback: told whether the silent install worked. */
public interface InstallCallback {

	void onResult(boolean installed);
}
