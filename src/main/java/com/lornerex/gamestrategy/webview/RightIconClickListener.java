package com.lornerex.gamestrategy.webview;

import android.view.View;

/** 回到本Tab的首页. */
class RightIconClickListener implements View.OnClickListener {
    final BaseWebViewActivity activity;

    RightIconClickListener(BaseWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // getHtmlPath differs per tab, so each tab returns to its own start page.
        activity.loadUrlWithLoading(activity.getHtmlPath());
    }
}
