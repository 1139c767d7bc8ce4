/*
 * Shows the installed games in a ListView and keeps the list in sync. onCreate builds the adapter,
 * connects the GameDataLoader to a refresh listener and a load listener, registers a receiver for
 * game-info and red-dot broadcasts, then calls refreshList once. refreshList takes the cached
 * games from LocalGameManager and sends a non-empty list straight to the adapter. An empty list
 * starts a load instead: through loadUpdates when RedDotManager reports an update and the network
 * is up, or through loadGames when there is no update. The receiver is unregistered in onDestroy.
 */
package com.lornerex.gamestrategy.localgame;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lornerex.gamestrategy.c.GameDataLoader;
import com.gl.rsdsc.gamestrategy.R;
import com.qihoo.gamehome.util.AppUtils;

import java.util.ArrayList;

/**
 * 应用管理主页面，用来显示当前手机中的游戏列表
 *
 */
public class MyGameActivity extends Activity {
    
    /**
     * Tag string for logging; nothing logs with it yet.
     */
    private final String logTag = "MyGameActivity";
    
    private TextView titleView; 
    private ListView gameListView;

    GameListAdapter adapter;
    
    GameDataLoader gameDataLoader = new GameDataLoader();

    private final String gameInfoUpdateAction = "LOCAL_GAME_INFO_UPDATE";
    private final String redDotUpdateAction = "RED_DOT_NUMBER_UPDATE";
    
    /**
     * Built with this activity so broadcasts can reach it. It is registered in onCreate and must
     * be unregistered in onDestroy so the activity is not leaked.
     */
    private BroadcastReceiver updateReceiver = new GameInfoReceiver(this); 

    private void refreshList() {
        // Before initViews has run there is no adapter to fill, so nothing happens.
        if (null == adapter)
            return;

        ArrayList<GameInfo> games = LocalGameManager.getInstance().getGames();

        if (RedDotManager.getInstance().hasUpdate()) {
            // 列表为空时根据网络状态决定是否加载
            if (games == null || games.size() == 0) {
                // With an update pending, no games and no network, nothing loads; the loader is
                // told to show its network error instead.
                if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
                    Toast.makeText(this, R.string.network_error_tip, Toast.LENGTH_SHORT).show();
                    gameDataLoader.showNetworkError();
                } else {
                	 gameDataLoader.loadUpdates();
                }
            } else {
                adapter.setGames(games);
                adapter.notifyDataSetChanged();
            }
        } else {
            if (null == games || games.size() == 0) {
               // With no update pending and no games, this loads without checking the network
               // first.
               gameDataLoader.loadGames();
            } else {
                adapter.setGames(games);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initViews() {
        titleView = (TextView)findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.tab_name_mygames));

        adapter = new GameListAdapter(this, null);

        gameListView = (ListView) findViewById(R.id.mygame);
        gameListView.setAdapter(adapter);

        // The loader is initialised with the activity before its listeners are set.
        gameDataLoader.init(this);
        gameDataLoader.setRefreshListener(new RefreshClickListener(this));
        gameDataLoader.setLoadListener(new GameLoadListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_mygame);

        initViews();

        // listen for game info and red dot updates
        IntentFilter filter = new IntentFilter();
        filter.addAction(gameInfoUpdateAction);
        filter.addAction(redDotUpdateAction);
        registerReceiver(updateReceiver, filter);
        
        // Runs after initViews, so the adapter exists and this first call either fills the list or
        // starts a load.
        refreshList();
    }
    
    @Override
    protected void onDestroy() {
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }
    
}
