package com.lornerex.gamestrategy.c;

import android.app.Activity;
import android.view.View;

import com.gl.rsdsc.gamestrategy.R;
import com.lornerex.gamestrategy.b.DownloadManager;
import com.lornerex.gamestrategy.localgame.GameInfo;
import com.lornerex.gamestrategy.localgame.GameLoadListener;
import com.lornerex.gamestrategy.localgame.LocalGameManager;
import com.lornerex.gamestrategy.localgame.RedDotManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 从服务器读取游戏列表，只保留已安装的，交给LocalGameManager. */
public class GameDataLoader {
	private Activity activity;
	private View loadingView;
	private View errorView;
	private View refreshButton;
	private GameLoadListener loadListener;

	/**
	 * Must run before the other methods; it looks up the views and initializes both managers.
	 */
	public void init(Activity activity) {
		this.activity = activity;
		loadingView = activity.findViewById(R.id.loading);
		errorView = activity.findViewById(R.id.error_view);
		refreshButton = activity.findViewById(R.id.refresh_btn);
		// Both managers keep the application context, not this activity.
		LocalGameManager.getInstance().init(activity);
		RedDotManager.getInstance().init(activity);
	}

	public void setRefreshListener(View.OnClickListener listener) {
		refreshButton.setOnClickListener(listener);
	}

	public void setLoadListener(GameLoadListener listener) {
		loadListener = listener;
	}

	public void loadGames() {
		load(false);
	}

	public void loadUpdates() {
		load(true);
	}

	public void showNetworkError() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}

	/**
	 * Views are changed only on the UI thread; the fetch runs on a new thread.
	 */
	private void load(final boolean updates) {
		errorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				final ArrayList<GameInfo> games = fetchGames();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingView.setVisibility(View.GONE);
						// null means a network or JSON failure; an empty list, with no games
						// installed, still replaces the current one.
						if (games == null) {
							showNetworkError();
						} else {
							LocalGameManager.getInstance().setGames(games);
							// Only the update path clears the red dot update flag.
							if (updates) {
								RedDotManager.getInstance().resetUpdate();
							}
						}
						// The listener is called after both success and failure.
						if (loadListener != null) {
							loadListener.onLoadFinished();
						}
					}
				});
			}
		}.start();
	}

	private ArrayList<GameInfo> fetchGames() {
		String json = DownloadManager.downloadString(activity, activity.getString(R.string.games_url));
		if (json == null) {
			return null;
		}
		ArrayList<GameInfo> games = new ArrayList<GameInfo>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject game = array.getJSONObject(i);
				String pkg = game.optString("pname");
				// Entries for packages not installed on this device are skipped.
				if (com.qihoo.gamehome.util.AppUtils.isPackageInstalled(activity, pkg)) {
					games.add(new GameInfo(game.optString("name"), pkg, game.optString("bbs_url"),
							game.optString("libao_url"), game.optString("gl_url")));
				}
			}
		} catch (JSONException e) {
			// One malformed entry discards the whole list, not just that entry.
			return null;
		}
		return games;
	}
}
