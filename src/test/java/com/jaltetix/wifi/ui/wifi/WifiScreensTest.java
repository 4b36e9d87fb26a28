/*
 * Tests the anti-freeloading scan and the Wi-Fi details screen against a fake connection built by
 * TestDevice.connectWifi and Robolectric's ShadowWifiManager. The scan tests wait in real
 * wall-clock time. They alternate idle() on the main looper with short sleeps until the result
 * list shows or the count of probe log lines stops growing. The details tests reorder the
 * configured networks and the scan results, so the screen must find the connected network instead
 * of taking the first entry. They then check the forget button, and the back arrow, which finishes
 * the activity only after a further idle.
 */
package com.jaltetix.wifi.ui.wifi;

import static com.jaltetix.wifi.TestViews.idle;
import static com.jaltetix.wifi.TestViews.text;
import static com.jaltetix.wifi.TestViews.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.jaltetix.wifi.R;
import com.jaltetix.wifi.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 4, 5 and 8: the anti-freeloading scan, the Wi-Fi details and the back arrow's reward video. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class WifiScreensTest {

    /**
     * The navigation arrow is reached as an ImageButton child of the toolbar. Every such child
     * gets a click, so any other image button in that toolbar would be clicked too.
     */
    private static void clickBack(Activity activity, int toolbarId) {
        Toolbar toolbar = activity.findViewById(toolbarId);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void antiRubbingScansTheLoopback24AndCountsWhatAnswers() throws Exception {
        TestDevice.connectWifi(RuntimeEnvironment.getApplication(), "QX-Scan", 1);
        ActivityController<AntiRubbingNetActivity> controller;
        View list;
        long start = System.currentTimeMillis();
        // the scan's reverse lookup of each 127.0.0.x answers from the test hosts file (pom.xml)
        controller = Robolectric.buildActivity(AntiRubbingNetActivity.class).create().start().postCreate(null).resume();
        list = controller.get().findViewById(R.id.recycleViewAntiRubbingNet);
        assertEquals("QX-Scan", text(controller.get(), R.id.tvAntiRubbingNetWifi));
        // Waits up to 120 s of wall time for the list to appear. Each pass idles the main looper
        // so that results posted by the scan get delivered, then sleeps so the probes can make
        // progress.
        while (list.getVisibility() != View.VISIBLE && System.currentTimeMillis() - start < 120_000) {
            idle(100);
            Thread.sleep(20);
        }
        Activity activity = controller.get();
        // The progress label has the form 当前扫描到254个设备连接. The pattern must match the whole label,
        // and group 1 is the device count.
        Matcher progress = Pattern.compile("当前扫描到(\\d+)个设备连接").matcher(text(activity, R.id.tvAntiRubbingNetStartCount));
        assertTrue(progress.matches());
        int count = Integer.parseInt(progress.group(1));
        // every address of 127.0.0.0/24 but the broadcast .255 is probed, and loopback answers each
        assertTrue(count >= 254 && count <= 255);
        // Making the activity visible lets the list lay out its rows, so texts() can read them.
        controller.visible();
        idle(100);
        List<String> shown = texts(list);
        // Row 0 repeats the count from the progress label and row 1 is the SSID. An entry reading
        // WiFi加速 appears somewhere after them.
        assertEquals("当前设备连接数：" + count, shown.get(0));
        assertEquals("QX-Scan", shown.get(1));
        assertTrue(shown.contains("WiFi加速"));

        // The back click does not finish the activity at once. Finishing happens in a later step
        // that runs only when the main looper is idled for 100 ms.
        clickBack(activity, R.id.toolbarAntiRubbingNet);
        assertFalse(activity.isFinishing());
        idle(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingDuringTheScanStopsItsProbes() throws Exception {
        TestDevice.connectWifi(RuntimeEnvironment.getApplication(), "QX-Scan", 1);
        // The activity is created and destroyed at once, before any result can be shown. That
        // leaves only the background probes running.
        Robolectric.buildActivity(AntiRubbingNetActivity.class).create().destroy();
        long found = -1;
        // Counts the "is reachable!" log lines every 500 ms. It stops when two samples in a row
        // match, which means the probes have stopped, or when 60 s have passed.
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; ) {
            Thread.sleep(500);
            long now = ShadowLog.getLogs().stream().filter(l -> l.msg.endsWith("is reachable!")).count();
            if (now == found) {
                break;
            }
            found = now;
        }
        // the probes stop soon after onDestroy, far before the end of the /24
        assertTrue("probes after leaving: " + found, found < 200);
    }

    @Test
    public void detailsShowTheConnectionAndForgetRemovesTheConnectedNetwork() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestDevice.connectWifi(context, "QX-Details", 2);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // the connected network is neither the first configured entry nor the first scan result
        for (String ssid : List.of("QX-Office", "QX-Details")) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "\"" + ssid + "\"";
            // Each addNetwork id in turn becomes the connection's network id. After the loop the
            // connection points at QX-Details, the second configured entry.
            shadowOf(wifi.getConnectionInfo()).setNetworkId(wifi.addNetwork(config));
        }
        // The copy is reversed and then written back with setScanResults, so the connected
        // network's scan entry moves away from its original position.
        List<ScanResult> results = new ArrayList<>(wifi.getScanResults());
        Collections.reverse(results);
        shadowOf(wifi).setScanResults(results);
        // -50 dBm is the top of the 5 signal levels
        ShadowWifiManager.setSignalLevelInPercent(1f);
        // The signal level is 1 only while the screen is set up, so the 100% label proves the
        // level was read during setup. It is put back to 0.5 straight after.
        Activity activity = Robolectric.buildActivity(WifiDetailsActivity.class).setup().get();
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        // The first activity the screen starts on setup is the draw-over-other-apps permission
        // request. Reading it here also removes it from the queue.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("QX-Details", text(activity, R.id.tvWifiDetailsName));
        assertEquals("100%", text(activity, R.id.tvWifiDetailsXInhao));
        assertEquals("72Mbps", text(activity, R.id.tvWifiDetailsSpeed));
        assertEquals("127.0.0.1", text(activity, R.id.tvWifiDetailsIP));
        assertEquals("WPA", text(activity, R.id.tvWifiDetailsJiami));

        // Forget removes the configured entry whose id is the connection's, which leaves only
        // QX-Office. Because one entry was found, nothing is started.
        activity.findViewById(R.id.tvWifiDetailsForget).performClick();
        assertEquals(1, wifi.getConfiguredNetworks().size());
        assertEquals("\"QX-Office\"", wifi.getConfiguredNetworks().get(0).SSID);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void forgetWithoutConfiguredNetworkOpensWifiSettings() throws Exception {
        TestDevice.connectWifi(RuntimeEnvironment.getApplication(), "QX-Open", 0);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"QX-Open\"";
        shadowOf(wifi.getConnectionInfo()).setNetworkId(wifi.addNetwork(config));
        Activity activity = Robolectric.buildActivity(WifiDetailsActivity.class).setup().get();
        // Drains the start that the screen makes on setup, so the checks below see only what
        // forget starts.
        shadowOf(activity).getNextStartedActivity();
        // the only scan result is a hidden network, not the connection
        assertEquals("获取失败", text(activity, R.id.tvWifiDetailsJiami));
        // the first tap forgets the only configured network, so the second finds none
        activity.findViewById(R.id.tvWifiDetailsForget).performClick();
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // With no configured network left, forget falls back to opening the system Wi-Fi settings.
        activity.findViewById(R.id.tvWifiDetailsForget).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void encryptionLabelFollowsTheCapabilities() {
        // The first string holds both WPA2 and WEP yet gives WPA, so WPA is tested before WEP.
        // Plain [ESS] gives the no-password label and an empty string gives the failure label.
        String[] capabilities = {"[WPA2-PSK-CCMP][WEP]", "[WEP]", "[ESS]", ""};
        List<String> labels = new ArrayList<>();
        for (String caps : capabilities) {
            ScanResult result = new ScanResult();
            result.capabilities = caps;
            labels.add(WifiDetailsActivity.getEncryptionType(result));
        }
        assertEquals(List.of("WPA", "WEP", "没密码", "获取失败"), labels);
    }

    @Test
    public void backArrowShowsTheLoadedRewardVideoAndItsCloseFinishes() throws Exception {
        TestDevice.connectWifi(RuntimeEnvironment.getApplication(), "QX-Reward", 1);
        Activity activity = Robolectric.buildActivity(WifiDetailsActivity.class).setup().get();
        // The first idle lets the reward video load before the back arrow is clicked. The idle
        // after the click lets the video close, and only then is the activity finishing.
        idle(100);
        clickBack(activity, R.id.toolbarWifiDetails);
        assertFalse(activity.isFinishing());
        idle(100);
        assertTrue(activity.isFinishing());
    }

}
