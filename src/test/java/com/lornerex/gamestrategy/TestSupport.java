package com.lornerex.gamestrategy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.os.Looper;

import com.lornerex.gamestrategy.b.DownloadManager;
import com.lornerex.gamestrategy.b.DownloadNotifier;
import com.lornerex.gamestrategy.localgame.LocalGameManager;
import com.lornerex.gamestrategy.localgame.RedDotManager;
import com.lornerex.gamestrategy.manager.UpdateManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

/** Runs the server stand-in on a copy of stubs/www and hands the app's singletons this test's application. */
public class TestSupport {
    public static final Path WWW = Paths.get("target/www");

    public static StubServer setUp() throws IOException {
        // Every fixture file is copied again, so edits that serve made in an earlier test are
        // undone; files that serve added stay.
        try (Stream<Path> files = Files.walk(Paths.get("stubs/www"))) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = WWW.resolve(Paths.get("stubs/www").relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // Nulling the singletons makes each getInstance build a fresh one against this test's
        // application.
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        for (Class<?> singleton : new Class<?>[] { UpdateManager.class, LocalGameManager.class, RedDotManager.class }) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        // DownloadNotifier.instance is kept, so its manager is repointed at the current
        // application's NotificationManager.
        ReflectionHelpers.setField(DownloadNotifier.instance, "notificationManager",
                app().getSystemService(Context.NOTIFICATION_SERVICE));
        // The server reads the copy, so later serve() writes reach its responses.
        return StubServer.start(WWW.toFile());
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void serve(String path, String content) throws IOException {
        Files.write(WWW.resolve(path), content.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds of 50 ms give the 10 s limit; the final assert reports a timeout.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            // Results posted to the main looper run only when it is idled.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    public static void network(boolean on) {
        // Sets the default network active or inactive, which is the state the tested code reads as
        // connectivity.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(on);
    }

    /** Presses back on the view through its key listener (Robolectric's WebView does not dispatch keys). */
    public static void pressBack(View view) {
        // Fails with a NullPointerException if the view has no key listener set.
        View.OnKeyListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"), "mOnKeyListener");
        listener.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Installs a package with a launcher activity. */
    public static void install(String pkg) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app().getPackageManager()).installPackage(info);
        // A launcher activity is registered so the package can be launched, not merely listed.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }
}
