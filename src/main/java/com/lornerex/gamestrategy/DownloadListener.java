package com.lornerex.gamestrategy;

import com.lornerex.gamestrategy.b.DownloadManager;

/** 网页下载. */
class DownloadListener implements android.webkit.DownloadListener {
	final SimpleStrategyWebviewActivity activity;

	DownloadListener(SimpleStrategyWebviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		// User agent, disposition, MIME type and length are ignored; every file goes to the shared
		// storage directory.
		DownloadManager.getInstance().startDownloadFromContext(activity, url, GSMainActivity.storageDir);
	}
}
