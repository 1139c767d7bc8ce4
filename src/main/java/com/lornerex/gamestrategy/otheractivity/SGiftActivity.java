package com.lornerex.gamestrategy.otheractivity;

import android.content.Intent;
import android.os.Bundle;

import com.lornerex.gamestrategy.SimpleStrategyWebviewActivity;

/** 论坛、礼包、攻略页面. */
public class SGiftActivity extends SimpleStrategyWebviewActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The first non-null extra wins: bbs_url, then libao_url, then libao_gl_url.
		String url = intent.getStringExtra("bbs_url");
		if (url == null) {
			url = intent.getStringExtra("libao_url");
		}
		if (url == null) {
			url = intent.getStringExtra("libao_gl_url");
		}
		loadPage(url);
	}
}
