/*
 * Runs a background service that holds a push connection and turns incoming push messages into
 * status-bar notifications. onCreate calls initialize, which creates the connection helper, starts
 * a ConnectThread and registers a connectivity receiver; onDestroy calls release, which undoes
 * these steps and closes the connection. startPushConnection builds a user id from the package
 * name and a hash of the device id, connects, and attaches the callback only after connecting
 * succeeds. showNotification posts one notification per message, keyed by the message title. On
 * API 17 and lower, onStartCommand also puts the service in the foreground.
 */
package com.qihoo.gamehome.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import com.lornerex.gamestrategy.GSMainActivity;
import com.gl.rsdsc.gamestrategy.R;
import com.qihoo.gamehome.push.client.PushConnection;
import com.qihoo.gamehome.util.DigestUtil;
import com.qihoo.gamehome.model.PushMessage;
import com.qihoo.gamehome.util.AppUtils;
import com.qihoo.gamehome.util.Logger;

public class MsgCenterService extends Service {

    /**
     * Registered in initialize and unregistered in release; the two must stay paired, because
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private BroadcastReceiver receiver = new ConnectivityReceiver(this);
    private PushConnection pushClient;

    static Long sCounter = 0L;

    private static Object sLock = new Object();

	ConnectionHelper connectionHelper;

    /**
     * Killed in release, so remote callbacks registered through the binder are dropped when the
     * service is destroyed.
     */
    final RemoteCallbackList callbacks = new RemoteCallbackList();

    private final MsgServiceApi binder = new MsgServiceStub(this);
    Object lockObject = new Object();

    /**
     * A null message is ignored; otherwise tapping the notification opens GSMainActivity with the
     * message url as its data and the url type as the "url_type" extra.
     */
    final void showNotification(PushMessage message) {
        if (message != null) {
            Context context = getApplicationContext();
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            String ticker = message.ticker;
            long when = System.currentTimeMillis();
            Notification notification = new Notification(R.drawable.logo, ticker, when);

            notification.flags = Notification.FLAG_AUTO_CANCEL;

            String title = message.title;
            String text = message.text;
            Uri uri = Uri.parse(message.url);
            Intent intent = new Intent(this, GSMainActivity.class);
            intent.setData(uri);
            intent.putExtra("url_type", message.urlType);
            // The category comes from the pkg_name string resource.
            intent.addCategory(this.getString(R.string.pkg_name));
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

            notification.defaults = Notification.DEFAULT_SOUND;

            notification.setLatestEventInfo(context, title, text, contentIntent);
            // Notification id is derived from the title
            nm.notify( (""+title).hashCode(), notification);
        }
    }

    private void initialize() {
        this.mManager = (NotificationManager) this.getSystemService(Service.NOTIFICATION_SERVICE);
		connectionHelper = new ConnectionHelper(this);
        ConnectThread connect = new ConnectThread(this);
        connect.start();
        this.registerReceiver(this.receiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }
    private void release() {
		stopForegroundNotification();
        this.unregisterReceiver(this.receiver);
        this.stopPushConnection();

        if (this.callbacks != null) {
            this.callbacks.kill();
        }
    }

    /**
     * start connecting
     */
    final void startPushConnection() {
        // Initialize client and connection
		String imei = AppUtils.getImei(this);
		String pkgName = this.getPackageName();
		Logger.logDebug("qtest", "imei == " + imei + " pkgName == " + pkgName);
		// For example, package "a.b" and device-id hash "h" give the user id "a.b+h@strategy".
		String userId =  pkgName + "+" + DigestUtil.hash(imei) + "@strategy";
		pushClient = new PushConnection(userId, 300, 3);
        Logger.logDebug("qtest", "userId == " + userId);
        try {
            pushClient.connect();

            // Register the push callback
            PushCallback pushCallback = new PushCallback(this);
            // The callback is set only after connect returns, so a connection that throws never
            // gets one.
            pushClient.setCallback(pushCallback);
        } catch (Exception e) {
            // If connect failed, try again when the network next comes back
            Logger.logDebug("qtest", "startPushMessageService Exception :" + e);
            connectionHelper.onNetworkChanged(false);
        }
    }

    private void stopPushConnection() {
        // The null check and the reset to null let this run more than once, and let release run
        // even if no connection was ever made.
        if (pushClient != null) {
            pushClient.disconnect();
            pushClient = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.initialize();
    }

    @Override
    public void onDestroy() {
        this.release();
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundCompat();
        // START_STICKY asks the system to recreate the service after it has been killed for
        // memory.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again after all of them
        // have unbound.
        return true;
    }

    private NotificationManager mManager;

    private void startForegroundCompat() {
        // Only on API 17 and lower; the id Integer.MAX_VALUE is the same one that
        // stopForegroundNotification cancels.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            startForeground(Integer.MAX_VALUE, new Notification(0, null,
                    System.currentTimeMillis()));
        }
    }

    private void stopForegroundNotification() {
        // mManager is still null if initialize has not run, so the cancel is skipped;
        // stopForeground runs in either case.
        if (this.mManager != null) {
            this.mManager.cancel(Integer.MAX_VALUE);
        }
        stopForeground(true);
    }
}
