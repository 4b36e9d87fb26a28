// Stand-in for the 优量汇 (GDT) ad SDK com.qq.e, which can't be had here.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

/**
 * 只拉取：经主线程回调onADLoaded，广告半小时后过期
 */
public class SplashAD {
    private static final long EXPIRE_MILLIS = 30 * 60 * 1000L;
    private final String posId;
    private final SplashADZoomOutListener listener;

    public SplashAD(Context context, String posId, SplashADZoomOutListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        Log.i("SplashAD", "fetchAdOnly posId = " + posId);
        // Fetching never fails, so onNoAD is never called, and there is no showAd.
        new Handler(Looper.getMainLooper()).post(() -> listener.onADLoaded(SystemClock.elapsedRealtime() + EXPIRE_MILLIS));
    }
}
