package com.lornerex.gamestrategy.localgame;

import android.view.View;

/** 启动游戏. */
class QdClickListener implements View.OnClickListener {

    final GameListAdapter adapter;
    final GameInfo game;

    QdClickListener(GameListAdapter gameListAdapter, GameInfo game) {
        adapter = gameListAdapter;
        this.game = game;
    }

    @Override
    public void onClick(View view) {
        // Launches by package name using the adapter's context.
        GameListAdapter.launchApp(adapter.context, game.getPackageName());
    }
}
