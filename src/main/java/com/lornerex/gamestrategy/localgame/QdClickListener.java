package com.lornerex.gamestrategy.localgame;

import android.view.View;

/** 启动游戏. */
class QdClickListener implements View.OnClickListener {

    final GameListAdapter adp;
    final GameInfo appInfo;

    QdClickListener(GameListAdapter gameListAdapter, GameInfo ai) {
        adp = gameListAdapter;
        appInfo = ai;
    }

    @Override
    public void onClick(View view) {
        GameListAdapter.launchApp(adp.context, appInfo.getPackageName());
    }
}
