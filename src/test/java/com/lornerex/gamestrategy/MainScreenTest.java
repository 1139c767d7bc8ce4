package com.lornerex.gamestrategy;

import static com.lornerex.gamestrategy.TestSupport.app;
import static com.lornerex.gamestrategy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.gl.rsdsc.gamestrategy.R;
import com.lornerex.gamestrategy.localgame.MyGameActivity;
import com.lornerex.gamestrategy.otheractivity.SGiftActivity;
import com.lornerex.gamestrategy.webviewtabs.HomePageActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.Start;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    /**
     * Collects shortcut-install broadcasts in send order, so list indices follow request order.
     */
    private List<Intent> shortcuts() {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void startShowsFiveTabsAndLoadsTheFirstPage() throws Exception {
        GSMainActivity main = Robolectric.buildActivity(GSMainActivity.class).setup().get();
        // The tab specs are read by reflection from the shadow's field.
        List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(main.tabHost), "tabSpecs");
        String[] names = { "首页", "猜你喜欢", "攻略", "礼包", "好搜" };
        assertEquals(names.length, specs.size());
        for (int i = 0; i < names.length; i++) {
            View tab = shadowOf(specs.get(i)).getIndicatorAsView();
            assertEquals(names[i], ((TextView) tab.findViewById(R.id.tab_text)).getText().toString());
            assertNotNull(((ImageView) tab.findViewById(R.id.tab_icon)).getDrawable());
        }
        Activity home = Start.currentTab(main);
        assertTrue(home instanceof HomePageActivity);
        String url = shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl();
        // ihash must be 32 lower-case hex digits; the rest of the query is fixed.
        assertTrue(url, url.matches("http://portal.example/home.html\\?ihash=[0-9a-f]{32}"
                + "&versioncode=1&pkgname=com.gl.rsdsc.gamestrategy"));
    }

    @Test
    public void memoryCleanEndsInAToast() throws Exception {
        Robolectric.buildActivity(GSMainActivity.class).setup();
        // Polled with waitFor rather than checked once, since the toast need not appear during
        // setup.
        waitFor(() -> ShadowToast.showedToast("已为您释放1M内存"));
    }

    @Test
    public void shortcutsAreAskedForAtStartAndForMyGamesAfterFiveSeconds() {
        Robolectric.buildActivity(GSMainActivity.class).setup();
        // Only the app's own shortcut is requested at start.
        assertEquals(1, shortcuts().size());
        assertEquals("游戏攻略", shortcuts().get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The My Games shortcut is delayed; five seconds of looper time is enough for it to be
        // requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, shortcuts().size());
        Intent myGames = shortcuts().get(1);
        assertEquals("我的游戏", myGames.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent opens = myGames.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MyGameActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void linkIntentOpensGiftPageOrDownloads() throws Exception {
        String page = "http://portal.example/gift.html";
        ActivityController<GSMainActivity> controller = Robolectric.buildActivity(GSMainActivity.class,
                new Intent().setData(Uri.parse(page)).putExtra("url_type", 1)).setup();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SGiftActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(page, next.getStringExtra("bbs_url"));

        String apk = "http://portal.example/redirect/down?pname=com.example.game";
        // On the running activity, url_type 3 arrives through newIntent and downloads to a file
        // named by the URL's hashCode.
        controller.newIntent(new Intent().setData(Uri.parse(apk)).putExtra("url_type", 3));
        File saved = new File(GSMainActivity.storageDir + apk.hashCode() + ".apk");
        waitFor(() -> saved.exists());
    }

    @Test
    public void broadcastsSelectSecondTabAndShowRedDotsOnFifth() throws Exception {
        // The installed game gives the red-dot count of 1 checked below.
        TestSupport.install("com.example.game");
        GSMainActivity main = Robolectric.buildActivity(GSMainActivity.class).setup().get();
        app().sendBroadcast(new Intent("CHANGE_TO_SECOND_TAB"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, main.tabHost.getCurrentTab());
        TextView count = (TextView) main.messageNumView;
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("1", count.getText().toString());
        // Selecting the fifth tab (index 4) hides the count.
        main.tabHost.setCurrentTab(4);
        assertEquals(View.GONE, count.getVisibility());
    }
}
