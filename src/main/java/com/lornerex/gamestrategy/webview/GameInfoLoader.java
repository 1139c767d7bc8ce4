package com.lornerex.gamestrategy.webview;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.gl.rsdsc.gamestrategy.R;
import com.lornerex.gamestrategy.b.DownloadManager;
import com.lornerex.gamestrategy.c.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 取当前游戏的名称、图标和大小，显示在底栏. */
class GameInfoLoader extends Thread {
    final BaseWebViewActivity activity;

    GameInfoLoader(BaseWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // With no current game reported by the page, the footer is left unchanged.
        String pkgName = AppUtils.getCurPackageName(activity);
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        String json = DownloadManager.downloadString(activity,
                activity.getString(R.string.game_info_url, pkgName));
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject info = new JSONObject(json);
            // Written from this background thread; a missing size reads as 0.
            activity.gameSize = info.optLong("size");
            activity.started = true;
            // The logo is loaded here, off the UI thread, before the update is posted.
            Drawable logo = activity.loadDrawable(info.optString("logo"));
            // Views are changed only on the UI thread.
            activity.runOnUiThread(new GameInfoUpdater(this, info.optString("name"), logo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
