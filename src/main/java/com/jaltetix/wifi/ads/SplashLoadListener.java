/*
 * Receives the result of loadSplashAd's request and forwards the error, timeout or loaded ad to
 * the caller's SplashAdCallback. Each of these three events is then reported to ReportManager with
 * the slot id. A loaded ad gets a SplashInteractionListener that reads this object's callback,
 * activity and slot id for the display events that follow.
 */
package com.jaltetix.wifi.ads;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.report.ReportManager;

class SplashLoadListener implements TTAdNative.SplashAdListener {
    final ChuanShanJiaManager manager;
    final ChuanShanJiaManager.SplashAdCallback callback;
    final String codeId;
    final BaseActivity activity;

    SplashLoadListener(ChuanShanJiaManager manager, ChuanShanJiaManager.SplashAdCallback callback, BaseActivity activity, String codeId) {
        this.manager = manager;
        this.callback = callback;
        this.activity = activity;
        this.codeId = codeId;
    }

    @Override
    public void onError(int code, String message) {
        if (null != callback) {
            callback.onError(code, message);
        }
        ReportManager.getInstance().onAdsEvent(activity, codeId, "onError", "开屏广告加载广告失败,code = " + code + ",message = " + message);
    }

    @Override
    public void onTimeout() {
        if (null != callback) {
            callback.onTimeout();
        }
        ReportManager.getInstance().onAdsEvent(activity, codeId, "onAdTimtOut", "开屏广告加载超时");
    }

    @Override
    public void onSplashAdLoad(TTSplashAd ad) {
        if (null != callback) {
            callback.onSplashAdLoad(ad);
        }
        ReportManager.getInstance().onAdsEvent(activity, codeId, "onNativeExpressAdLoad", "开屏广告数据加载成功");

        // 设置交互回调
        if (null != ad) {
            ad.setSplashInteractionListener(new SplashInteractionListener(this));
        }
    }
}
