package com.lornerex.gamestrategy.localgame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 游戏列表或红点变化时刷新列表. */
class GameInfoReceiver extends BroadcastReceiver {

    final MyGameActivity activity;

    GameInfoReceiver(MyGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent content is ignored; the whole list is reread from LocalGameManager.
        activity.adapter.setGames(LocalGameManager.getInstance().getGames());
    }
}
