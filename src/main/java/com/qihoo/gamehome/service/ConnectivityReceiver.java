package com.qihoo.gamehome.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamehome.util.AppUtils;

class ConnectivityReceiver extends BroadcastReceiver {
    final MsgCenterService service;

    ConnectivityReceiver(MsgCenterService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each connectivity broadcast is reduced to available or not; ConnectionHelper decides
        // whether that means reconnecting.
        service.connectionHelper.onNetworkChanged(AppUtils.isNetworkAvailable(context));
    }
}
