/*
 * Refresh action handed to GameDataLoader. Offline it shows the network error toast; otherwise it
 * clears RedDotManager's update flag and reloads the games through the activity's loader.
 */
package com.lornerex.gamestrategy.localgame;

import android.view.View;
import android.widget.Toast;

import com.gl.rsdsc.gamestrategy.R;
import com.qihoo.gamehome.util.AppUtils;

class RefreshClickListener implements View.OnClickListener {

    final MyGameActivity activity;
    
    RefreshClickListener(MyGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!AppUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, R.string.network_error_tip, Toast.LENGTH_SHORT).show();
        } else {
            // Resetting first means the next refreshList takes the no-update branch.
            RedDotManager.getInstance().resetUpdate();
            activity.gameDataLoader.loadGames();
        }
    }

}
