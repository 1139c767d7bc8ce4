package com.lornerex.gamestrategy;

import android.app.Activity;

/** 返回按钮. */
class BackClickListener extends com.lornerex.gamestrategy.webview.BackClickListener {
	/**
	 * Adds nothing; the click behavior is inherited from the webview base class.
	 */
	BackClickListener(Activity activity) {
		super(activity);
	}
}
