package com.lornerex.gamestrategy.webview;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.lornerex.gamestrategy.c.AppUtils;

/** 网页通过"AndroidWebview"告知当前游戏. */
public class MyJavaScriptInterface {
    final Activity activity;

    public MyJavaScriptInterface(Activity activity) {
        this.activity = activity;
    }

    /**
     * Called from page script on a WebView thread, not the UI thread.
     */
    @JavascriptInterface
    public void setCurPackageName(String packageName) {
        AppUtils.setCurPackageName(activity, packageName);
    }
}
