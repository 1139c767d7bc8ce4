package com.lornerex.gamestrategy.b;

import com.lornerex.gamestrategy.GameStrategyApplication;

/** 下载进度、完成与失败. */
class DownloadCallback {
	final DownloadManager downloadManager;
	final String url;
	final String saveFile;

	DownloadCallback(DownloadManager manager, String url, String saveFile) {
		downloadManager = manager;
		this.url = url;
		this.saveFile = saveFile;
	}

	void onProgress(int percent) {
		// The URL hash is the notification id, so one URL always maps to one notification.
		DownloadManager.notificationHelper.updateProgress(percent, url.hashCode());
	}

	void onFinished() {
		// The task record and notification are cleared before the file goes to the installer.
		downloadManager.removePendingTask(url, saveFile);
		downloadManager.pendingTasks.remove(url);
		DownloadManager.notificationHelper.cancelNotification(url.hashCode());
		// Runs the install on the calling thread with the application context.
		new InstallTask(GameStrategyApplication.getInstance(), saveFile).run();
	}

	void onFailed() {
		downloadManager.cancelDownload(url);
	}
}
