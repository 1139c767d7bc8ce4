package com.lornerex.gamestrategy.webview;

import android.view.View;

import com.qihoo.gamehome.util.AppUtils;

class StartGameClickListener implements View.OnClickListener {
    final BaseWebViewActivity activity;

    StartGameClickListener(BaseWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Launches the game the page last reported through setCurPackageName.
        AppUtils.launchApp(activity, com.lornerex.gamestrategy.c.AppUtils.getCurPackageName(activity));
    }
}
