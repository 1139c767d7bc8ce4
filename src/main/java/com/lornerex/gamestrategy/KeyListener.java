package com.lornerex.gamestrategy;

import android.app.Activity;

import com.lornerex.gamestrategy.webview.WebViewKeyListener;

/** 返回键后退网页. */
class KeyListener extends WebViewKeyListener {
	/**
	 * Adds nothing; back-key handling is inherited from WebViewKeyListener.
	 */
	KeyListener(Activity activity) {
		super(activity);
	}
}
