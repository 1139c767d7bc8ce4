package com.lornerex.gamestrategy.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.gl.rsdsc.gamestrategy.R;
import com.lornerex.gamestrategy.GSMainActivity;
import com.lornerex.gamestrategy.b.DownloadManager;
import com.lornerex.gamestrategy.b.VersionInfo;
import com.qihoo.gamehome.util.AppUtils;

/** 检查更新. */
public class UpdateManager {
	private static UpdateManager instance;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private UpdateManager(Context context) {
		// Application context only; the dialog uses the caller's uiContext instead.
		this.context = context.getApplicationContext();
	}

	/**
	 * The first caller's context is kept; later arguments are ignored.
	 */
	public static synchronized UpdateManager getInstance(Context context) {
		if (instance == null) {
			instance = new UpdateManager(context);
		}
		return instance;
	}

	/**
	 * 取服务器版本，比本机新则询问后下载，否则提示已是最新.
	 *
	 * @param showLatest 已是最新时是否提示
	 * @param silent 未使用，保留给调用者
	 */
	public void checkUpdate(final Context uiContext, final boolean showLatest, boolean silent) {
		new Thread() {
			@Override
			public void run() {
				// Network fetch on a background thread; the result is shown on the main looper.
				final VersionInfo info = DownloadManager.fetchVersionInfo(context.getString(R.string.update_url));
				handler.post(new Runnable() {
					@Override
					public void run() {
						showResult(uiContext, info, showLatest);
					}
				});
			}
		}.start();
	}

	void showResult(Context uiContext, final VersionInfo info, boolean showLatest) {
		// null means the fetch failed; this is reported even when showLatest is false.
		if (info == null) {
			Toast.makeText(context, R.string.network_error_tip, Toast.LENGTH_SHORT).show();
		} else if (Integer.parseInt(info.versionCode) > AppUtils.getVersionCode(context, context.getPackageName())) {
			new AlertDialog.Builder(uiContext)
					.setMessage(context.getString(R.string.update_found, info.versionName))
					.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Downloads into the same storage directory as web page downloads.
							DownloadManager.getInstance().startDownloadFromContext(context,
									info.downloadUrls, GSMainActivity.storageDir);
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.show();
		} else if (showLatest) {
			Toast.makeText(context, R.string.update_latest, Toast.LENGTH_SHORT).show();
		}
	}
}
