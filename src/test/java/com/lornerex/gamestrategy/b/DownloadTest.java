package com.lornerex.gamestrategy.b;

import static com.lornerex.gamestrategy.TestSupport.app;
import static com.lornerex.gamestrategy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.lornerex.gamestrategy.GSMainActivity;
import com.lornerex.gamestrategy.TestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    static final String URL = "http://portal.example/redirect/down?pname=com.example.game";
    /**
     * The file name is storageDir plus the URL's hashCode plus .apk; the notification id is the
     * same hashCode.
     */
    static final File SAVED = new File(GSMainActivity.storageDir + URL.hashCode() + ".apk");
    final List<Runnable> queued = new ArrayList<Runnable>();
    DownloadManager manager;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        GSMainActivity.instance = Robolectric.buildActivity(GSMainActivity.class).get();
        // With this package installed, a game download does not also fetch it; the last test
        // removes it.
        TestSupport.install("com.qihoo.gameunion");
        manager = DownloadManager.getInstance();
        // Background tasks are queued instead of run, so each test decides when a download
        // proceeds.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        // Removes a file left by an earlier test, so exists() checks only this run.
        SAVED.delete();
    }

    private Notification notification() {
        return shadowOf(DownloadNotifier.instance.notificationManager).getNotification(URL.hashCode());
    }

    private String served() throws Exception {
        return new String(Files.readAllBytes(TestSupport.WWW.resolve("apk/com.example.game.apk")), StandardCharsets.UTF_8);
    }

    private boolean pending() {
        return app().getSharedPreferences("download", 0).contains(SAVED.getPath());
    }

    @Test
    public void downloadShowsProgressWritesTheFileAndOpensTheInstaller() throws Exception {
        manager.startDownloadFromContext(app(), URL, GSMainActivity.storageDir);
        assertEquals("省流量下载中，点击暂停", shadowOf(notification()).getContentTitle());
        // Runs the queued download, then one main-looper task delivers the progress update before
        // completion.
        queued.remove(0).run();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("正在下载  100/100", shadowOf(notification()).getContentText());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(served(), new String(Files.readAllBytes(SAVED.toPath()), StandardCharsets.UTF_8));
        assertFalse(manager.pendingTasks.containsKey(URL));
        assertFalse(pending());
        assertNull(notification());
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(SAVED.getPath(), install.getData().getPath());
    }

    @Test
    public void notificationTapPausesAndContinueResumesFromTheBytesWritten() throws Exception {
        manager.startDownloadFromContext(app(), URL, GSMainActivity.storageDir);
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        // A tap carrying a different download's notification id must not pause this one.
        app().sendBroadcast(new Intent(tap).putExtra("notifyid_extra", "http://portal.example/finished".hashCode()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.pendingTasks.containsKey(URL));
        app().sendBroadcast(tap);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.pendingTasks.containsKey(URL));
        queued.remove(0).run();
        // Pausing before the task runs leaves no partial .tmp file.
        assertFalse(new File(SAVED.getPath() + ".tmp").exists());
        assertEquals("下载已暂停，继续下载>>", shadowOf(notification()).getContentTitle());

        // A 10-byte partial file; resuming must keep it and fetch only the bytes after it.
        Files.write(new File(SAVED.getPath() + ".tmp").toPath(), "XXXXXXXXXX".getBytes(StandardCharsets.UTF_8));
        // From here on, tasks run inline on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app().sendBroadcast(shadowOf(notification().contentIntent).getSavedIntent());
        waitFor(() -> SAVED.exists());
        assertEquals("XXXXXXXXXX" + served().substring(10), new String(Files.readAllBytes(SAVED.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void failedDownloadCanBeContinued() throws Exception {
        String missing = "http://portal.example/redirect/down?pname=com.example.missing";
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        manager.startDownloadFromContext(app(), missing, GSMainActivity.storageDir);
        shadowOf(Looper.getMainLooper()).idle();
        Notification paused = shadowOf(DownloadNotifier.instance.notificationManager).getNotification(missing.hashCode());
        assertEquals("下载已暂停，继续下载>>", shadowOf(paused).getContentTitle());
        // The failed download stays recorded under its file path in the download preferences, so
        // it can be continued.
        assertTrue(app().getSharedPreferences("download", 0).contains(GSMainActivity.storageDir + missing.hashCode() + ".apk"));
    }

    @Test
    public void gameDownloadAlsoFetchesTheGameSpaceWhenItIsMissing() throws Exception {
        String space = "https://api.np.mobilem.360.cn/redirect/down?pname=com.qihoo.gameunion&from=gonglue&subfrom=com_gl_rsdsc_gamestrategy";
        File saved = new File(GSMainActivity.storageDir + space.hashCode() + ".apk");
        saved.delete();
        shadowOf(app().getPackageManager()).deletePackage("com.qihoo.gameunion");
        manager.startDownloadFromContext(app(), URL, GSMainActivity.storageDir);
        // The game-space download is queued as soon as the game download starts.
        assertTrue(manager.pendingTasks.containsKey(space));
        queued.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(saved.exists());
    }
}
