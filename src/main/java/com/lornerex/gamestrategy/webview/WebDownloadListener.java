package com.lornerex.gamestrategy.webview;

import android.webkit.DownloadListener;

import com.lornerex.gamestrategy.GSMainActivity;

class WebDownloadListener implements DownloadListener {
    final BaseWebViewActivity activity;

    WebDownloadListener(BaseWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength) {
        // Same path as download links in GameWebViewClient; headers and size are not used.
        activity.startDownload(activity, url, GSMainActivity.storageDir);
    }
}
