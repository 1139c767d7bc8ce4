/*
 * Handles the resume broadcast that a paused notification sends. When the package extra matches
 * this app's package name, it restarts every saved download that is not already pending.
 */
package com.lornerex.gamestrategy.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gl.rsdsc.gamestrategy.R;

class ContinueDownloadReceiver extends BroadcastReceiver {
	final DownloadManager downloadManager;

	ContinueDownloadReceiver(DownloadManager manager) {
		downloadManager = manager;
	}

	public void onReceive(Context context, Intent intent) {
		if ((context == null) || (intent == null)) {
			return;
		}
		if (context.getApplicationContext().getString(R.string.pkg_name)
				.equals(intent.getStringExtra("pkg_extra"))) {
			DownloadManager.resumeDownloads();
		}
	}
}
