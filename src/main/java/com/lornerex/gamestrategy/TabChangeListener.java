package com.lornerex.gamestrategy;

import android.view.View;
import android.widget.TabHost;

/** 选中第五个Tab时隐藏小红点. */
class TabChangeListener implements TabHost.OnTabChangeListener {
	final GSMainActivity activity;

	TabChangeListener(GSMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTabChanged(String tabId) {
		// Checks the current index, not tabId; index 4 is the fifth tab.
		if (4 == activity.tabHost.getCurrentTab() && activity.messageNumView != null) {
			activity.messageNumView.setVisibility(View.GONE);
		}
	}
}
