// Stand-in for the 腾讯 Bugly crash-report SDK com.tencent.bugly, which can't be had here: calls are recorded in the log.
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public class Bugly {
    private static final String TAG = "Bugly";

    public static void init(Context context, String appId, boolean debug) {
        Log.i(TAG, "init appId = " + appId + ",debug = " + debug);
    }

    public static void setAppChannel(Context context, String channel) {
        Log.i(TAG, "setAppChannel " + channel);
    }
}
