package com.lornerex.gamestrategy.webviewtabs;

import com.gl.rsdsc.gamestrategy.R;
import com.lornerex.gamestrategy.webview.BaseWebViewActivity;

public class StrategyPageActivity extends BaseWebViewActivity {

    @Override
    protected String getHtmlPath() {
        // Start page for this tab, also used by the right icon to return home.
        return getString(R.string.html_strategy);
    }
}
