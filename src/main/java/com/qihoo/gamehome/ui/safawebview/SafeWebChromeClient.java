package com.qihoo.gamehome.ui.safawebview;

import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/** WebChromeClient基类，声明网页选择文件的回调. */
public class SafeWebChromeClient extends WebChromeClient {

	/**
	 * Does nothing here; a subclass must override it to answer the picker.
	 */
	public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
	}
}
