/*
 * Receives the result of an install attempt made by its owning InstallTask. On failure it opens
 * the system package installer on the task's file; on success it shows an "installed" toast if the
 * main activity still exists.
 */
package com.lornerex.gamestrategy.b;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.lornerex.gamestrategy.GSMainActivity;
import com.gl.rsdsc.gamestrategy.R;
import com.qihoo.appstore.zhushouhelper.InstallCallback;

import java.io.File;

class InstallResultCallback implements InstallCallback {

	final InstallTask owner;

	InstallResultCallback(InstallTask installTask) {
		owner = installTask;
	}

	@Override
	public void onResult(boolean installed) {
		Log.d("qtest","installApp - onResult");
		Log.d("qtest","installApp - onResult arg0 == " + installed);
		String tips = "";
		if (!installed) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is required when starting an activity from a context that is not an
			// Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(owner.filePath)),
					"application/vnd.android.package-archive");
			owner.context.startActivity(intent);
		} else if (GSMainActivity.instance != null) {
			tips = owner.context.getString(R.string.installed);
			Toast.makeText(GSMainActivity.instance, tips, 2000).show();
		}
	}
}
