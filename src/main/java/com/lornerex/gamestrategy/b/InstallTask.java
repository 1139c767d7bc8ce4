package com.lornerex.gamestrategy.b;

import android.content.Context;

import com.qihoo.appstore.zhushouhelper.HelperManager;

/** 交给手机助手安装，失败时InstallResultCallback打开系统安装. */
class InstallTask implements Runnable {
	final Context context;
	final String filePath;

	InstallTask(Context context, String filePath) {
		this.context = context;
		this.filePath = filePath;
	}

	@Override
	public void run() {
		// Passing this task gives the callback access to the context and file path.
		HelperManager.getInstance().installApk(context, filePath, new InstallResultCallback(this));
	}
}
