package com.qihoo.gamehome.service;

import android.content.Context;
import android.content.Intent;

/** 启动消息推送服务. */
public class GameDaemon {
    private final Context context;

    public GameDaemon(Context context) {
        this.context = context;
    }

    public void start() {
        // Calling startService on a service that is already running only delivers another start
        // request; no second instance is made.
        context.startService(new Intent(context, MsgCenterService.class));
    }
}
