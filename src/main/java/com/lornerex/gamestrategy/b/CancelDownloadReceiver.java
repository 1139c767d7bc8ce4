/*
 * Handles the pause broadcast that a download notification sends when tapped. It finds the pending
 * URL whose hash code equals the notification id, marks that notification paused, and then tries
 * to cancel and drop the matching task.
 */
package com.lornerex.gamestrategy.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gl.rsdsc.gamestrategy.R;

class CancelDownloadReceiver extends BroadcastReceiver {
	final DownloadManager downloadManager;

	CancelDownloadReceiver(DownloadManager manager) {
		downloadManager = manager;
	}

	public void onReceive(Context context, Intent intent) {
		if ((context == null) || (intent == null)
				|| (downloadManager.pendingTasks == null)) {
			return;
		}else if (context.getApplicationContext()
				.getString(R.string.pkg_name)
				.equals(intent.getStringExtra("pkg_extra"))) {
			// Notification ids are URL hash codes, so comparing key.hashCode() recovers the URL.
			// If no key matches, url stays empty and removeIfStopped finds no task.
			int notifyId = intent.getIntExtra("notifyid_extra", 110001);
			String url = "";
			for (String key : downloadManager.pendingTasks.keySet()) {
				if (notifyId == key.hashCode()) {
					url = key;
					DownloadManager.notificationHelper
							.showPausedNotification(url.hashCode());
					break;
				}
			}
		
			downloadManager.removeIfStopped(url);
		}
	}
}
