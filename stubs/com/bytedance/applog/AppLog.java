// Stand-in for the 火山引擎 AppLog analytics SDK com.bytedance.applog, which can't be had here: calls are recorded in the log.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;

public class AppLog {
    private static final String TAG = "AppLog";

    /**
     * This stub only logs the config, whereas the real AppLog.init starts the SDK and its event
     * reporting.
     */
    public static void init(Context context, InitConfig config) {
        Log.i(TAG, "init " + config);
    }

    public static void onEventV3(String event, JSONObject params) {
        Log.i(TAG, "onEventV3 event = " + event + ",params = " + params);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void setHeaderInfo(HashMap<String, Object> header) {
        Log.i(TAG, "setHeaderInfo " + header);
    }
}
