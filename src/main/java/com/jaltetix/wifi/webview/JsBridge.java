/*
 * Exposes methods to page JavaScript through @JavascriptInterface and answers each one
 * asynchronously by calling the page's global msgToJS(func, uuid, json) function. Each request
 * carries a uuid that the page uses to match the reply. Results are maps keyed by BridgeConstants,
 * turned into JSON, escaped, and loaded as a javascript: URL on the Activity's UI thread. getInfo
 * resolves a key on a named worker thread by reflecting over public methods tagged @JsMethod.
 * Workers are tracked by name so a repeat request is ignored while one is still running.
 * Navigation-bar and close-page requests are forwarded to the owning QXWebView.
 */
package com.jaltetix.wifi.webview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.bean.LocationEntity;
import com.jaltetix.wifi.log.Logger;
import com.jaltetix.wifi.manager.DbManager;
import com.jaltetix.wifi.manager.DeviceInfoManager;
import com.jaltetix.wifi.manager.LocationManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

@SuppressWarnings({"unchecked"})
public class JsBridge {
    private QXWebView webView;
    private Context context;
    private String tag = "JsBridge";
    // Workers started by getInfo, matched by thread name. The list is copy-on-write so bridge
    // calls can iterate it while workers remove themselves.
    private List<Thread> threads = new CopyOnWriteArrayList<>();
    private LocationManager.LocationListener listener;

    public JsBridge(QXWebView webView) {
        this.webView = webView;
        this.context = webView.getContext();

    }


    // Does nothing when the view's context is not an Activity, because runOnUiThread is needed to
    // call loadUrl from bridge and worker threads.
    private void msgToJs(final String func, final String uuid, final String result) {
        Logger.debug(tag, "msgToJs() " + Thread.currentThread().getName() + "func = " + func + ",uin=" + uuid + ",value=" + result);
        if (webView.getContext() == null || !(webView.getContext() instanceof Activity)) {
            return;
        }
        ((Activity) (webView.getContext())).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug(tag, "msgToJs :  " + Thread.currentThread().getName() + " " + func + "-" + uuid + ":" + result);
                // Each argument is escaped and single-quoted. For example, func "getInfo", uuid
                // "a1" and result {"status":1} load
                // javascript:msgToJS('getInfo','a1','{"status":1}');. A null argument prints as
                // the text null.
                webView.loadUrl("javascript:msgToJS('" + escapeJs(func) + "','" + escapeJs(uuid) + "','" + escapeJs(result) + "');");
            }
        });
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example, it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    private void addThread(Thread thread) {
        this.threads.add(thread);
    }

    // Removes the first tracked thread with this name; any exception is logged and swallowed.
    private void removeThread(String thread) {
        try {
            Thread value = null;
            for (Thread t : threads) {
                if (t.getName().equals(thread)) {
                    value = t;
                    break;
                }
            }
            if (value != null) {
                this.threads.remove(value);
            }
        } catch (Exception e) {
            Logger.error(tag, "removeThread " + thread + " failed ," + e.getLocalizedMessage());
        }
    }

    // A null map sends nothing, so the page gets no reply. Nested maps, such as getLocation's
    // value map, become nested JSON objects.
    public synchronized void msgToJS(String func, String uuid, Map<String, Object> valueMap) {
        Logger.debug(tag, "sendMessage() " + Thread.currentThread().getName() + "func = " + func + ",uin=" + uuid + ",value=" + valueMap);
        if (valueMap == null) return;
        JSONObject jsonObject = new JSONObject(valueMap);
        msgToJs(func, uuid, jsonObject.toString());
    }


    @JavascriptInterface
    public void getInfo(final String uuid, final String thread) {
        Logger.debug(tag, "getInfo uin=" + uuid + ",params=" + thread);
        try {
            // If a worker with this name is still tracked, the method returns without replying, so
            // this uuid never gets an answer; only the earlier worker replies, under its own uuid.
            for (Thread t : threads) {
                if (t.getName().equals(thread)) {
                    Logger.debug(tag, "getInfo 旧线程仍然存在，不重新创建线程");
                    return;
                }
            }
        } catch (Exception e) {
            Logger.error(tag, "getInfo " + uuid + "-" + thread + " failed ," + e.getLocalizedMessage());
        }
        Logger.debug(tag, "getInfo 开始创建新线程");
        // The worker removes its own entry after replying, so a later request with the same name
        // starts a new worker.
        Thread infoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.debug(tag, "getInfo 启动线程获取返回参数");
                Map<String, Object> returnValue = getAppInformation(thread);
                msgToJS("getInfo", uuid, returnValue);
                removeThread(thread);
            }
        }, thread);
        // Added before start so the entry exists by the time the worker tries to remove it.
        addThread(infoThread);
        infoThread.start();


    }

    @JavascriptInterface
    public void getJSVersion(final String uuid) {
        Logger.debug(tag, "getJSVersion uin=" + uuid);
        Map<String, Object> map = new HashMap<>();
        // Always reports success, with the bridge version as the value.
        map.put(BridgeConstants.KEY_STATUS, BridgeConstants.STATUS_OK);
        map.put(BridgeConstants.KEY_MSG, "获取成功");
        map.put(BridgeConstants.KEY_KEY, "");
        map.put(BridgeConstants.KEY_VALUE, getBridgeVersion());
        msgToJS("getJSVersion", uuid, map);
    }


    @JavascriptInterface
    public void enableNavBar(final String uuid, final String enable) {
        Logger.debug(tag, "enableNavBar uin=" + uuid + ",enable = " + enable);
        // "1" shows the bar and "0" hides it. Any other value changes nothing but still gets a
        // success reply with value true.
        if (!TextUtils.isEmpty(enable)) {
            if (enable.equals("1")) {
                webView.notifyShowNavBar();
            } else if (enable.equals("0")) {
                webView.notifyHideNavBar();
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put(BridgeConstants.KEY_STATUS, BridgeConstants.STATUS_OK);
        map.put(BridgeConstants.KEY_MSG, "申请成功");
        map.put(BridgeConstants.KEY_KEY, "");
        map.put(BridgeConstants.KEY_VALUE, true);
        msgToJS("enableNavBar", uuid, map);
    }

    // getMethods returns only public methods, including inherited ones. The first method whose
    // @JsMethod value equals key is invoked with no arguments, so key "city" calls getCity. If
    // that call fails, it is logged and the loop keeps looking. A null or empty key returns null.
    protected Object getInfoByKey(String key) {
        Logger.debug(tag, "JSBridge getAPPInfoWithKey params = " + key);
        Method[] methods = JsBridge.class.getMethods();
        Object value = null;
        if (methods != null && key != null && !key.isEmpty()) {
            for (Method method : methods) {
                if (method == null) continue;
                JsMethod annotation = method.getAnnotation(JsMethod.class);
                if (annotation == null) continue;
                if (key.equals(annotation.value())) {
                    try {
                        value = method.invoke(this);
                        break;
                    } catch (IllegalAccessException e) {
                        Logger.error(tag, e.getLocalizedMessage());
                    } catch (InvocationTargetException e) {
                        Logger.error(tag, e.getLocalizedMessage());
                    }
                }
            }
            Logger.debug(tag, "getAPPInfoWithKey params=" + key + "value = " + value);
        }
        return value;
    }

    // A null or empty key becomes "" and is echoed under KEY_KEY. A null result, from an unknown
    // key or a getter returning null, gives STATUS_UNSUPPORTED with no value entry. For example,
    // "version" gives {key:"version", value:<name>, status:1, msg}.
    private Map<String, Object> getAppInformation(String params) {
        Logger.debug(tag, "getAPPInformation key=" + params);
        if (TextUtils.isEmpty(params))
            params = "";
        Map<String, Object> map = new HashMap<>();
        Object value = getInfoByKey(params);
        map.put(BridgeConstants.KEY_KEY, params);
        if (value != null) {
            map.put(BridgeConstants.KEY_VALUE, value);
            map.put(BridgeConstants.KEY_STATUS, BridgeConstants.STATUS_OK);
            map.put(BridgeConstants.KEY_MSG, "获取成功");
        } else {
            map.put(BridgeConstants.KEY_STATUS, BridgeConstants.STATUS_UNSUPPORTED);
            map.put(BridgeConstants.KEY_MSG, "暂不支持");
        }
        return map;
    }

    @JavascriptInterface
    public void getLocation(final String uuid) {
        Logger.debug(tag, "location uin=" + uuid);
        // Reads the cached location only. A null entity gives STATUS_FAIL, with an empty string as
        // the value.
        LocationEntity entity = LocationManager.getInstance().getLocation();
        Map<String, Object> map = new HashMap<>();
        if (entity != null) {
            map.put(BridgeConstants.KEY_STATUS, BridgeConstants.STATUS_OK);
            map.put(BridgeConstants.KEY_MSG, "获取成功");
            map.put(BridgeConstants.KEY_KEY, "");
            Map<String, Object> value = new HashMap<>();
            value.put("lat", entity.getLatitude());
            value.put("lng", entity.getLongitude());
            value.put("province", entity.getProvince());
            value.put("city", entity.getCity());
            value.put("district", entity.getDistrict());
            value.put("cityCode", entity.getCityCode());
            value.put("adCode", entity.getAdCode());
            value.put("address", entity.getAddress());
            value.put("street", entity.getStreet());
            map.put(BridgeConstants.KEY_VALUE, value);
        } else {
            map.put(BridgeConstants.KEY_STATUS, BridgeConstants.STATUS_FAIL);
            map.put(BridgeConstants.KEY_MSG, "获取失败,定位缓存为空");
            map.put(BridgeConstants.KEY_KEY, "");
            map.put(BridgeConstants.KEY_VALUE, "");
        }
        msgToJS("getLocation", uuid, map);
    }

    @JavascriptInterface
    public void requestShare(final String title, final String content, final String url, final String type, final String uin) {

    }

    // The @JsMethod values are the keys that getInfo accepts from pages, so renaming one changes
    // what pages must send.
    @JsMethod("city")
    public String getCity() {
        return LocationManager.getInstance().getCity();
    }

    @JsMethod("adCode")
    public String getAdCode() {
        return LocationManager.getInstance().getAdCode();
    }

    @JsMethod("udid")
    public String getUdid() {
        return DeviceInfoManager.getInstance().getUuid();
    }

    @JsMethod("phone")
    public String getPhone() {
        // With no logged-in user this returns "", which is non-null, so getAppInformation still
        // reports STATUS_OK.
        return DbManager.getInstance().getLoginUserInfo() != null ? DbManager.getInstance().getLoginUserInfo().getMobile() : "";
    }

    @JsMethod("token")
    public String getToken() {
        return DbManager.getInstance().getToken();
    }

    @JsMethod("version")
    public String getVersion() {
        return QXApplication.getInstance().getVersionName();
    }

    @JsMethod("channel")
    public String getChannel() {
        return QXApplication.getInstance().getChannel();
    }

    @JsMethod("xinfo")
    public String getXinfo() {
        return DeviceInfoManager.getInstance().getSysInfoJson();
    }

    @JavascriptInterface
    public void closePage(String uuid) {
        Logger.debug(tag, "closePage uin=" + uuid);
        // Asks the view to treat the page as finished; no reply is sent to the page.
        webView.notifyPageFinished();
    }


    // Static so the version can be read without a bridge instance.
    public static String getBridgeVersion() {
        return BridgeConstants.VERSION;
    }


}
