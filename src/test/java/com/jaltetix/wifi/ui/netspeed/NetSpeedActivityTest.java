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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Job 6: the speed test against the local server (the speedTestHost setting points at it). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class NetSpeedActivityTest {

    @Test
    public void downloadAndUploadRunAndTheResultRowShowsTheRate() throws Exception {
        long uploadedBefore = TestQXApplication.server().uploaded;
        ActivityController<NetSpeedActivity> controller = Robolectric.buildActivity(NetSpeedActivity.class)
                .create().start().postCreate(null).resume();
        Activity activity = controller.get();
        assertEquals("测速中", text(activity, R.id.tvNetSpeedStop));
        View list = activity.findViewById(R.id.recycleViewNetSpeed);
        long start = System.currentTimeMillis();
        while (list.getVisibility() != View.VISIBLE && System.currentTimeMillis() - start < 60_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("停止测速", text(activity, R.id.tvNetSpeedStop));
        assertTrue(TestQXApplication.server().uploaded - uploadedBefore >= 10_000_000);
        String download = text(activity, R.id.tvNetSpeedDownloadSpeed);
        String upload = text(activity, R.id.tvNetSpeeduploadSpeed);
        assertTrue(download, download.matches("[\\d.]+(MB|KB|B)/s"));
        assertTrue(upload, upload.matches("[\\d.]+(MB|KB|B)/s"));
        assertEquals(upload, text(activity, R.id.tvNetSpeedCount));

        controller.visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> shown = texts(list);
        // the result is the rate of whichever test completes last
        assertTrue(shown.get(0), Arrays.asList(download, upload).contains(shown.get(0)));
        assertEquals("相当于" + shown.get(0) + "带宽", shown.get(1));
        assertTrue(shown.contains("深度清理"));
    }

}
