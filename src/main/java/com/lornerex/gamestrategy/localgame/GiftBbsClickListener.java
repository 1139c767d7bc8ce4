/*
 * Handles taps on a game row's bbs icon. Offline it shows the network error toast; otherwise it
 * opens SGiftActivity with the game's bbs URL under the bbs_url key. The adapter supplies the
 * context, and the game is fixed when getView binds the row.
 */
package com.lornerex.gamestrategy.localgame;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lornerex.gamestrategy.c.AppUtils;
import com.lornerex.gamestrategy.otheractivity.SGiftActivity;
import com.gl.rsdsc.gamestrategy.R;

class GiftBbsClickListener implements View.OnClickListener {

    final GameListAdapter adapter;
    final GameInfo game;

    GiftBbsClickListener(GameListAdapter gameListAdapter, GameInfo game) {
        adapter = gameListAdapter;
        this.game = game;
    }

    @Override
    public void onClick(View view) {
        if (!AppUtils.isNetworkAvailable(adapter.context)) {
            Toast.makeText(adapter.context,
                    adapter.context.getString(R.string.network_error_tip),
                    Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(adapter.context, SGiftActivity.class);
            // NEW_TASK lets the start work from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("bbs_url", game.getBbsUrl());
            adapter.context.startActivity(intent);
        }
    }

}
