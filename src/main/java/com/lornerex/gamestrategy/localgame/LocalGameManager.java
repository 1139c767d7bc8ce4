package com.lornerex.gamestrategy.localgame;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/** 用户已安装的游戏，列表变化时发送"LOCAL_GAME_INFO_UPDATE". */
public class LocalGameManager {
    private static LocalGameManager instance;
    private Context context;
    private ArrayList<GameInfo> games = new ArrayList<GameInfo>();

    /**
     * Lazy singleton; init must run first, since setGames broadcasts through the stored context.
     */
    public static synchronized LocalGameManager getInstance() {
        if (instance == null) {
            instance = new LocalGameManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public ArrayList<GameInfo> getGames() {
        return games;
    }

    public void setGames(ArrayList<GameInfo> games) {
        // The list is stored as given; getGames hands out this same object.
        this.games = games;
        context.sendBroadcast(new Intent("LOCAL_GAME_INFO_UPDATE"));
    }
}
