/*
 * Checks, under Robolectric, that ReportManager's events and ad callbacks reach the in-process
 * LocalServer from TestQXApplication.server(), with the expected body fields and request headers.
 * Each test triggers a report and then polls the server's recorded events through awaitEvent,
 * which also drains the main looper so that work posted there can run. Logged-in state is written
 * through DbManager before a report and cleared in tearDown. Lookups match on event name and value
 * fragments rather than on position, because the server's list can hold events from other reports.
 */
package com.jaltetix.wifi.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.gson.JsonObject;
import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.TestQXApplication;
import com.jaltetix.wifi.ads.ChuanShanJiaManager;
import com.jaltetix.wifi.bean.UserInfoEntity;
import com.jaltetix.wifi.manager.DbManager;
import com.jaltetix.wifi.manager.DeviceInfoManager;
import com.jaltetix.wifi.net.UserAgent;
import com.jaltetix.wifi.ui.setting.AboutActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

/** ReportManager's events, as the local server (the `host` setting) decodes them. */
@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {

    @After
    public void tearDown() {
        // Logging out keeps the token saved by reportEventPostsEventWithHeadersToHost out of the
        // X-token header of requests made by later tests.
        DbManager.getInstance().onLogout();
    }

    /** The first event the server decoded with that name and a value holding each part (waits for it), or null. */
    private static JsonObject awaitEvent(String name, String... valueParts) throws InterruptedException {
        // Polls up to 500 times with a 20 ms sleep between rounds, about ten seconds in all, then
        // returns null, which the caller's assertion or dereference turns into a failure.
        for (int i = 0; i < 500; i++) {
            for (JsonObject event : TestQXApplication.server().events) {
                // A match needs the exact event name, and every given part must appear as a
                // substring of the value string. With no parts, allMatch over an empty stream is
                // true, so the name alone decides.
                if (event.get("event").getAsString().equals(name) && Arrays.stream(valueParts)
                        .allMatch(part -> event.get("value").getAsString().contains(part))) {
                    return event;
                }
            }
            Thread.sleep(20);
            // Idling the main looper between polls lets any work posted to the main thread run;
            // sleeping alone would leave that work queued.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    @Test
    public void reportEventPostsEventWithHeadersToHost() throws Exception {
        UserInfoEntity user = new UserInfoEntity();
        user.setToken("report-token");
        // A saved user with a token makes the report carry that token, and that is how the
        // matching request is picked out of the recorded headers below.
        DbManager.getInstance().saveOrUpdateLoginUserInfo(user);
        HashMap<String, String> value = new HashMap<>();
        value.put("from", "test");
        Context context = QXApplication.getInstance();

        // A non-empty name makes reportEvent return true. The event is then awaited rather than
        // read at once.
        assertTrue(ReportManager.getInstance().reportEvent(context, "qxReportTest", value));

        JsonObject event = awaitEvent("qxReportTest");
        assertEquals("cn.smarthelper.wifi", event.get("app").getAsString());
        assertEquals("official", event.get("channel").getAsString());
        // The value map arrives as a JSON string inside the event, so the map {from=test} is
        // compared as the text {"from":"test"}, not as a nested object.
        assertEquals("{\"from\":\"test\"}", event.get("value").getAsString());
        assertEquals(DeviceInfoManager.getInstance().getUuid(), event.get("did").getAsString());
        Map<String, List<String>> headers = null;
        // Keeps the last recorded header set whose X-token equals this test's token. If none
        // matches, headers stays null and the next line throws.
        for (Map<String, List<String>> h : TestQXApplication.server().eventHeaders) {
            if (h.containsKey("X-token") && h.get("X-token").get(0).equals("report-token")) {
                headers = h;
            }
        }
        // Header keys are looked up in the casing the server records, such as User-agent and X-cl.
        assertEquals(UserAgent.getUserAgent(), headers.get("User-agent").get(0));
        assertEquals("official", headers.get("X-cl").get(0));
        assertEquals(DeviceInfoManager.getInstance().getUuid(), headers.get("X-did").get(0));
        assertEquals(QXApplication.getInstance().getVersionName(), headers.get("X-v").get(0));
        assertEquals(DeviceInfoManager.getInstance().getSysInfoJson(), headers.get("X-info").get(0));
        // Stops the X-info equality above from passing trivially when both sides are empty.
        assertFalse(headers.get("X-info").get(0).isEmpty());
    }

    @Test
    public void adCallbacksReachServerAsAdsEvents() throws Exception {
        // The banner load and the listener binding both take an activity, so a real one is built
        // and set up.
        BaseActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        List<TTNativeExpressAd> ads = new ArrayList<>();
        // The listener only collects loaded ads and its onError does nothing, so a failed load
        // surfaces as an IndexOutOfBoundsException at ads.get(0).
        ChuanShanJiaManager.getInstance().loadBannerAd(activity, 300, 100, "slot-report", 1, new ChuanShanJiaManager.NativeExpressLoadListener() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                ads.addAll(list);
            }
        });
        // Draining the main looper delivers the load callback before the ad list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Listeners are bound before performClick so that the click produces the onAdClicked event
        // asserted below. The null last argument is passed as it stands.
        ChuanShanJiaManager.getInstance().bindExpressAdListeners(activity, "slot-report", ads.get(0), null);
        ads.get(0).getExpressAdView().performClick();

        // Each ad callback arrives as an appChuanShanJiaAdsEvent whose JSON value holds slotCode,
        // action and actionName, so matching on these fragments tells the load apart from the
        // click.
        assertNotNull(awaitEvent("appChuanShanJiaAdsEvent", "\"slotCode\":\"slot-report\"",
                "\"action\":\"onNativeExpressAdLoad\"", "\"actionName\":\"banner广告数据加载成功\""));
        assertNotNull(awaitEvent("appChuanShanJiaAdsEvent", "\"slotCode\":\"slot-report\"",
                "\"action\":\"onAdClicked\"", "\"actionName\":\"广告被点击\""));
    }

    @Test
    public void emptyNameOrSlotSendsNothing() throws Exception {
        LocalServer server = TestQXApplication.server();
        Context context = QXApplication.getInstance();
        // An empty event name is rejected at once, and reportEvent returns false.
        assertFalse(ReportManager.getInstance().reportEvent(context, "", new HashMap<>()));
        // An empty slot code must send nothing, while the next call, with a real slot and a null
        // action, still reports and acts as a marker.
        ReportManager.getInstance().onAdsEvent(context, "", "onAdShow", "qxEmptySlot");
        ReportManager.getInstance().onAdsEvent(context, "slot-marker", null, "qxAfterEmpty");

        // Waiting for the marker first gives any event from the empty-slot call the same time to
        // arrive before the scan below.
        assertNotNull(awaitEvent("appChuanShanJiaAdsEvent", "qxAfterEmpty"));
        // No recorded event may have an empty name, and none may carry the empty-slot call's last
        // argument.
        for (JsonObject event : server.events) {
            assertFalse(event.get("event").getAsString().isEmpty());
            assertFalse(event.toString().contains("qxEmptySlot"));
        }
    }
}
