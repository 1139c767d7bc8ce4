package com.lornerex.gamestrategy;

import android.content.Intent;

import com.gl.rsdsc.gamestrategy.R;
import com.lornerex.gamestrategy.localgame.MyGameActivity;

/** 未安装游戏空间时，创建"我的游戏"桌面快捷方式. */
class DelayedShortcutTask implements Runnable {
	final GSMainActivity activity;

	DelayedShortcutTask(GSMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String name = activity.getString(R.string.tab_name_mygames);
		// Return early so the launcher is not asked for a second shortcut with the same name.
		if (activity.hasShortcut(activity, name)) {
			return;
		}
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// Also asks the launcher itself to refuse a duplicate.
		shortcut.putExtra("duplicate", false);
		// Tapping the shortcut opens MyGameActivity directly.
		Intent shortcutIntent = new Intent(activity, MyGameActivity.class);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, R.drawable.logo72));
		activity.sendBroadcast(shortcut);
	}
}
