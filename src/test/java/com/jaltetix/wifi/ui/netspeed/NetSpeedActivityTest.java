/*
 * Runs NetSpeedActivity's real speed test against the test application's local server and checks
 * the screen once the result list appears. The first test waits up to a minute for that list. It
 * then checks the upload volume the server counted and the format of both rates, and it requires
 * the result row to match one of the rates logged on completion. The second test points the speed
 * test host at a port with nothing listening, so the run ends with the failure result.
 */
package com.jaltetix.wifi.ui.netspeed;

import static com.jaltetix.wifi.TestViews.text;
import static com.jaltetix.wifi.TestViews.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.jaltetix.wifi.R;
import com.jaltetix.wifi.TestQXApplication;
import com.jaltetix.wifi.manager.SpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job 6: the speed test against the local server (the speedTestHost setting points at it). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class NetSpeedActivityTest {

    @Test
    public void downloadAndUploadRunAndTheResultRowShowsTheRate() throws Exception {
        long uploadedBefore = TestQXApplication.server().uploaded;
        // The lifecycle stops at resume here; visible() is called only once the results are in,
        // before the list's rows are read.
        ActivityController<NetSpeedActivity> controller = Robolectric.buildActivity(NetSpeedActivity.class)
                .create().start().postCreate(null).resume();
        Activity activity = controller.get();
        // While the test runs, the stop button shows the in-progress label.
        assertEquals("测速中", text(activity, R.id.tvNetSpeedStop));
        View list = activity.findViewById(R.id.recycleViewNetSpeed);
        long start = System.currentTimeMillis();
        // Network I/O runs on other threads, so the loop both advances the looper in 100 ms steps
        // and sleeps the test thread. It gives up after 60 s of wall time, and the assertion that
        // follows then fails.
        while (list.getVisibility() != View.VISIBLE && System.currentTimeMillis() - start < 60_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("停止测速", text(activity, R.id.tvNetSpeedStop));
        // At least 10,000,000 bytes must have reached the server during this test.
        assertTrue(TestQXApplication.server().uploaded - uploadedBefore >= 10_000_000);
        String download = text(activity, R.id.tvNetSpeedDownloadSpeed);
        String upload = text(activity, R.id.tvNetSpeeduploadSpeed);
        assertTrue(download, download.matches("[\\d.]+(MB|KB|B)/s"));
        assertTrue(upload, upload.matches("[\\d.]+(MB|KB|B)/s"));
        // The total field shows the upload rate.
        assertEquals(upload, text(activity, R.id.tvNetSpeedCount));

        controller.visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> shown = texts(list);
        // the result is the rate of whichever test completes last
        assertTrue(shown.get(0), Arrays.asList(download, upload).contains(shown.get(0)));
        assertEquals("相当于" + shown.get(0) + "带宽", shown.get(1));
        assertTrue(shown.contains("深度清理"));
        // the reports give bit/s (as logged on completion); the screen shows bytes/s
        Matcher rate = Pattern.compile("([\\d.]+)(MB|KB|B)/s").matcher(shown.get(0));
        // Converts the shown rate back to bytes/s with 1024-based units; for example, 1.5MB/s
        // gives 1.5 × 1048576 = 1572864.
        assertTrue(rate.matches());
        double bytes = Double.parseDouble(rate.group(1)) * (rate.group(2).equals("MB") ? 1 << 20 : rate.group(2).equals("KB") ? 1 << 10 : 1);
        // Each [COMPLETED] log carries a bit/s value after its first colon, and dividing by 8
        // gives bytes/s. That figure must lie within 1% of the shown rate: 8000000 bit/s is
        // 1000000 B/s, which accepts shown values within 10000 of it.
        assertTrue(shown.get(0), ShadowLog.getLogsForTag("NetSpeedActivity").stream().filter(log -> log.msg.startsWith("[COMPLETED]"))
                .map(log -> new BigDecimal(log.msg.substring(log.msg.indexOf(':') + 1).trim()).doubleValue() / 8)
                .anyMatch(reported -> Math.abs(reported - bytes) <= reported / 100));
    }

    @Test
    public void failedTestsEndOnAFailureResult() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket leaves nothing from this test
        // listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The speed test reads its host from this setting, so the transfers aim at the closed
        // port.
        SpManager.getInstance().putString(SpManager.speedTestHostKey, "http://127.0.0.1:" + closedPort + "/");
        Activity activity = Robolectric.buildActivity(NetSpeedActivity.class).setup().get();
        View list = activity.findViewById(R.id.recycleViewNetSpeed);
        // Waits at most 15 s of wall time for the result list to become visible.
        for (long end = System.currentTimeMillis() + 15_000; list.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The first row of the list carries the failure label.
        assertEquals("测速失败", texts(list).get(0));
    }

}
