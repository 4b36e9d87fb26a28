/*
 * Checks that the app's analytics wrappers pass their arguments on as given. Each test makes its
 * calls and then compares, in order, the messages logged under each tag against the expected text.
 * ShadowLog is cleared before each test, so only that test's lines are compared.
 */
package com.jaltetix.wifi.report;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.manager.AppLogHelper;
import com.jaltetix.wifi.manager.StatisticsManager;
import com.jaltetix.wifi.manager.ThirdPartManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/** AppLogHelper, StatisticsManager and ThirdPartManager reach their SDK stand-ins, which write each call to the log. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Before
    public void setUp() {
        ShadowLog.clear();
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void appLogHelperEventsReachAppLog() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("k", 1);
        // Each of the three static helpers logs under the AppLog tag with its own prefix, and a
        // null params map is printed as null.
        AppLogHelper.logEvent("工具", "clear", "清理", params);
        AppLogHelper.logEventV3("工具", "clear", "清理", null);
        AppLogHelper.logEventExtra("信息流", "home", "首页", "close", params);
        // trackEvent wraps a non-empty map as a JSON string under eventValue and logs that object
        // as JSON, hence the escaped quotes; an empty map gives an empty object with no
        // eventValue.
        AppLogHelper.getInstance().trackEvent("qxTrack", params);
        AppLogHelper.getInstance().trackEvent("qxTrackEmpty", new HashMap<>());
        assertEquals(Arrays.asList(
                "o.a category = 工具,tag = clear,label = 清理,params = {k=1}",
                "o.b category = 工具,tag = clear,label = 清理,params = null",
                "o.c category = 信息流,tag = home,label = 首页,extra = close,params = {k=1}",
                "onEventV3 event = qxTrack,params = {\"eventValue\":\"{\\\"k\\\":1}\"}",
                "onEventV3 event = qxTrackEmpty,params = {}"), logs("AppLog"));
    }

    @Test
    public void statisticsAndThirdPartyCallsReachUmengAndBugly() {
        Context context = QXApplication.getInstance();
        StatisticsManager stats = StatisticsManager.getInstance();
        HashMap<String, String> properties = new HashMap<>();
        properties.put("from", "home");
        stats.onEvent(context, "qx_click");
        stats.onEventWithProperties(context, "qx_show", properties);
        // An empty properties map is logged just like onEvent, with no properties part.
        stats.onEventWithProperties(context, "qx_plain", new HashMap<>());
        stats.onPageStart(context, "HomePage");
        stats.onPageEnd(context, "HomePage");
        // Login and logout are logged as a profile sign-in carrying the user id, and a sign-off.
        stats.onUserLogin(context, "u-1");
        stats.onUserLogout(context);
        // init logs the configured app id with debug false, then the channel official, under a
        // second tag.
        ThirdPartManager.getInstance().init(context);
        assertEquals(Arrays.asList("onEvent eventId = qx_click", "onEvent eventId = qx_show,properties = {from=home}",
                "onEvent eventId = qx_plain", "onPageStart HomePage", "onPageEnd HomePage",
                "onProfileSignIn u-1", "onProfileSignOff"), logs("MobclickAgent"));
        assertEquals(Arrays.asList("init appId = YOUR_BUGLY_APP_ID,debug = false", "setAppChannel official"), logs("Bugly"));
    }
}
