/*
 * Loads QXWebViewActivity on a local URL and calls the object it registers as QXJSBridge directly,
 * the way page script would. Each bridge call replies by loading a javascript:msgToJS(func, uuid,
 * json) URL. answer() waits for that URL and parses the JSON back out, so the tests check the
 * replies and also the effects on the title bar and on finishing. The two pieces of state that
 * other tests share are reset in finally blocks: the saved login user and the LocationManager
 * singleton.
 */
package com.jaltetix.wifi.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;

import com.jaltetix.wifi.R;
import com.jaltetix.wifi.bean.UserInfoEntity;
import com.jaltetix.wifi.manager.DbManager;
import com.jaltetix.wifi.manager.DeviceInfoManager;
import com.jaltetix.wifi.manager.LocationManager;
import com.jaltetix.wifi.ui.QXWebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    /**
     * Set by page() and read by web(), so every test must call page() before using web() or
     * answer().
     */
    private QXWebViewActivity activity;

    private JsBridge page() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QXWebViewActivity.class)
                .putExtra(QXWebViewActivity.EXTRA_URL_KEY, "http://127.0.0.1/bridge");
        activity = Robolectric.buildActivity(QXWebViewActivity.class, intent).setup().get();
        // Returns the object the activity registered under the script name QXJSBridge, cast to
        // JsBridge.
        return (JsBridge) web().getJavascriptInterface("QXJSBridge");
    }

    private ShadowWebView web() {
        return shadowOf((QXWebView) activity.findViewById(R.id.webView));
    }

    /** The page's msgToJS(func, uuid, json) call that the bridge last made, as JSON. */
    private JSONObject answer(String func, String uuid) throws Exception {
        String prefix = "javascript:msgToJS('" + func + "','" + uuid + "','";
        // Tries up to 200 times, 10 ms apart, idling the main looper so that a reply posted from
        // another thread reaches the web view. String.valueOf turns a null URL, before any load,
        // into the text "null".
        for (int i = 0; i < 200 && !String.valueOf(web().getLastLoadedUrl()).startsWith(prefix); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String url = web().getLastLoadedUrl();
        assertTrue(url, url.startsWith(prefix));
        // Drops the prefix and the three closing characters, then undoes the escaping of single
        // quotes and backslashes before parsing. Only the last loaded URL is looked at, so an
        // earlier reply is lost once a newer one loads.
        return new JSONObject(url.substring(prefix.length(), url.length() - 3).replace("\\'", "'").replace("\\\\", "\\"));
    }

    @Test
    public void getInfoAnswersEachKeyThroughMsgToJS() throws Exception {
        UserInfoEntity user = new UserInfoEntity();
        user.setToken("tk-js");
        user.setMobile("13900000000");
        // The saved user supplies the token and phone answers. onLogout in the finally block
        // removes the user so later tests start logged out.
        DbManager.getInstance().saveOrUpdateLoginUserInfo(user);
        try {
            JsBridge bridge = page();
            // The udid, xinfo, city and adCode values are read from the managers while the test
            // runs rather than written out, while version, channel, token and phone are fixed.
            String[][] expected = {{"version", "1.0.0"}, {"channel", "official"}, {"token", "tk-js"},
                    {"udid", DeviceInfoManager.getInstance().getUuid()}, {"phone", "13900000000"},
                    {"xinfo", DeviceInfoManager.getInstance().getSysInfoJson()},
                    {"city", LocationManager.getInstance().getCity()}, {"adCode", LocationManager.getInstance().getAdCode()}};
            for (String[] pair : expected) {
                // Every call gets its own uuid, so the uuid in the prefix proves that the reply
                // belongs to this key and is not the previous one.
                bridge.getInfo("u-" + pair[0], pair[0]);
                JSONObject json = answer("getInfo", "u-" + pair[0]);
                assertEquals(pair[0], 1, json.getInt("status"));
                assertEquals(pair[0], pair[1], json.getString("value"));
            }
            // A key outside the supported set gets status -1 and a message instead of a value.
            bridge.getInfo("u-x", "wallet");
            JSONObject json = answer("getInfo", "u-x");
            assertEquals(-1, json.getInt("status"));
            assertEquals("暂不支持", json.getString("msg"));
        } finally {
            DbManager.getInstance().onLogout();
        }
    }

    @Test
    public void versionNavBarAndClosePage() throws Exception {
        JsBridge bridge = page();
        bridge.getJSVersion("v1");
        assertEquals("1.0", answer("getJSVersion", "v1").getString("value"));
        View titlebar = activity.findViewById(R.id.titlebarWebView);
        // An argument of "0" hides the title bar and "1" shows it again. Only the reply to the
        // second call is checked.
        bridge.enableNavBar("n0", "0");
        assertEquals(View.GONE, titlebar.getVisibility());
        bridge.enableNavBar("n1", "1");
        assertEquals(View.VISIBLE, titlebar.getVisibility());
        assertEquals(1, answer("enableNavBar", "n1").getInt("status"));
        bridge.closePage("c1");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getLocationAnswersTheCachedLocationOrFails() throws Exception {
        // Clearing the static instance means the next getInstance does not reuse an existing
        // object, so the first getLocation finds an empty cache. The finally block clears it again
        // so the located instance does not reach other tests.
        ReflectionHelpers.setStaticField(LocationManager.class, "instance", null);
        try {
            located(page());
        } finally {
            ReflectionHelpers.setStaticField(LocationManager.class, "instance", null);
        }
    }

    private void located(JsBridge bridge) throws Exception {
        bridge.getLocation("l0");
        // With an empty cache the reply has status 0 and a message, and no value.
        JSONObject failed = answer("getLocation", "l0");
        assertEquals(0, failed.getInt("status"));
        assertEquals("获取失败,定位缓存为空", failed.getString("msg"));

        Context app = RuntimeEnvironment.getApplication();
        // Fine location is granted and a GPS fix is set as the system's last known location before
        // startLocation. The reply's lat and lng are then expected to equal this fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        fix.setTime(1000L);
        android.location.LocationManager system = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
        LocationManager.getInstance().startLocation(app);
        // Waits up to 2 s for the manager's location to fill, because it may arrive after
        // startLocation returns.
        for (int i = 0; i < 200 && LocationManager.getInstance().getLocation() == null; i++) {
            Thread.sleep(10);
        }
        bridge.getLocation("l1");
        JSONObject located = answer("getLocation", "l1");
        assertEquals(1, located.getInt("status"));
        assertEquals(31.2, located.getJSONObject("value").getDouble("lat"), 1e-9);
        assertEquals(121.5, located.getJSONObject("value").getDouble("lng"), 1e-9);
    }
}
