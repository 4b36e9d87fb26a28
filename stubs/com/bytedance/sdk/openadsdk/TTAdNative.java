// Stand-in for the 穿山甲 (Pangle) ad SDK com.bytedance.sdk.openadsdk, which can't be had here.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 每次请求都经主线程回答一条普通广告
 */
public class TTAdNative {
    private static final String TAG = "TTAdNative";
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * The timeout is only logged: the stub never calls onTimeout or onError, while the real SDK
     * reports a timeout or a failed request through them.
     */
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        Log.i(TAG, "loadSplashAd codeId = " + adSlot.codeId + ",timeout = " + timeout);
        post(() -> listener.onSplashAdLoad(new TTSplashAd()));
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAd("loadBannerExpressAd", adSlot, listener);
    }

    public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAd("loadInteractionExpressAd", adSlot, listener);
    }

    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAd("loadNativeExpressAd", adSlot, listener);
    }

    /**
     * Every load succeeds with exactly one ad. The real SDK can answer onError instead.
     */
    private void loadExpressAd(String method, AdSlot adSlot, NativeExpressAdListener listener) {
        Log.i(TAG, method + " codeId = " + adSlot.codeId);
        post(() -> {
            List<TTNativeExpressAd> ads = new ArrayList<>();
            ads.add(new TTNativeExpressAd(context, adSlot));
            listener.onNativeExpressAdLoad(ads);
        });
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        Log.i(TAG, "loadRewardVideoAd codeId = " + adSlot.codeId);
        post(() -> {
            TTRewardVideoAd ad = new TTRewardVideoAd();
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached(ad);
        });
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }
}
