package com.lornerex.gamestrategy.localgame;

/** 点击游戏图标也打开攻略页面. */
class GameIconClickListener extends GlClickListener {

    /**
     * Same action as GlClickListener, attached to the game icon instead.
     */
    GameIconClickListener(GameListAdapter gameListAdapter, GameInfo game) {
        super(gameListAdapter, game);
    }
}
