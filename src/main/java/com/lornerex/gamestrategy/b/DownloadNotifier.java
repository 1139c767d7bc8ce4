/*
 * Keeps one NotificationCompat.Builder per notification id (a download URL's hash code), so later
 * changes to title, progress or tap action edit the same notification. Each change reposts it
 * under that id. showNotification sets up the ongoing download notification, whose tap sends the
 * pause broadcast; showPausedNotification swaps the tap to the resume broadcast.
 * cancelNotification removes both the shown notification and its builder. The single instance is
 * built when the class loads, so the application instance must already exist by then.
 */
package com.lornerex.gamestrategy.b;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.lornerex.gamestrategy.GameStrategyApplication;
import com.gl.rsdsc.gamestrategy.R;

import java.util.HashMap;

public class DownloadNotifier {
	final public static DownloadNotifier instance = new DownloadNotifier();
	NotificationManager notificationManager;
	HashMap<Integer, NotificationCompat.Builder> builders;

	private DownloadNotifier() {
		notificationManager = (NotificationManager) (GameStrategyApplication
				.getInstance().getSystemService(Context.NOTIFICATION_SERVICE));
		builders = new HashMap<Integer, NotificationCompat.Builder>();
	}

	/**
	 * Creates and caches a builder the first time an id is used, so settings from earlier calls
	 * carry over to later ones.
	 */
	private NotificationCompat.Builder getBuilder(int id) {
		NotificationCompat.Builder builder;
		if ((builder = builders.get(id)) == null) {
			builder = new NotificationCompat.Builder(
					GameStrategyApplication.getInstance());
			builders.put(id, builder);
		}
		return builder;
	}

	public void cancelNotification(int id) {
		notificationManager.cancel(id);
		builders.remove(id);
	}

	/**
	 * progress is out of 100, so 42 draws the bar at 42 and the text ends "42/100".
	 */
	public void updateProgress(int progress, int id) {
		NotificationCompat.Builder builder = getBuilder(id);
		builder.setProgress(100, progress, false);
		builder.setContentText("正在下载" + "  " + progress + "/100");
		notificationManager.notify(id, builder.build());
	}

	public void setPendingIntent(int notificationId, PendingIntent pendingIntent) {
		NotificationCompat.Builder builder = getBuilder(notificationId);
		builder.setContentIntent(pendingIntent);
		notificationManager.notify(notificationId, builder.build());
	}

	public void updateTitle(int notificationId, String msg) {
		NotificationCompat.Builder builder = getBuilder(notificationId);
		builder.setContentTitle(msg);
		notificationManager.notify(notificationId, builder.build());
	}

	/**
	 * The ongoing and no-clear flags are set on this built Notification, not on the builder, so
	 * later posts built from the same builder do not carry them.
	 */
	public void showNotification(Context context, int id) {
		NotificationCompat.Builder builder = getBuilder(id);
		int smallIconId = R.drawable.logo;
		String nFTitle = "省流量下载中，点击暂停";
		String nFContent = "下载提示";
		builder.setContentTitle(nFTitle).setContentText(nFContent)
				.setSmallIcon(smallIconId);
		builder.setTicker(nFContent);
		Intent intent = new Intent("download_cancle");
		intent.putExtra("pkg_extra", GameStrategyApplication.getInstance().getString(R.string.pkg_name));
		intent.putExtra("notifyid_extra", id);
		// Using the id as the request code keeps each download's pause intent separate. The
		// notifyid_extra extra lets the pause receiver find the URL.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				GameStrategyApplication.getInstance(), id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		builder.setAutoCancel(false);
		Notification notification = builder.build();
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notificationManager.notify(id, notification);
	}

	/**
	 * The resume intent carries no id, so tapping it resumes every saved download, not just this
	 * one.
	 */
	public void showPausedNotification(int notificationId) {
		NotificationCompat.Builder builder = builders.get(notificationId);
		if (builder == null) {
			builder = new NotificationCompat.Builder(GameStrategyApplication.getInstance());
			builders.put(notificationId, builder);
		}
		builder.setContentTitle("下载已暂停，继续下载>>");
		Intent intent = new Intent("download_continue");
		intent.putExtra("pkg_extra", GameStrategyApplication.getInstance().getString(R.string.pkg_name));
		// This intent shares its request code with the pause intent but has a different action, so
		// the two remain distinct PendingIntents.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(GameStrategyApplication.getInstance(),
				notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		notificationManager.notify(notificationId, builder.build());
	}
}
