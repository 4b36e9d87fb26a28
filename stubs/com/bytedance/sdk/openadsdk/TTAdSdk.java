// Stand-in for the 穿山甲 (Pangle) ad SDK com.bytedance.sdk.openadsdk, which can't be had here.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    private static final TTAdManager AD_MANAGER = new TTAdManager();

    /**
     * 记录配置，成功结果经主线程回调
     */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        Log.i("TTAdSdk", "init appId = " + config.appId + ",appName = " + config.appName
                + ",allowShowNotify = " + config.allowShowNotify + ",debug = " + config.debug);
        // Init always succeeds, and the context is not used: fail is never called, unlike the real
        // SDK.
        TTAdNative.post(callback::success);
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }
}
