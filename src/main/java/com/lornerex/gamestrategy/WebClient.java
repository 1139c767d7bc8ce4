package com.lornerex.gamestrategy;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebClient extends WebViewClient {
	final SimpleStrategyWebviewActivity activity;

	WebClient(SimpleStrategyWebviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// State 2 when a load finishes; onReceivedError sets 3.
		activity.setViewState(2);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		activity.setViewState(3);
	}
}
