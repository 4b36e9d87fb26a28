/*
 * Exercises the home tab of HomeActivity: its network header, the Wi-Fi list with its leading ad
 * row, connecting from a row, behaviour without a network, and the shortcuts to other screens.
 * Each test fakes the network state through TestDevice before calling start. start builds the
 * activity, drains the main looper and discards every activity launched during startup, so later
 * getNextStartedActivity calls see only what the test's own clicks opened. Header changes are
 * driven by connectivity broadcasts once the core service has been created, and ShadowNoSavedList
 * replaces WifiManager for one test.
 */
package com.jaltetix.wifi.ui.home;

import static com.jaltetix.wifi.TestViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltetix.wifi.QXCoreService;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.TestDevice;
import com.jaltetix.wifi.ui.clearmemory.BatteryActivity;
import com.jaltetix.wifi.ui.clearmemory.ClearMemoryActivity;
import com.jaltetix.wifi.ui.clearmemory.CoolingDownActivity;
import com.jaltetix.wifi.ui.clearmemory.KillProgressActivity;
import com.jaltetix.wifi.ui.netspeed.NetSpeedActivity;
import com.jaltetix.wifi.ui.permission.PermissionActivity;
import com.jaltetix.wifi.ui.wifi.AntiRubbingNetActivity;
import com.jaltetix.wifi.ui.wifi.WifiDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTabFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This application's WifiManager; the tests read its shadow for enabled networks and scan
     * results.
     */
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    private static Activity start() {
        Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        // The loop body is empty because getNextStartedActivity itself removes each activity it
        // returns; the loop ends once none remain.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops the start's permission request
        }
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compares the title, the description, the resource the logo drawable was created from, and
     * which speed control is visible. speedUp true expects the start control shown and the open
     * control hidden, and false expects the reverse.
     */
    private void assertHeader(Activity activity, String name, String desc, int logo, boolean speedUp) {
        assertEquals(name, text(activity, R.id.tvHomeTabWifiName));
        assertEquals(desc, text(activity, R.id.tvHomeTabWifiNameDesc));
        ImageView logoView = activity.findViewById(R.id.imgHomeTabWifiLogo);
        assertEquals(logo, shadowOf(logoView.getDrawable()).getCreatedFromResId());
        assertEquals(speedUp, activity.findViewById(R.id.llHomeTabWifiSpeedStart).getVisibility() == View.VISIBLE);
        assertEquals(!speedUp, activity.findViewById(R.id.tvHomeTabWifiSpeedOpen).getVisibility() == View.VISIBLE);
    }

    /**
     * Sends the connectivity action, then idles so the resulting update reaches the views before
     * the caller asserts.
     */
    private void connectivityChanged() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void headerFollowsConnectivityThroughCoreService() throws Exception {
        TestDevice.connectMobile(app);
        Activity activity = start();
        // On mobile data the header shows the mobile logo, and the open control instead of the
        // speed-up start.
        assertHeader(activity, "网络已连接", "4G信号加速中", R.mipmap.icon_home_wifi_mobile, false);

        // the service that HomeActivity started, as the system would create it
        Intent service = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) passes no flags and start id 1; the broadcasts below are sent only
        // after this service has run onCreate and onStartCommand.
        Robolectric.buildService(QXCoreService.class, service).create().startCommand(0, 1);
        TestDevice.disconnect(app);
        connectivityChanged();
        // With no connection the header reports Wi-Fi off and keeps the open control visible.
        assertHeader(activity, "WiFi已关闭", "请打开WiFi开关，获取更多免费WiFi", R.mipmap.icon_home_wifi_no, false);

        TestDevice.connectWifi(app, "QX-Cafe", 1);
        connectivityChanged();
        // Reconnecting to a different SSID switches to the Wi-Fi logo, shows the SSID, and reveals
        // the speed-up start control.
        assertHeader(activity, "WiFi已连接", "QX-Cafe", R.mipmap.icon_home_wifi_ok, true);
    }

    @Test
    public void wifiListShowsNamedNetworksAndAdAndMoreConnects() throws Exception {
        TestDevice.connectWifi(app, "QX-Home", 3);
        Activity activity = start();
        RecyclerView list = activity.findViewById(R.id.rvHomeTabWifiList);
        // RecyclerView creates child views only after measure and layout; 1080 by 4000 px is tall
        // enough for every row to be laid out at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Four children: the ad row at position 0 followed by the three networks, so network rows
        // start at child 1.
        assertEquals(4, list.getChildCount());
        FrameLayout ad = list.getChildAt(0).findViewById(R.id.flCSJAdsAdsItem);
        assertEquals("广告", ((TextView) ad.getChildAt(0)).getText().toString());
        // Child 1 is the connected SSID itself, and children 2 and 3 are QX-Home-1 and QX-Home-2;
        // for i=3 the expected name is "QX-Home-" + 2.
        for (int i = 1; i < 4; i++) {
            assertEquals(i == 1 ? "QX-Home" : "QX-Home-" + (i - 1),
                    ((TextView) list.getChildAt(i).findViewById(R.id.tvHomeTabWifiListItemName)).getText().toString());
        }

        // Connecting from the last row must add and enable a network, with the boolean passed to
        // enableNetwork set to true.
        list.getChildAt(3).findViewById(R.id.tvHomeTabWifiListItemMore).performClick();
        int netId = shadowOf(wifi).getLastEnabledNetwork().first;
        assertTrue(shadowOf(wifi).getLastEnabledNetwork().second);
        WifiConfiguration config = null;
        // Keeps the last configuration whose id matches the enabled one; config stays null when
        // none matches, and the SSID assertion then fails.
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            config = c.networkId == netId ? c : config;
        }
        // WifiConfiguration stores SSIDs wrapped in quotes, and KeyMgmt.NONE marks the added
        // network as open.
        assertEquals("\"QX-Home-2\"", config.SSID);
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));

        // Adds one open network to the current scan results to find when the list picks it up.
        List<ScanResult> more = new ArrayList<>(wifi.getScanResults());
        ScanResult added = new ScanResult();
        added.SSID = "QX-New";
        added.capabilities = "[ESS]";
        more.add(added);
        shadowOf(wifi).setScanResults(more);
        // After 9 s of looper time the adapter still has four items (the ad plus three networks);
        // one more second brings the fifth, so the refresh lands between 9 and 10 s from here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(4, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, list.getAdapter().getItemCount());
    }

    /** While Wi-Fi is off the system gives no list of saved networks. */
    @Implements(WifiManager.class)
    public static class ShadowNoSavedList extends ShadowWifiManager {
        @Implementation
        protected List<WifiConfiguration> getConfiguredNetworks() {
            // Returns null, not an empty list, on every call while this shadow is installed.
            return null;
        }
    }

    @Test
    @Config(shadows = ShadowNoSavedList.class)
    public void moreOnASecuredNetworkTheSystemRefusesOpensWifiSettings() throws Exception {
        TestDevice.connectWifi(app, "QX-Home", 1);
        Activity activity = start();
        // the system refuses the secured network with its empty key
        shadowOf(wifi).setAddNetworkFailure();
        RecyclerView list = activity.findViewById(R.id.rvHomeTabWifiList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Child 1 is the only network row; with the add refused, its action must open the system
        // Wi-Fi settings and enable no network.
        list.getChildAt(1).findViewById(R.id.tvHomeTabWifiListItemMore).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(wifi).getLastEnabledNetwork());
    }

    @Test
    public void withoutNetworkOpenTurnsWifiOnAndNetworkShortcutsAsk() throws Exception {
        TestDevice.disconnect(app);
        Activity activity = start();
        // While disconnected, both network-dependent shortcuts show the connect-first toast and
        // start no activity.
        for (int id : new int[]{R.id.tvHomeTabWifiSpeedStart, R.id.llHomeTabWifiDetailsFCW}) {
            activity.findViewById(id).performClick();
            assertEquals("请先链接网络", TestDevice.lastToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // The open control turns Wi-Fi on directly through WifiManager.
        activity.findViewById(R.id.tvHomeTabWifiSpeedOpen).performClick();
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void shortcutsOpenTheirScreens() throws Exception {
        TestDevice.connectWifi(app, "QX-Home", 1);
        Activity activity = start();
        // ids and screens are parallel arrays: clicking ids[i] must start screens[i]. The logo and
        // the XHQD row both lead to WifiDetailsActivity.
        int[] ids = {R.id.imgHomeTabPermission, R.id.imgHomeTabWifiLogo, R.id.llHomeTabWifiDetailsXHQD,
                R.id.tvHomeTabWifiSpeedStart, R.id.llHomeTabWifiDetailsDJCS, R.id.llHomeTabWifiDetailsFCW,
                R.id.llHomeTabActionClear, R.id.llHomeTabActionBattery, R.id.llHomeTabActionCooling};
        Class<?>[] screens = {PermissionActivity.class, WifiDetailsActivity.class, WifiDetailsActivity.class,
                KillProgressActivity.class, NetSpeedActivity.class, AntiRubbingNetActivity.class,
                ClearMemoryActivity.class, BatteryActivity.class, CoolingDownActivity.class};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
