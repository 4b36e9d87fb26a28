/*
 * Drives HomeActivity under Robolectric through tab switching, the two-press back exit and its
 * timing window, notification intents that forward to the web screen, and ad loading and showing
 * reported to the test server. Every test goes through start, which fakes a Wi-Fi connection
 * before building the activity and then drains the main looper so work posted during startup has
 * run. Back presses go through backTrappingExit, so an exit request becomes a returned status
 * instead of stopping the test JVM. Ad checks count only server events appended after the size
 * taken before start.
 */
package com.jaltetix.wifi.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.TestDevice;
import com.jaltetix.wifi.TestQXApplication;
import com.jaltetix.wifi.bean.common.MsgEntity;
import com.jaltetix.wifi.ui.QXWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Action of the notification intent; the test sends it with a MsgEntity extra keyed by that
     * class's canonical name.
     */
    private static final String NOTIFY = "cn.smarthelper.wifi.ACTION_NOTIFY_TASK";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Wi-Fi is faked before setup(), so the activity is created with a connection already present;
     * setup() runs create through resume, and idling afterwards runs whatever those callbacks
     * posted.
     */
    private ActivityController<HomeActivity> start(Intent intent) throws Exception {
        TestDevice.connectWifi(app, "QX-Home", 2);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Checks both the icon and the label of every custom tab view: only the tab at selected is
     * marked. With two tabs and selected 1, tab 0 must report false for both views and tab 1 true.
     */
    private static void assertTabSelected(TabLayout tabs, int selected) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View custom = tabs.getTabAt(i).getCustomView();
            assertEquals(i == selected, custom.findViewById(R.id.imgHomeTabItem).isSelected());
            assertEquals(i == selected, custom.findViewById(R.id.tvHomeTabItem).isSelected());
        }
    }

    /** Runs the back press with System.exit trapped; returns the exit status, or -1 when none was asked. */
    private static int backTrappingExit(HomeActivity activity) {
        // A one-element array lets the anonymous manager write the code it sees in checkExit; it
        // stays -1 when onBackPressed never asks to exit.
        int[] status = {-1};
        // Saved here and restored in finally, so the trap lasts for one back press whether
        // onBackPressed returns or throws.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Both permission checks are empty, so installing this manager blocks nothing the
            // activity does; only exit is intercepted.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int code) {
                // Records the requested code, then throws so the JVM keeps running.
                status[0] = code;
                throw new SecurityException("exit trapped");
            }
        });
        try {
            activity.onBackPressed();
        } finally {
            System.setSecurityManager(previous);
        }
        return status[0];
    }

    @Test
    public void tabsMarkSelectionBackReturnsHomeAndTwiceLeaves() throws Exception {
        // Clicking the second tab must move the pager to page 1 and flip the selected flags to
        // that tab.
        HomeActivity activity = start(null).get();
        TabLayout tabs = activity.findViewById(R.id.tablayoutHomeContent);
        ViewPager pager = activity.findViewById(R.id.viewpagerHomeContent);
        tabs.getTabAt(1).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTabSelected(tabs, 1);

        // Back on a non-home tab returns to tab 0 and asks for no exit; it does not count as a
        // first exit press either, since the press after it still returns -1.
        assertEquals(-1, backTrappingExit(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertTabSelected(tabs, 0);

        // On the home tab the first press only arms the exit; a second press 1900 ms later, inside
        // the window, requests status 0 and finishes the activity.
        assertEquals(-1, backTrappingExit(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(0, backTrappingExit(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondBackAfterTwoSecondsAsksAgain() throws Exception {
        // Mirror of the previous case: 2001 ms between presses is past the window, so the second
        // press re-arms with the same toast instead of exiting.
        HomeActivity activity = start(null).get();
        assertEquals(-1, backTrappingExit(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        assertEquals(-1, backTrappingExit(activity));
        assertEquals("请再次按下返回键退出", TestDevice.lastToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void notificationLinkOpensWebScreenOnStartAndReentry() throws Exception {
        // The message is built through Gson; its title and url are what the web screen must
        // receive as extras.
        MsgEntity msg = new Gson().fromJson("{\"title\":\"消息\",\"url\":\"http://127.0.0.1/msg\"}", MsgEntity.class);
        Intent intent = new Intent(NOTIFY).putExtra(MsgEntity.class.getCanonicalName(), msg);
        ActivityController<HomeActivity> controller = start(intent);
        // Iteration 0 checks the launch made during start; newIntent then redelivers the same
        // intent, and iteration 1 checks that re-entry opens the web screen again.
        for (int i = 0; i < 2; i++) {
            Intent web = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(QXWebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("http://127.0.0.1/msg", web.getStringExtra(QXWebViewActivity.EXTRA_URL_KEY));
            assertEquals("消息", web.getStringExtra(QXWebViewActivity.EXTRA_TITLE_KEY));
            controller.newIntent(intent);
        }
    }

    @Test
    public void interactionAdLoadsAtStartAndShowsOnResume() throws Exception {
        // Server events are shared across tests, so only those appended after this index count.
        List<JsonObject> events = TestQXApplication.server().events;
        int before = events.size();
        ActivityController<HomeActivity> controller = start(null);
        // Pausing and resuming runs the onResume path after start has already had its chance to
        // load the ad.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Both log checks read the AppLog tag; the first expects the feed event with the home tag
        // and the home page label.
        assertTrue(logged("o.b category = 信息流,tag = home,label = 首页"));
        assertTrue(logged("extra = success"));
        // Ad callbacks arrive asynchronously. The loop polls up to 100 times, 50 ms apart (about 5
        // s), idles the looper on each pass, and stops as soon as both actions are reported.
        for (int i = 0; i < 100 && !(reported(events, before, "onNativeExpressAdLoad") && reported(events, before, "onAdShow")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(reported(events, before, "onNativeExpressAdLoad"));
        assertTrue(reported(events, before, "onAdShow"));
    }

    /**
     * True when any AppLog message contains text as a substring, so callers can pass a fragment of
     * a longer line.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans only events from index from onward, and every event in that range must have a string
     * value member. A value matches when it holds the action wrapped in double quotes plus the
     * slot id: "onAdShow" alongside the slot id counts, while onAdShow without the quotes does
     * not.
     */
    private static boolean reported(List<JsonObject> events, int from, String action) {
        for (JsonObject event : events.subList(from, events.size())) {
            String value = event.get("value").getAsString();
            if (value.contains("\"" + action + "\"") && value.contains("YOUR_AD_SLOT_ID")) {
                return true;
            }
        }
        return false;
    }
}
