package com.lornerex.gamestrategy.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lornerex.gamestrategy.GSMainActivity;
import com.lornerex.gamestrategy.c.AppUtils;

class GameWebViewClient extends WebViewClient {
    final BaseWebViewActivity activity;

    GameWebViewClient(BaseWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Download links go to the activity and are not loaded in the WebView.
        if (AppUtils.isDownloadUrl(url)) {
            activity.startDownload(activity, url, GSMainActivity.storageDir);
            return true;
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // 出错后页面也会结束加载，此时保持重试界面
        activity.setViewState(activity.pageLoadPending ? BaseWebViewActivity.RETRY
                : BaseWebViewActivity.FINISHED);
        // Runs after every finished load, failed ones included.
        activity.startBackgroundTask();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Set first so the onPageFinished that follows the error keeps RETRY.
        activity.pageLoadPending = true;
        activity.setViewState(BaseWebViewActivity.RETRY);
    }
}
