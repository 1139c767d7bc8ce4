package com.lornerex.gamestrategy.localgame;

import android.view.View;

/** 打开攻略页面. */
class GlClickListener implements View.OnClickListener {

    final GameListAdapter adapter;
    final GameInfo game;

    GlClickListener(GameListAdapter gameListAdapter, GameInfo game) {
        adapter = gameListAdapter;
        this.game = game;
    }

    @Override
    public void onClick(View view) {
        // Goes through the adapter's openGiftPage with this row's game.
        adapter.openGiftPage(game);
    }
}
