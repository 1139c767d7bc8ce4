package com.lornerex.gamestrategy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/** 主界面消息处理. */
class MainHandler extends Handler {
	final GSMainActivity activity;

	MainHandler(GSMainActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// 10: 内存清理结果
		if (msg.what == 10) {
			// msg.obj must be a CharSequence or the cast throws; other codes are ignored.
			Toast.makeText(activity, (CharSequence) msg.obj, Toast.LENGTH_LONG).show();
		}
	}
}
