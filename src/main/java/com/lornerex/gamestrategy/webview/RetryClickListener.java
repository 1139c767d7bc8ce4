package com.lornerex.gamestrategy.webview;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final BaseWebViewActivity activity;

    RetryClickListener(BaseWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Reloads currentUrl with the loading view shown.
        activity.loadUrlWithLoading(activity.currentUrl);
    }
}
