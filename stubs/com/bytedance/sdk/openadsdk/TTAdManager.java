// Stand-in for the 穿山甲 (Pangle) ad SDK com.bytedance.sdk.openadsdk, which can't be had here.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
