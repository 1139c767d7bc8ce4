package com.lornerex.gamestrategy.webview;

import android.view.View;

class CloseFooterClickListener implements View.OnClickListener {
    final BaseWebViewActivity activity;

    CloseFooterClickListener(BaseWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Hides the footer bar until something else makes it visible again.
        activity.footerBar.setVisibility(View.GONE);
    }
}
