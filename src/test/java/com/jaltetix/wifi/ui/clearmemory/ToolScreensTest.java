/*
 * Runs the speed-up, cooling and battery screens through their timed sequences under Robolectric
 * and checks the result list each one ends on. started builds a screen up to resume without a
 * window, so texts and timelines can be read before visible() lets animation frames move the
 * clock. BackgroundKills records every package passed to killBackgroundProcesses, which lets the
 * speed-up test check which processes were ended. steps samples a screen's description once per
 * simulated second, keeping each new text once, until the result list appears.
 */
package com.jaltetix.wifi.ui.clearmemory;

import static com.jaltetix.wifi.TestViews.idle;
import static com.jaltetix.wifi.TestViews.text;
import static com.jaltetix.wifi.TestViews.row;
import static com.jaltetix.wifi.TestViews.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetix.wifi.R;
import com.jaltetix.wifi.TestDevice;
import com.jaltetix.wifi.ui.wifi.AntiRubbingNetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 2, 3 and 7: speed up, cooling, battery, and the result rows those screens end with. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp", shadows = ToolScreensTest.BackgroundKills.class)
public class ToolScreensTest {

    /** Keeps every package whose background processes are ended (Robolectric keeps the last one only). */
    @Implements(ActivityManager.class)
    public static class BackgroundKills extends ShadowActivityManager {
        /**
         * Static so the test can read it after the activity has run. The speed-up test clears it
         * before building the screen.
         */
        static final List<String> packages = new ArrayList<>();

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            packages.add(packageName);
        }
    }

    /**
     * Created, started and resumed, not yet in a window: the timeline is read before visible(), whose
     * idling lets a running animation's frames move the clock on.
     */
    private static <T extends Activity> ActivityController<T> started(Class<T> cls) {
        // postCreate(null) runs between start and resume as in a real launch; visible() is left to
        // the caller.
        return Robolectric.buildActivity(cls).create().start().postCreate(null).resume();
    }

    private static RunningAppProcessInfo process(int pid, int importance) {
        // The process name and its only package are both p followed by the pid, so each recorded
        // package names the process it came from.
        RunningAppProcessInfo info = new RunningAppProcessInfo("p" + pid, pid, new String[]{"p" + pid});
        info.importance = importance;
        return info;
    }

    @Test
    public void speedUpEndsLessThanVisibleProcessesAndShowsResult() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestDevice.connectWifi(context, "QX-Kill", 1);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only processes less important than visible are ended. Foreground 101 and visible 102
        // stay, perceptible 103 and cached 104 go, and this app's own pid is skipped even though
        // it is cached, which gives p103 then p104.
        shadowOf(am).setProcesses(Arrays.asList(process(101, RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
                process(102, RunningAppProcessInfo.IMPORTANCE_VISIBLE), process(103, RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE),
                process(104, RunningAppProcessInfo.IMPORTANCE_CACHED), process(Process.myPid(), RunningAppProcessInfo.IMPORTANCE_CACHED)));
        BackgroundKills.packages.clear();
        ActivityController<KillProgressActivity> kill = started(KillProgressActivity.class);
        Activity activity = kill.get();
        assertEquals("QX-Kill", text(activity, R.id.tvKillProgressNetName));
        assertEquals("WiFi信号增强", text(activity, R.id.tvKillProgressNetStatus));
        assertEquals(Arrays.asList("p103", "p104"), BackgroundKills.packages);
        View list = activity.findViewById(R.id.recycleViewKillProgress);
        // The result list is still hidden at 4.9 seconds and shown by 5.1, so the switch comes
        // about five seconds in.
        idle(4900);
        assertEquals(View.GONE, list.getVisibility());
        idle(200);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The screen is attached to a window only now, after the timing checks, and the short idle
        // that follows lets the list lay out its rows.
        kill.visible();
        idle(100);
        List<String> shown = texts(list);
        assertEquals(Arrays.asList("网络已加速", "网络提升50%", "深度清理"), shown.subList(0, 3));
        assertTrue(shown.contains("WiFi加速"));
    }

    @Test
    public void coolingAndBatteryStepThroughTheirTextsToTheirResult() {
        List<String> cooling = new ArrayList<>();
        ActivityController<? extends Activity> controller = started(CoolingDownActivity.class);
        Activity activity = controller.get();
        // Cooling shows six distinct texts and takes 17 one-second rounds before its result
        // appears.
        assertEquals(17, steps(controller, R.id.tvCoolingDownDesc, R.id.recycleViewCoolingDown, cooling));
        assertEquals(Arrays.asList("正在检测内存使用情况...", "正在检测电池使用情况...", "正在检测CPU使用情况...", "正在释放缓存...",
                "正在优化CPU使用情况...", "正在优化电池使用情况..."), cooling);
        assertEquals(Arrays.asList("恭喜！您的手机已经达到最佳状态", "深度清理"), texts(activity.findViewById(R.id.recycleViewCoolingDown)).subList(0, 2));

        List<String> battery = new ArrayList<>();
        controller = started(BatteryActivity.class);
        activity = controller.get();
        // Battery shows four distinct texts over 11 rounds.
        assertEquals(11, steps(controller, R.id.tvBatteryDesc, R.id.recycleViewBattery, battery));
        assertEquals(Arrays.asList("正在检测系统设置...", "正在检测软件耗电量...", "正在关闭应用程序...", "正在优化系统设置..."), battery);
        assertEquals(Arrays.asList("电池已续航5%", "深度清理"), texts(activity.findViewById(R.id.recycleViewBattery)).subList(0, 2));
    }

    @Test
    public void resultRowsOpenEachToolAndAdDislikeRemovesTheAd() {
        Activity activity = Robolectric.buildActivity(BatteryActivity.class).setup().get();
        // Twelve seconds is past the battery sequence's 11, so the result list is showing by then.
        idle(12000);
        ViewGroup list = activity.findViewById(R.id.recycleViewBattery);
        String[][] tools = {{"深度清理", ClearMemoryActivity.class.getName()}, {"电池降温", BatteryActivity.class.getName()},
                {"防蹭网", AntiRubbingNetActivity.class.getName()}, {"WiFi加速", KillProgressActivity.class.getName()}};
        for (String[] tool : tools) {
            // Each tool row's action button starts its screen. getNextStartedActivity consumes the
            // intent, so each row is checked against a fresh one.
            row(list, tool[0]).findViewById(R.id.tvActionResultListItemAction).performClick();
            assertEquals(tool[1], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        ViewGroup ad = row(list, "广告").findViewById(R.id.flCSJAdsAdsItem);
        // Long-pressing the ad view opens a dislike dialog, and choosing its first item removes
        // the ad row, which leaves five rows.
        ad.getChildAt(0).performLongClick();
        AlertDialog dislike = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dislike).clickOnItem(0);
        idle(500);
        assertFalse(texts(list).contains("广告"));
        assertEquals(5, list.getChildCount());
    }

    /** Runs the main looper a second at a time until the result list shows; collects each text and returns the seconds. */
    private static int steps(ActivityController<? extends Activity> controller, int descId, int listId, List<String> seen) {
        Activity activity = controller.get();
        TextView desc = activity.findViewById(descId);
        View list = activity.findViewById(listId);
        int seconds = 0;
        // Capped at 30 rounds so that a list that never shows cannot loop forever; the returned
        // count is then 30.
        for (; seconds < 30 && list.getVisibility() != View.VISIBLE; seconds++) {
            String text = desc.getText().toString();
            // A text is added only when it differs from the last one kept, so a text held for
            // several seconds appears once.
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(text)) {
                seen.add(text);
            }
            idle(1000);
        }
        controller.visible();
        idle(100);
        return seconds;
    }

}
