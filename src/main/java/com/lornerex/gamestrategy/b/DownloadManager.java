/*
 * Keeps a single manager that runs file downloads and records each one in the "download"
 * preferences, keyed by destination path, so it can be resumed. Each download's notification is
 * handled through DownloadNotifier, keyed by the URL's hash code. getInstance must run before
 * startDownload or resumeDownloads, because it is what sets notificationHelper; the constructor
 * also registers the pause and resume receivers. pendingTasks maps URL to running task and is
 * shared with those receivers. Separately, version JSON is fetched over HTTP and parsed into a
 * VersionInfo.
 */
package com.lornerex.gamestrategy.b;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.lornerex.gamestrategy.GSMainActivity;
import com.lornerex.gamestrategy.GameStrategyApplication;
import com.lornerex.gamestrategy.webview.BaseWebViewActivity;
import com.gl.rsdsc.gamestrategy.R;
import com.qihoo.gamehome.util.AppUtils;
import com.qihoo.gamehome.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager {
	private static DownloadManager instance = null;
	/**
	 * Assigned only inside getInstance, so it stays null until the first call.
	 */
	static DownloadNotifier notificationHelper;
	private Handler handler = new Handler();
	private Toast toast = null;
	
	/**
	 * Returns null when the download fails, the body is empty or the JSON does not parse. Missing
	 * fields become empty strings through optString.
	 */
	public static VersionInfo fetchVersionInfo(String url){
		VersionInfo vInfo = null;
		Context context = GameStrategyApplication.getInstance();
		String jsonString = downloadString(context, url);
		if (!TextUtils.isEmpty(jsonString)){
			vInfo = parseVersionInfo(jsonString);
		}
		return vInfo;
	}

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
			notificationHelper = DownloadNotifier.instance;
		}

		return instance;

	}

	/**
	 * Reads the whole body into memory and decodes it with the platform default charset. Returns
	 * null on any exception or on a status outside 200 to 299. It blocks on the network, so on
	 * Android callers must run it off the main thread.
	 */
	public static String downloadString(Context context, String url) {
		String contentString = null;
		HttpURLConnection connection = null;
		try {
			URL sourceUrl = new URL(url);
			connection = (HttpURLConnection) sourceUrl
					.openConnection();
			connection.connect();
			final int responseCode = connection.getResponseCode();
			// accept any 2xx response
			if (HttpURLConnection.HTTP_OK <= responseCode
					&& responseCode <= 299) {
				InputStream inputStream = connection.getInputStream();

				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] temp = new byte[1024];
				int offset = 0;
				// read returns the number of bytes filled, or -1 at the end, so only that many
				// bytes are copied on each pass.
				while ((offset = inputStream.read(temp)) != -1) {
					buffer.write(temp, 0, offset);
				}
				inputStream.close();
				contentString = buffer.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return contentString;
	}

	/**
	 * instance is set once and never cleared, so these receivers stay registered for the life of
	 * the process.
	 */
	private DownloadManager() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("download_continue");
		GameStrategyApplication.getInstance().registerReceiver(
				new ContinueDownloadReceiver(this), intentFilter);
		intentFilter = new IntentFilter();
		intentFilter.addAction("download_cancle");
		GameStrategyApplication.getInstance().registerReceiver(
				new CancelDownloadReceiver(this), intentFilter);
	}

	/**
	 * The key is the destination path and the value is the URL, so each path holds at most one
	 * URL. commit writes synchronously.
	 */
	private void savePendingTask(String url, String destFilePath) {
		SharedPreferences.Editor e = GameStrategyApplication.getInstance().getSharedPreferences("download", Context.MODE_PRIVATE).edit();
		e.putString(destFilePath, url);
		e.commit();
	}

	/**
	 * Each saved path resumes from the length of its ".tmp" file, so a 2048-byte partial file
	 * restarts at offset 2048. URLs already in pendingTasks are skipped.
	 */
	public static void resumeDownloads() {
		Map<String, ?> map = GameStrategyApplication.getInstance()
				.getSharedPreferences("download", Context.MODE_PRIVATE).getAll();
		Set<String> paths = map.keySet();
		DownloadManager dm = DownloadManager.getInstance();
		for (String p : paths) {
			if(!dm.pendingTasks.containsKey(map.get(p))){
				File f = new File(p + ".tmp");
				long offset = f.exists() ? f.length() : 0;
				dm.startDownload(offset, (String)map.get(p), p);
			}
		}
	}

	/**
	 * Only the path key is removed.
	 */
	final void removePendingTask(String url, String filePath) {
		SharedPreferences.Editor e = GameStrategyApplication.getInstance().getSharedPreferences("download", Context.MODE_PRIVATE).edit();
		e.remove(filePath);
		e.commit();
	}

	private static VersionInfo parseVersionInfo(String jsonString) {
		VersionInfo vInfo = null;
		try {
			vInfo = new VersionInfo();
			JSONObject jsonObject = new JSONObject(jsonString);
			vInfo.versionCode = jsonObject.optString("version_code");
			vInfo.versionName = jsonObject.optString("version_name");
			vInfo.downloadUrls = jsonObject.optString("download_urls");
		} catch (JSONException e) {
			e.printStackTrace();
			vInfo = null;
		}
		
		return vInfo;
	}
	
	/**
	 * Does nothing when url is empty or no main activity instance exists. A URL that is already
	 * pending only gets its notification refreshed.
	 */
	public void startDownload(long offSet, String url, String saveFile) {
		if(!TextUtils.isEmpty(url) && GSMainActivity.instance != null){
			if(!url.contains("com.qihoo.gameunion"))
				notificationHelper.showNotification(GSMainActivity.instance, url.hashCode());
			if (!pendingTasks.containsKey(url)) {
				// Unless the URL contains either fixed string or that package is already
				// installed, a second download of that package into the main storage directory
				// starts first.
				if(!url.contains("com.qihoo.gameunion")
						&& !url.contains("1755765")
						 && !AppUtils.checkPackageInstalled("com.qihoo.gameunion")){
					// The nested call passes a URL that contains the package name, so its own
					// check above fails and it does not recurse again.
					startDownload(0, "https://api.np.mobilem.360.cn/redirect/down?pname=com.qihoo.gameunion&from=gonglue&subfrom="+BaseWebViewActivity.getPackageTag(), GSMainActivity.storageDir);
				}

				// A directory path ending in "/" gets "<hash>.apk" appended, so a URL hashing to
				// 12345 saves to ".../12345.apk".
				if (saveFile.endsWith("/")) {
					int hashVal = url.hashCode();
					saveFile += hashVal + ".apk";
				}
				savePendingTask(url, saveFile);
				DownloadCallback callback = new DownloadCallback(this, url,
						saveFile);
				DownloadTask downloadTask = new DownloadTask(offSet, url,
						saveFile);
				// The task is registered before execute so the pause receiver and resumeDownloads
				// see it as pending.
				pendingTasks.put(url, downloadTask);
				downloadTask.setCallback(callback);
				notificationHelper.updateTitle(url.hashCode(), "省流量下载中，点击暂停");
				Intent intent = new Intent("download_cancle");

				intent.putExtra(
						"pkg_extra",
						GameStrategyApplication.getInstance().getString(
								R.string.pkg_name));
				intent.putExtra(
						"notifyid_extra",
						url.hashCode());
				// The request code is the URL hash, which is also the notification id, so each
				// download gets its own PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of
				// an existing one.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						GameStrategyApplication.getInstance(), url.hashCode(),
						intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notificationHelper.setPendingIntent(url.hashCode(),
						pendingIntent);
				downloadTask.execute();
				Logger.log("UpdateAppManager",url + " has started");
			}

		}
	}
	
	public void startDownloadFromContext(Context context, String url,
			String directoryPath) {
		if (!TextUtils.isEmpty(url))
			startDownload(0, url, directoryPath);
	}
	
	/**
	 * Maps URL to its running task. Entries leave only through cancelDownload or removeIfStopped.
	 */
	Map<String, DownloadTask> pendingTasks = new HashMap<String, DownloadTask>();
	
	/**
	 * Removes the map entry, shows a short toast and switches the notification to its paused form.
	 */
	void cancelDownload(String url) {
		pendingTasks.remove(url);
		
		Toast.makeText(GameStrategyApplication.getInstance(), "下载取消", Toast.LENGTH_SHORT).show();
		notificationHelper.showPausedNotification(url.hashCode());
	}
	
	/**
	 * The entry is removed only when the task's cancel(false) returns true. A URL with no task,
	 * such as the empty string from the pause receiver, changes nothing.
	 */
	void removeIfStopped(String url) {
		if ((pendingTasks.get(url) != null) && (pendingTasks.get(url).cancel(false))) {
			pendingTasks.remove(url);
		}
	}
	
}
