// Stand-in for the 火山引擎 AppLog analytics SDK com.bytedance.applog, which can't be had here: calls are recorded in the log.
// The SDK's short-named event class; its public name is not known, so it keeps the name "o".
package com.bytedance.applog;

import android.util.Log;

import java.util.Map;

public class o {
    private static final String TAG = "AppLog";

    public static void a(String category, String tag, String label, Map params) {
        Log.i(TAG, "o.a category = " + category + ",tag = " + tag + ",label = " + label + ",params = " + params);
    }

    public static void b(String category, String tag, String label, Map params) {
        Log.i(TAG, "o.b category = " + category + ",tag = " + tag + ",label = " + label + ",params = " + params);
    }

    public static void c(String category, String tag, String label, String extra, Map params) {
        Log.i(TAG, "o.c category = " + category + ",tag = " + tag + ",label = " + label + ",extra = " + extra + ",params = " + params);
    }
}
