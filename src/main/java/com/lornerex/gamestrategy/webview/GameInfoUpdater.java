/*
 * Carries a game name and logo from a GameInfoLoader and writes them, with the activity's
 * gameSize, into the footer views. It also shows the footer bar when the WebView has history and
 * the start button is not shown. It touches views, so it has to run on the main thread.
 */
package com.lornerex.gamestrategy.webview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gl.rsdsc.gamestrategy.R;

class GameInfoUpdater implements Runnable {
    final GameInfoLoader owner;
    final String gameName;
    final Drawable gameLogo;

    GameInfoUpdater(GameInfoLoader owner, String gameName, Drawable gameLogo) {
        this.owner = owner;
        this.gameName = gameName;
        this.gameLogo = gameLogo;
    }

    @Override
    public void run() {
        if(owner.activity.webView.canGoBack() && !owner.activity.startShown) {
            owner.activity.footerBar.setVisibility(View.VISIBLE);
        }
        
        TextView gameNameTv = (TextView) owner.activity.findViewById(R.id.gameNameTv);
        gameNameTv.setText(gameName);

        TextView gameSize = (TextView) owner.activity.findViewById(R.id.game_size);
        // Shifting by 20 gives whole megabytes, so 52428800 bytes shows "50M" and anything under
        // 1048576 shows "0M".
        gameSize.setText((owner.activity.gameSize >> 20) + "M");

        ImageView logoIv = (ImageView) owner.activity.findViewById(R.id.gameLogo);
        logoIv.setImageDrawable(gameLogo);
    }
}
