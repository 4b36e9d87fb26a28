/*
 * Wraps the ByteDance AppLog analytics SDK. init builds an InitConfig with the application's
 * channel and starts the SDK. trackEvent packs a map into a JSON event, onResume and onPause
 * forward page lifecycle, and setHeaderInfo passes custom header fields. The three static logEvent
 * methods pass their arguments straight through to the SDK.
 */
package com.jaltetix.wifi.manager;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.google.gson.Gson;
import com.jaltetix.wifi.QXApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计帮助类
 */
public class AppLogHelper {

    private final static String TAG = "QXAPPLogHelper";

    private static AppLogHelper instance = null;

    private AppLogHelper() {
    }

    public static void logEvent(String category, String tag, String label, HashMap params) {
        com.bytedance.applog.o.a(category, tag, label, params);
    }

    public static void logEventV3(String category, String tag, String label, HashMap params) {
        com.bytedance.applog.o.b(category, tag, label, params);
    }

    public static void logEventExtra(String category, String tag, String label, String extra, Map params) {
        com.bytedance.applog.o.c(category, tag, label, extra, params);
    }

    public static AppLogHelper getInstance() {
        if (instance == null) {
            instance = new AppLogHelper();
        }
        return instance;
    }

    /**
     * 初始化统计
     */
    public void init() {
        // The channel comes from QXApplication, and the SDK is initialized against the application
        // instance rather than any Activity.
        InitConfig config = new InitConfig("YOUR_APP_ID", QXApplication.getInstance().getChannel());
        config.setUriConfig(0);
        config.setEnablePlay(false);
        config.setAbEnable(true);
        config.setAutoStart(true);
        AppLog.init(QXApplication.getInstance(), config);
    }

    /**
     * 上传事件
     *
     * @param eventName  事件名称
     * @param datas 上传数据
     */
    public void trackEvent(String eventName, HashMap<String, Object> datas) {
        // The whole map is serialized by Gson into one string stored under "eventValue"; a null or
        // empty map sends an empty JSON object, and the event is still sent if put throws.
        JSONObject object = new JSONObject();
        try {
            if (datas != null && datas.size() > 0) {
                object.put("eventValue", new Gson().toJson(datas));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3(eventName, object);
    }

    /**
     * App日志采集统计
     */
    public void onResume(Context context) {
        AppLog.onResume(context);
    }

    /**
     * App日志采集统计
     */
    public void onPause(Context context) {
        AppLog.onPause(context);
    }

    /**
     * 设置动态的设备header
     */
    public void setHeaderInfo(Map<String, Object> header) {
        // Null or empty headers are ignored; the entries are copied into a new HashMap because
        // AppLog.setHeaderInfo takes a HashMap.
        if (header == null || header.isEmpty()) {
            return;
        }
        HashMap<String,Object> myData = new HashMap<>();
        myData.putAll(header);
        AppLog.setHeaderInfo(myData);
    }

    /**
     * Does nothing; no SDK state is released here.
     */
    public void release() {
    }

}
