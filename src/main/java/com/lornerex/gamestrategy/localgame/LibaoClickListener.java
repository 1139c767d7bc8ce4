package com.lornerex.gamestrategy.localgame;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lornerex.gamestrategy.c.AppUtils;
import com.lornerex.gamestrategy.otheractivity.SGiftActivity;
import com.gl.rsdsc.gamestrategy.R;

/**
 * Opens the gift page. The game's red dot is cleared only when the network is available.
 */
class LibaoClickListener implements View.OnClickListener {

    final GameListAdapter adp;
    final String packageName;
    final GameInfo appInfo;

    LibaoClickListener(GameListAdapter gameListAdapter, String pk, GameInfo ai) {
        adp = gameListAdapter;
        packageName = pk;
        appInfo = ai;
    }

    @Override
    public void onClick(View view) {
        if (!AppUtils.isNetworkAvailable(adp.context)) {
            Toast.makeText(adp.context,
                    adp.context.getString(R.string.network_error_tip),
                    Toast.LENGTH_LONG).show();
        } else {
            // The dot is cleared before the page starts. It is keyed by the package name passed
            // in, not by appInfo.
            if (RedDotManager.hasRedDot(packageName)) {
                RedDotManager.clearRedDot(packageName);
            }

            Intent intent = new Intent(adp.context, SGiftActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("libao_url", appInfo.getLibaoUrl());
            adp.context.startActivity(intent);
        }
    }

}
