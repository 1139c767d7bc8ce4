package com.lornerex.gamestrategy.localgame;

import android.view.View;

/** 打开攻略页面. */
class GlClickListener implements View.OnClickListener {

    final GameListAdapter adp;
    final GameInfo appInfo;

    GlClickListener(GameListAdapter gameListAdapter, GameInfo ai) {
        adp = gameListAdapter;
        appInfo = ai;
    }

    @Override
    public void onClick(View view) {
        adp.openGiftPage(appInfo);
    }
}
