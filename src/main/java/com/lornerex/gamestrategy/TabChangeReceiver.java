package com.lornerex.gamestrategy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lornerex.gamestrategy.localgame.RedDotManager;

/** 切换Tab与更新小红点. */
class TabChangeReceiver extends BroadcastReceiver {
	final GSMainActivity activity;

	TabChangeReceiver(GSMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is treated as a red dot count update.
		if ("CHANGE_TO_SECOND_TAB".equals(intent.getAction())) {
			activity.tabHost.setCurrentTab(1);
		} else if (activity.messageNumView != null) {
			// A missing count reads as 0, which hides the dot below.
			int number = intent.getIntExtra(RedDotManager.NUMBER_EXTRA, 0);
			((TextView) activity.messageNumView).setText(String.valueOf(number));
			activity.messageNumView.setVisibility(number > 0 ? View.VISIBLE : View.GONE);
		}
	}
}
