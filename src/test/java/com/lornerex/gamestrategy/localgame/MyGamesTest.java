package com.lornerex.gamestrategy.localgame;

import static com.lornerex.gamestrategy.TestSupport.app;
import static com.lornerex.gamestrategy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gl.rsdsc.gamestrategy.R;
import com.lornerex.gamestrategy.TestSupport;
import com.lornerex.gamestrategy.otheractivity.SGiftActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyGamesTest {
    static final String LONG = "com.example.longname";
    static final String GAME = "com.example.game";

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // The first game has a 16-character name and only a strategy link; the third is never
        // installed and must be left out of the list.
        TestSupport.serve("games.json", "[{\"pname\":\"" + LONG + "\",\"name\":\"一二三四五六七八九十一二三四五六\",\"gl_url\":\"http://portal.example/gl1.html\"},"
                + "{\"pname\":\"" + GAME + "\",\"name\":\"示例游戏\",\"bbs_url\":\"http://portal.example/bbs.html\","
                + "\"libao_url\":\"http://portal.example/libao.html\",\"gl_url\":\"http://portal.example/gl.html\"},"
                + "{\"pname\":\"com.example.absent\",\"name\":\"未安装\",\"gl_url\":\"http://portal.example/x.html\"}]");
        // The red-dot data also lists the uninstalled package, which must not get a dot.
        TestSupport.serve("reddot.json", "{\"timestamp\":\"7\",\"pkgs\":[\"" + LONG + "\",\"" + GAME + "\",\"com.example.absent\"]}");
        TestSupport.install(LONG);
        TestSupport.install(GAME);
    }

    private static MyGameActivity open() throws Exception {
        MyGameActivity activity = Robolectric.buildActivity(MyGameActivity.class).setup().get();
        // Only the two installed games of the three served are listed.
        waitFor(() -> activity.adapter.getCount() == 2);
        return activity;
    }

    private static View row(MyGameActivity activity, int position) {
        return activity.adapter.getView(position, null, (ListView) activity.findViewById(R.id.mygame));
    }

    @Test
    public void listShowsInstalledGamesWithShortNamesAndTheirButtons() throws Exception {
        MyGameActivity activity = open();
        View first = row(activity, 0);
        // 16 characters are cut to the first 14 plus "...".
        assertEquals("一二三四五六七八九十一二三四...", ((TextView) first.findViewById(R.id.gamename)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.bbsicon).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.libaoicon).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.glicon).getVisibility());
        View second = row(activity, 1);
        assertEquals("示例游戏", ((TextView) second.findViewById(R.id.gamename)).getText().toString());
        assertEquals(View.VISIBLE, second.findViewById(R.id.bbsicon).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.libaoicon).getVisibility());

        // A game with no links: the row view is reused, and tapping its icon starts nothing.
        activity.adapter.setGames(new ArrayList<GameInfo>(Arrays.asList(new GameInfo("无攻略", GAME, null, null, null))));
        activity.adapter.getView(0, first, (ListView) activity.findViewById(R.id.mygame)).findViewById(R.id.gameicon).performClick();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void buttonsOpenPagesClearRedDotsAndLaunch() throws Exception {
        MyGameActivity activity = open();
        RedDotManager.getInstance().check();
        View row = row(activity, 1);
        int[] buttons = { R.id.bbsicon, R.id.libaoicon, R.id.glicon };
        // The strategy button sends libao_gl_url, not gl_url.
        String[] extras = { "bbs_url", "libao_url", "libao_gl_url" };
        String[] links = { "bbs", "libao", "gl" };
        for (int i = 0; i < buttons.length; i++) {
            row.findViewById(buttons[i]).performClick();
            Intent page = shadowOf(app()).getNextStartedActivity();
            assertEquals(SGiftActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("http://portal.example/" + links[i] + ".html", page.getStringExtra(extras[i]));
        }
        // Opening the pages clears this game's red dot.
        assertFalse(RedDotManager.hasRedDot(GAME));
        // Tapping the icon also clears the red dot; the activity it starts is discarded next.
        row(activity, 0).findViewById(R.id.gameicon).performClick();
        assertFalse(RedDotManager.hasRedDot(LONG));
        shadowOf(app()).getNextStartedActivity();
        // The start button launches the game's own package.
        row.findViewById(R.id.qdicon).performClick();
        assertEquals(GAME, shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());

        // Offline, each button only shows a toast and starts nothing.
        TestSupport.network(false);
        for (int button : buttons) {
            ShadowToast.reset();
            row.findViewById(button).performClick();
            assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void withoutNetworkTheErrorViewShowsAndRefreshLoads() throws Exception {
        // Red dots are loaded while online; after the refresh below, hasUpdate is expected to be
        // false.
        RedDotManager.getInstance().init(app());
        RedDotManager.getInstance().check();
        TestSupport.network(false);
        MyGameActivity activity = Robolectric.buildActivity(MyGameActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_view).getVisibility());
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        TestSupport.network(true);
        activity.findViewById(R.id.refresh_btn).performClick();
        waitFor(() -> activity.adapter.getCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.error_view).getVisibility());
        assertFalse(RedDotManager.getInstance().hasUpdate());
    }

    @Test
    public void newRedDotDataMarksInstalledGamesOnceAndReachesTheList() throws Exception {
        MyGameActivity activity = open();
        // Before any check the dot is INVISIBLE, not GONE, so the row keeps its layout.
        assertEquals(View.INVISIBLE, row(activity, 1).findViewById(R.id.reddotlayout).getVisibility());
        RedDotManager.getInstance().check();
        assertTrue(RedDotManager.hasRedDot(GAME));
        // Packages that are not installed get no red dot, so the broadcast number is 2, not 3.
        assertFalse(RedDotManager.hasRedDot("com.example.absent"));
        assertTrue(RedDotManager.getInstance().hasUpdate());
        Intent sent = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals("RED_DOT_NUMBER_UPDATE", sent.getAction());
        assertEquals(2, sent.getIntExtra("number", -1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.reddotlayout).getVisibility());

        RedDotManager.clearRedDot(GAME);
        // A second check with the same timestamp does not set the cleared dot again.
        RedDotManager.getInstance().check();
        assertFalse(RedDotManager.hasRedDot(GAME));
    }
}
