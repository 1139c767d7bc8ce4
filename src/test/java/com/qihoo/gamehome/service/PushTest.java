package com.qihoo.gamehome.service;

import static com.lornerex.gamestrategy.TestSupport.app;
import static com.lornerex.gamestrategy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.lornerex.gamestrategy.GSMainActivity;
import com.lornerex.gamestrategy.TestSupport;
import com.lornerex.gamestrategy.otheractivity.SGiftActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

/**
 * Tests MsgCenterService's push connection against StubServer's push port and its POST /push
 * endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    StubServer server;
    ServiceController<MsgCenterService> service;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.setUp();
        // Launching the main activity must start MsgCenterService. Robolectric only records that
        // intent, so the service is then built from it by hand.
        Robolectric.buildActivity(GSMainActivity.class).setup();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(MsgCenterService.class.getName(), started.getComponent().getClassName());
        // The count is taken before create because the list may already hold connections from
        // earlier tests, so the wait checks for exactly one more.
        int users = server.pushUsers.size();
        service = Robolectric.buildService(MsgCenterService.class, started).create();
        waitFor(() -> server.pushUsers.size() == users + 1);
    }

    @Test
    public void serviceConnectsWithItsUserId() {
        // The last entry is the connection that setUp waited for.
        String user = server.pushUsers.get(server.pushUsers.size() - 1);
        // The id must be the package name, '+', 32 lowercase hex digits, then "@strategy".
        assertTrue(user, user.matches("com\\.gl\\.rsdsc\\.gamestrategy\\+[0-9a-f]{32}@strategy"));
    }

    @Test
    public void pushedMessageShowsANotificationThatOpensTheGiftPage() throws Exception {
        // StubServer forwards this body as one line to every connected push client.
        HttpURLConnection post = (HttpURLConnection) new URL("http://portal.example/push").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("{\"title\":\"新礼包\",\"text\":\"快来领取\",\"ticker\":\"礼包到了\","
                    + "\"url\":\"http://portal.example/gift.html\",\"url_type\":1}").getBytes(StandardCharsets.UTF_8));
        }
        // A 200 only means the stub took the post; delivery to the service is asynchronous, hence
        // the wait below.
        assertEquals(200, post.getResponseCode());
        NotificationManager nm = (NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is expected to be the title's hashCode.
        waitFor(() -> shadowOf(nm).getNotification("新礼包".hashCode()) != null);
        Notification shown = shadowOf(nm).getNotification("新礼包".hashCode());
        assertEquals("新礼包", shadowOf(shown).getContentTitle().toString());
        assertEquals("快来领取", shadowOf(shown).getContentText().toString());
        assertEquals("礼包到了", shown.tickerText.toString());

        // A tap is simulated by launching the main activity with the saved intent, which must
        // forward to SGiftActivity with the url in "bbs_url".
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        GSMainActivity main = Robolectric.buildActivity(GSMainActivity.class, tap).setup().get();
        Intent gift = shadowOf(main).getNextStartedActivity();
        assertEquals(SGiftActivity.class.getName(), gift.getComponent().getClassName());
        assertEquals("http://portal.example/gift.html", gift.getStringExtra("bbs_url"));
    }

    @Test
    public void reconnectsWhenTheNetworkComesBackAndClosesOnDestroy() throws Exception {
        int users = server.pushUsers.size();
        TestSupport.network(false);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The offline broadcast must be handled before the network comes back.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.network(true);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> server.pushUsers.size() == users + 1);

        // The socket is taken before destroy, through the fields "pushClient" and "socket";
        // renaming either breaks this test.
        Socket socket = ReflectionHelpers.getField(ReflectionHelpers.getField(service.get(), "pushClient"), "socket");
        service.destroy();
        assertTrue(socket.isClosed());
    }

    @Test
    public void unreachablePushServerIsTriedAgainWhenTheNetworkChanges() throws Exception {
        // The setUp service is destroyed so that only the new one can connect.
        service.destroy();
        server.pushReachable(false);
        int users = server.pushUsers.size();
        try {
            service = Robolectric.buildService(MsgCenterService.class).create();
            // Waits up to 20 s for each failing ConnectThread to finish, so the connection counted
            // below comes from the broadcast rather than the first attempt.
            for (Thread connect : Thread.getAllStackTraces().keySet()) {
                if (connect instanceof ConnectThread) {
                    connect.join(20000);
                }
            }
        } finally {
            // Reopened even on failure, so later tests can connect.
            server.pushReachable(true);
        }
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> server.pushUsers.size() == users + 1);
    }
}
