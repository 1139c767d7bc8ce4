/*
 * Starts the download of the current target game on click. A toast is shown when no package name
 * is configured. Otherwise it builds a redirect URL carrying the package name and this app's
 * package tag, and calls startDownload with a fixed download directory.
 */
package com.lornerex.gamestrategy.webview;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lornerex.gamestrategy.c.AppUtils;
import com.gl.rsdsc.gamestrategy.R;

class DownloadClickListener implements View.OnClickListener {
    final BaseWebViewActivity activity;

    DownloadClickListener(BaseWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String pkgName = AppUtils.getCurPackageName(activity);

        if (TextUtils.isEmpty(pkgName)) {
            Toast.makeText(activity, R.string.no_game_tip, Toast.LENGTH_SHORT).show();
        } else {
            // getPackageTag depends on GSMainActivity.instance being set.
            String targetUrl = "https://api.np.mobilem.360.cn/redirect/down?pname=" + pkgName + "&from=gonglue&subfrom=" + BaseWebViewActivity.getPackageTag();
            activity.startDownload(activity, targetUrl, "/sdcard/gl/");
        }
    }

}
