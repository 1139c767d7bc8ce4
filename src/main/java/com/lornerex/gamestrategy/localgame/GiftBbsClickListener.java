package com.lornerex.gamestrategy.localgame;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lornerex.gamestrategy.c.AppUtils;
import com.lornerex.gamestrategy.otheractivity.SGiftActivity;
import com.gl.rsdsc.gamestrategy.R;

/**
 * Opens the game's forum page in SGiftActivity, or shows a toast when there is no network.
 */
class GiftBbsClickListener implements View.OnClickListener {

    final GameListAdapter adp;
    final GameInfo appInfo;

    GiftBbsClickListener(GameListAdapter gameListAdapter, GameInfo ai) {
        adp = gameListAdapter;
        appInfo = ai;
    }

    @Override
    public void onClick(View view) {
        // The adapter's context is used, which may not be an Activity. That is why NEW_TASK is
        // added below.
        if (!AppUtils.isNetworkAvailable(adp.context)) {
            Toast.makeText(adp.context,
                    adp.context.getString(R.string.network_error_tip),
                    Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(adp.context, SGiftActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("bbs_url", appInfo.getBbsUrl());
            adp.context.startActivity(intent);
        }
    }

}
