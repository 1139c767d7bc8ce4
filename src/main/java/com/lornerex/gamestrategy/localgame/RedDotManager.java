package com.lornerex.gamestrategy.localgame;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.gl.rsdsc.gamestrategy.R;
import com.lornerex.gamestrategy.b.DownloadManager;
import com.lornerex.gamestrategy.c.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包小红点。主界面存在期间定时读取红点数据，时间戳变化时标记列出的已安装游戏，
 * 并发送"RED_DOT_NUMBER_UPDATE"(红点个数).
 */
public class RedDotManager {
    public static final String NUMBER_EXTRA = "number";
    /**
     * Ten minutes: 10 * 60 * 1000 = 600000 ms.
     */
    private static final long POLL_INTERVAL = 10 * 60 * 1000L;
    private static RedDotManager instance;
    private Context context;
    private Thread poller;
    /**
     * Set by check when new dots arrive, cleared by resetUpdate after an update load.
     */
    private boolean update = false;

    public static synchronized RedDotManager getInstance() {
        if (instance == null) {
            instance = new RedDotManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences dots() {
        return context.getSharedPreferences("red_dot", Context.MODE_PRIVATE);
    }

    /**
     * One boolean per package; a present key means the dot is shown.
     */
    public static boolean hasRedDot(String packageName) {
        return getInstance().dots().getBoolean(packageName, false);
    }

    public static void clearRedDot(String packageName) {
        RedDotManager manager = getInstance();
        // The key is removed rather than set false, because the count comes from the number of
        // keys.
        manager.dots().edit().remove(packageName).commit();
        manager.sendNumber();
    }

    public boolean hasUpdate() {
        return update;
    }

    public void resetUpdate() {
        update = false;
    }

    /**
     * Stops any previous poller first, so at most one polling thread runs.
     */
    public synchronized void start() {
        stop();
        poller = new Thread() {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    // Checks immediately, then once per POLL_INTERVAL until interrupted.
                    check();
                    try {
                        sleep(POLL_INTERVAL);
                    } catch (InterruptedException e) {
                        // An interrupt during sleep ends the thread.
                        return;
                    }
                }
            }
        };
        poller.start();
    }

    public synchronized void stop() {
        if (poller != null) {
            poller.interrupt();
            poller = null;
        }
    }

    void check() {
        String json = DownloadManager.downloadString(context, context.getString(R.string.reddot_url));
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject data = new JSONObject(json);
            String timestamp = data.optString("timestamp");
            // An unchanged timestamp means the package list is processed only once per timestamp.
            if (timestamp.equals(AppUtils.getTimestamp(context))) {
                return;
            }
            // Saved before the list is read, so a JSON error later still uses up this timestamp.
            AppUtils.saveTimestamp(context, timestamp);
            JSONArray pkgs = data.optJSONArray("pkgs");
            SharedPreferences.Editor editor = dots().edit();
            // A missing pkgs array marks nothing but still counts as an update.
            for (int i = 0; pkgs != null && i < pkgs.length(); i++) {
                String pkg = pkgs.getString(i);
                if (com.qihoo.gamehome.util.AppUtils.isPackageInstalled(context, pkg)) {
                    // Only installed packages get a dot; existing dots are kept, never cleared
                    // here.
                    editor.putBoolean(pkg, true);
                }
            }
            editor.commit();
            update = true;
            sendNumber();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendNumber() {
        Intent intent = new Intent("RED_DOT_NUMBER_UPDATE");
        // The count is every key in the file; three marked packages send 3.
        intent.putExtra(NUMBER_EXTRA, dots().getAll().size());
        context.sendBroadcast(intent);
    }
}
