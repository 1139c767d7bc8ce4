package com.lornerex.gamestrategy.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StatusReceiver extends BroadcastReceiver {
    final BaseWebViewActivity activity;

    StatusReceiver(BaseWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Matches on the command extra, not the action; other commands are ignored.
        if ("updateDownloadBtn".equals(intent.getStringExtra("command"))) {
            activity.setupDownloadButtons();
        }
    }
}
