/*
 * Handles taps on the libao icon of a game row. Offline it only shows the network error toast.
 * Online it clears the red dot for the package it was built with, then starts SGiftActivity with
 * the game's libao URL under the libao_url key. getView passes in the row's own package name and
 * game, so the dot and the URL belong to the same row.
 */
package com.lornerex.gamestrategy.localgame;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lornerex.gamestrategy.c.AppUtils;
import com.lornerex.gamestrategy.otheractivity.SGiftActivity;
import com.gl.rsdsc.gamestrategy.R;

class LibaoClickListener implements View.OnClickListener {

    final GameListAdapter adapter;
    final String packageName;
    final GameInfo game;

    LibaoClickListener(GameListAdapter gameListAdapter, String packageName, GameInfo game) {
        adapter = gameListAdapter;
        this.packageName = packageName;
        this.game = game;
    }

    @Override
    public void onClick(View view) {
        // Offline, nothing is cleared, so the dot stays until a tap succeeds with a network.
        if (!AppUtils.isNetworkAvailable(adapter.context)) {
            Toast.makeText(adapter.context,
                    adapter.context.getString(R.string.network_error_tip),
                    Toast.LENGTH_LONG).show();
        } else {
            // The dot is cleared before the page starts. It is keyed by the package name passed
            // in, not the game's own.
            if (RedDotManager.hasRedDot(packageName)) {
                RedDotManager.clearRedDot(packageName);
            }

            Intent intent = new Intent(adapter.context, SGiftActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("libao_url", game.getLibaoUrl());
            adapter.context.startActivity(intent);
        }
    }

}
