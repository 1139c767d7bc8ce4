package com.lornerex.gamestrategy.webview;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** 全屏视频的容器，盖住整个网页. */
class FullscreenContainer extends FrameLayout {
    final FullscreenableChromeClient client;

    FullscreenContainer(FullscreenableChromeClient client, Activity activity) {
        super(activity);
        this.client = client;
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so none reaches the page underneath.
        return true;
    }
}
