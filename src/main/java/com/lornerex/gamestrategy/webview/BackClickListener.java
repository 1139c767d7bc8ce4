package com.lornerex.gamestrategy.webview;

import android.app.Activity;
import android.view.View;

/** 返回按钮: 网页后退. */
public class BackClickListener implements View.OnClickListener {
    final Activity activity;

    public BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Same path as the hardware back key.
        activity.onBackPressed();
    }
}
