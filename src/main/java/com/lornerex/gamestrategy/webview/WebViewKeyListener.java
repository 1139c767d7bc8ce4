package com.lornerex.gamestrategy.webview;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

/** 返回键后退网页. */
public class WebViewKeyListener implements View.OnKeyListener {
    final Activity activity;

    public WebViewKeyListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Must be attached to a WebView, or this cast fails.
        WebView webView = (WebView) view;
        // Acts only on key down with history; otherwise the key passes on to the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
