package com.lornerex.gamestrategy.localgame;

/** 游戏列表加载结束. */
public class GameLoadListener {

    final MyGameActivity activity;

    GameLoadListener(MyGameActivity activity) {
        this.activity = activity;
    }

    public void onLoadFinished() {
        // Called on the UI thread by GameDataLoader, after failed loads as well.
        activity.adapter.setGames(LocalGameManager.getInstance().getGames());
    }
}
