package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.gl.rsdsc.gamestrategy.R;
import com.lornerex.gamestrategy.GSMainActivity;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device: Robolectric starts GSMainActivity with the server stand-in running on
 * stubs/www, builds the chosen tab's activity (Robolectric's TabHost only records each tab's
 * intent) and prints what the screen shows. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Builds the activity of the current tab from the intent its TabHost recorded. */
    public static Activity currentTab(GSMainActivity main) throws ClassNotFoundException {
        Intent intent = shadowOf(main.getTabHost()).getCurrentTabSpec() == null ? null
                : shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        StubServer.start(new File("stubs/www"));
        GSMainActivity main = Robolectric.buildActivity(GSMainActivity.class).setup().get();
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(main.getTabHost()), "tabSpecs");
        for (TabHost.TabSpec spec : specs) {
            View tab = shadowOf(spec).getIndicatorAsView();
            System.out.println("tab: " + ((TextView) tab.findViewById(R.id.tab_text)).getText());
        }
        Activity tab = currentTab(main);
        System.out.println("current tab " + main.getTabHost().getCurrentTab() + " loaded: "
                + shadowOf((WebView) tab.findViewById(R.id.webview)).getLastLoadedUrl());
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("notification: " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
        }
    }
}
