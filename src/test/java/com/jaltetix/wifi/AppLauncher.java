/*
 * Runs the app once under Robolectric and reports what one screen shows. start takes the shared
 * server from TestQXApplication and fakes a Wi-Fi link with TestDevice. It then picks the first
 * activity from the screen property or the launcher, and swaps in whatever the route property
 * starts. After stepping the main looper, it prints the texts found by TestViews and draws the
 * decor view to a PNG. findScreen only resolves short class names given in the screen property.
 */
package com.jaltetix.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;



import com.jaltetix.wifi.manager.HostManager;
import com.jaltetix.wifi.manager.SpManager;
import com.jaltetix.wifi.manager.UrlRouteManager;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The start example: Robolectric plays the host. TestQXApplication starts the local server from
 * stubs/ and points the `host` and speed-test settings at it; this gives the device a Wi-Fi connection on 127.0.0.1,
 * starts the manifest's launcher (or the screen named by -Dscreen=ClassName, or the route named by
 * -Droute=qxwifi:///...), runs the main looper for -Dseconds (default 5), prints the visible texts
 * and saves target/screen.png. Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // TestQXApplication has started the local server and pointed `host` and the speed test at it
        LocalServer server = TestQXApplication.server();
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("== host " + HostManager.getInstance().getHost() + ", speed test "
                + SpManager.getInstance().getString(SpManager.speedTestHostKey, ""));
        // Three named scan results plus one hidden entry give Wi-Fi screens a list to show.
        TestDevice.connectWifi(context, "QX-Home", 3);

        Intent intent;
        String screen = System.getProperty("screen");
        String route = System.getProperty("route");
        if (screen != null && !screen.isEmpty()) {
            // A value with a dot is taken as a full class name; a bare name such as AboutActivity
            // goes through findScreen.
            intent = new Intent(context, Class.forName(screen.contains(".") ? screen : findScreen(screen)));
        } else {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
            List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
            // Takes the first launcher activity the package manager returns for this package; an
            // empty list throws here.
            intent = new Intent(main).setClassName(context, launchers.get(0).activityInfo.name);
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        if (route != null && !route.isEmpty()) {
            UrlRouteManager.openUrl(activity, route);
            // Lets the work posted by the route run, so any startActivity call is recorded before
            // it is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // A start made through the activity's own context is recorded on the activity shadow,
            // not the application's, so both are checked.
            if (next == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                // The routed screen replaces the first one, and only it is used for the waiting,
                // the text dump and the picture.
                activity = Robolectric.buildActivity(cls, next).setup().get();
            } else {
                System.out.println("== the route opened no screen: " + next);
            }
        }
        long seconds = Long.parseLong(System.getProperty("seconds", "5"));
        // Each step advances looper time by 100 ms, so the default 5 seconds gives 50 steps. The
        // 20 ms real sleep gives background threads, such as server calls, time to post their
        // results.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + cls.getSimpleName());
        for (String text : TestViews.texts(root)) {
            if (!text.isEmpty()) {
                System.out.println("  " + text);
            }
        }
        // Forces a 1080 by 1920 layout so the picture has a fixed size whatever the test display
        // reports.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png.getAbsolutePath());
    }

    /**
     * Tries each app package in this order and returns the first class that loads. With no match
     * it returns the name unchanged, so Class.forName in start then fails with
     * ClassNotFoundException.
     */
    private static String findScreen(String simpleName) {
        for (String pkg : new String[]{"ui", "ui.home", "ui.clearmemory", "ui.netspeed", "ui.wifi", "ui.test", "ui.setting", "ui.permission"}) {
            try {
                return Class.forName("com.jaltetix.wifi." + pkg + "." + simpleName).getName();
            } catch (ClassNotFoundException ignored) {
            }
        }
        return simpleName;
    }
}
