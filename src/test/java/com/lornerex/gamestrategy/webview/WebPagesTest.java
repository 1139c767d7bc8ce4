package com.lornerex.gamestrategy.webview;

import static com.lornerex.gamestrategy.TestSupport.app;
import static com.lornerex.gamestrategy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.gl.rsdsc.gamestrategy.R;
import com.lornerex.gamestrategy.GSMainActivity;
import com.lornerex.gamestrategy.SimpleStrategyWebviewActivity;
import com.lornerex.gamestrategy.TestSupport;
import com.lornerex.gamestrategy.otheractivity.SGiftActivity;
import com.lornerex.gamestrategy.storage.PointsStore;
import com.lornerex.gamestrategy.webviewtabs.GiftsPageActivity;
import com.lornerex.gamestrategy.webviewtabs.GuessPageActivity;
import com.lornerex.gamestrategy.webviewtabs.HaosouActivity;
import com.lornerex.gamestrategy.webviewtabs.HomePageActivity;
import com.lornerex.gamestrategy.webviewtabs.StrategyPageActivity;
import com.qihoo.gamehome.util.AppUtils;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    static final String GAME = "com.example.game";

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // Created but not set up; assigned only so code reading GSMainActivity.instance finds an
        // activity.
        GSMainActivity.instance = Robolectric.buildActivity(GSMainActivity.class).get();
    }

    private static WebView web(Activity activity) {
        return (WebView) activity.findViewById(R.id.webview);
    }

    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static BaseWebViewActivity home() {
        return Robolectric.buildActivity(HomePageActivity.class).setup().get();
    }

    @Test
    public void eachTabLoadsItsOwnPageWithDeviceParameters() {
        Class<?>[] tabs = { HomePageActivity.class, GuessPageActivity.class, StrategyPageActivity.class,
                GiftsPageActivity.class, HaosouActivity.class };
        String[] pages = { "home", "guess", "strategy", "gifts", "haosou" };
        for (int i = 0; i < tabs.length; i++) {
            Activity tab = Robolectric.buildActivity(tabs[i].asSubclass(Activity.class)).setup().get();
            String url = shadowOf(web(tab)).getLastLoadedUrl();
            // Each tab's page URL must start with the page name followed by the device parameters.
            assertTrue(url, url.startsWith("http://portal.example/" + pages[i] + ".html?" + AppUtils.getDeviceParams()));
        }
    }

    @Test
    public void withoutNetworkRetryShowsAndLoadsThePageAgain() {
        TestSupport.network(false);
        BaseWebViewActivity page = home();
        assertEquals(View.VISIBLE, shown(page, R.id.RetryBtn));
        assertTrue(ShadowToast.showedToast("网络不可用，请检查网络设置"));
        // Offline, no URL is loaded at all.
        assertEquals(null, shadowOf(page.webView).getLastLoadedUrl());
        TestSupport.network(true);
        page.findViewById(R.id.RetryBtn).performClick();
        assertEquals(View.VISIBLE, shown(page, R.id.loadinglayout));
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().startsWith("http://portal.example/home.html?"));
    }

    @Test
    public void pageErrorShowsRetryAndFinishedPageShowsThePage() {
        BaseWebViewActivity page = home();
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // Error followed by finish: the error wins, so the page stays hidden and Retry shows.
        client.onReceivedError(page.webView, -2, "offline", page.currentUrl);
        client.onPageFinished(page.webView, page.currentUrl);
        assertEquals(View.VISIBLE, shown(page, R.id.RetryBtn));
        assertEquals(View.GONE, page.webView.getVisibility());
        page.findViewById(R.id.RetryBtn).performClick();
        // After Retry, a finish with no error shows the page and hides the loading view.
        client.onPageFinished(page.webView, page.currentUrl);
        assertEquals(View.VISIBLE, page.webView.getVisibility());
        assertEquals(View.GONE, shown(page, R.id.loadingparent));
    }

    @Test
    public void backGoesBackInHistoryAndOnFirstPageLeavesOnASecondPressWithinTwoSeconds() {
        BaseWebViewActivity page = home();
        shadowOf(page.webView).setCanGoBack(true);
        // The back key and the back arrow both go back in history, giving 2 invocations.
        TestSupport.pressBack(page.webView);
        page.backView.performClick();
        assertEquals(2, shadowOf(page.webView).getGoBackInvocations());
        shadowOf(page.webView).setCanGoBack(false);
        page.onBackPressed();
        assertTrue(ShadowToast.showedToast("再按一次退出程序"));
        // Three seconds pass, so the next press counts as a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        page.onBackPressed();
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageBridgeChoosesTheGameAndTheButtonsFollow() throws Exception {
        BaseWebViewActivity page = home();
        page.downloadButton.performClick();
        assertTrue(ShadowToast.showedToast("当前页面没有可下载的游戏"));
        page.hideDownloadButtons(true);
        page.hideDownloadButtons(false);
        MyJavaScriptInterface bridge = (MyJavaScriptInterface) shadowOf(page.webView).getJavascriptInterface("AndroidWebview");
        // Sets the current package through the page bridge; while it is not installed, the
        // download button shows.
        bridge.setCurPackageName(GAME);
        waitFor(() -> page.downloadButton.getVisibility() == View.VISIBLE);
        // Tasks are dropped, so only the notification is checked, not a file.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        page.downloadButton.performClick();
        // The notification id is this download URL's hashCode.
        String download = "https://api.np.mobilem.360.cn/redirect/down?pname=" + GAME + "&from=gonglue&subfrom=com_gl_rsdsc_gamestrategy";
        assertNotNull(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(download.hashCode()));
        assertEquals(View.INVISIBLE, page.startButton.getVisibility());
        TestSupport.install(GAME);
        // Called again after install, so the buttons switch to start.
        bridge.setCurPackageName(GAME);
        waitFor(() -> page.startButton.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, page.downloadButton.getVisibility());
        page.startButton.performClick();
        assertEquals(GAME, shadowOf(page).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void footerShowsTheGameFromTheServerAndCloses() throws Exception {
        BaseWebViewActivity page = home();
        com.lornerex.gamestrategy.c.AppUtils.setCurPackageName(page, GAME);
        shadowOf(page.webView).setCanGoBack(true);
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, page.currentUrl);
        waitFor(() -> page.footerBar.getVisibility() == View.VISIBLE);
        // The name and size come from the server's data for GAME once the page has finished.
        assertEquals("示例游戏", ((TextView) page.findViewById(R.id.gameNameTv)).getText().toString());
        assertEquals("50M", ((TextView) page.findViewById(R.id.game_size)).getText().toString());
        assertNotNull(((ImageView) page.findViewById(R.id.gameLogo)).getDrawable());
        page.findViewById(R.id.close_footer).performClick();
        assertEquals(View.GONE, page.footerBar.getVisibility());
    }

    @Test
    public void downloadLinksStartDownloadsAndAwardPoints() throws Exception {
        BaseWebViewActivity page = home();
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // Other links load normally; only download links are intercepted.
        assertFalse(client.shouldOverrideUrlLoading(page.webView, "http://portal.example/other.html"));
        String link = "http://api.np.mobilem.360.cn/redirect/down?pname=" + GAME;
        assertTrue(client.shouldOverrideUrlLoading(page.webView, link));
        assertTrue(ShadowToast.showedToast("开始下载，积分+1"));
        waitFor(() -> new File(GSMainActivity.storageDir + link.hashCode() + ".apk").exists());
        String file = "http://portal.example/apk/" + GAME + ".apk";
        shadowOf(page.webView).getDownloadListener().onDownloadStart(file, "", "", "", 0);
        waitFor(() -> new File(GSMainActivity.storageDir + file.hashCode() + ".apk").exists());
        // One point per started download: the link and the listener give 2, stored as text under
        // the device-hash key.
        assertEquals("2", new PointsStore(app()).getValue(AppUtils.getDeviceHash(app()) + "-points"));
    }

    @Test
    public void checkUpdateAsksForANewerVersionOrSaysUpToDate() throws Exception {
        BaseWebViewActivity page = home();
        shadowOf(page).clickMenuItem(R.id.check_update);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The served update data offers version 1.1, which is newer than the app's version code.
        assertEquals("发现新版本1.1，是否更新？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String apk = "http://portal.example/apk/com.gl.rsdsc.gamestrategy.apk";
        waitFor(() -> new File(GSMainActivity.storageDir + apk.hashCode() + ".apk").exists());

        // A version code of 1 equals the app's own, so a toast appears instead of a dialog.
        TestSupport.serve("update.json", "{\"version_code\":\"1\",\"version_name\":\"1.0\",\"download_urls\":\"" + apk + "\"}");
        shadowOf(page).clickMenuItem(R.id.check_update);
        waitFor(() -> ShadowToast.showedToast("已是最新版本"));
        shadowOf(page).clickMenuItem(R.id.exit);
        assertTrue(page.isFinishing());
    }

    @Test
    public void strategyAndGiftPagesLoadTheirLinks() {
        Intent params = new Intent().putExtra("params",
                "{\"screen_orientation\":true,\"params\":\"{\\\"url\\\":\\\"http://portal.example/s.html\\\"}\"}");
        SimpleStrategyWebviewActivity simple = Robolectric.buildActivity(SimpleStrategyWebviewActivity.class, params).setup().get();
        assertTrue(shadowOf(web(simple)).getLastLoadedUrl().startsWith("http://portal.example/s.html?ihash="));
        WebViewClient client = shadowOf(web(simple)).getWebViewClient();
        // An error with an empty URL still shows Retry.
        client.onReceivedError(web(simple), -2, "offline", "");
        assertEquals(View.VISIBLE, shown(simple, R.id.RetryBtn));
        client.onPageFinished(web(simple), "");
        assertEquals(View.VISIBLE, web(simple).getVisibility());
        shadowOf(web(simple)).setCanGoBack(true);
        simple.findViewById(R.id.backimg).performClick();
        TestSupport.pressBack(web(simple));
        assertEquals(2, shadowOf(web(simple)).getGoBackInvocations());

        // Each of the three extras loads its link with a query appended.
        for (String extra : new String[] { "bbs_url", "libao_url", "libao_gl_url" }) {
            Intent link = new Intent().putExtra(extra, "http://portal.example/" + extra + ".html");
            SGiftActivity gift = Robolectric.buildActivity(SGiftActivity.class, link).setup().get();
            assertTrue(shadowOf(web(gift)).getLastLoadedUrl().startsWith("http://portal.example/" + extra + ".html?"));
        }
    }

    @Test
    public void fileChooserHandsThePickedImageBackAndVideoLeavesFullScreenOnKey() {
        BaseWebViewActivity page = home();
        FullscreenableChromeClient chrome = (FullscreenableChromeClient) shadowOf(page.webView).getWebChromeClient();
        Uri[] picked = new Uri[1];
        // The cast selects the single-Uri callback; the chooser intent it starts asks for images.
        chrome.openFileChooser((ValueCallback<Uri>) uri -> picked[0] = uri, "", "");
        Intent chooser = shadowOf(page).peekNextStartedActivityForResult().intent;
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri image = Uri.parse("content://images/1");
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, picked[0]);

        View video = new View(page);
        boolean[] hidden = new boolean[1];
        chrome.onShowCustomView(video, (WebChromeClient.CustomViewCallback) () -> hidden[0] = true);
        assertTrue(video.getParent() instanceof FullscreenContainer);
        // Back key-up while a custom view is shown removes the container and calls
        // onCustomViewHidden.
        page.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(null, ((View) video.getParent()).getParent());
        assertTrue(hidden[0]);
    }
}
