/*
 * Forwards click, show, skip and countdown-end events of a displayed splash ad to the caller's
 * SplashAdCallback, then reports each one to ReportManager. Callback, activity and slot id come
 * from the SplashLoadListener that attached it in onSplashAdLoad, and a null callback only skips
 * the forwarding.
 */
package com.jaltetix.wifi.ads;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.jaltetix.wifi.report.ReportManager;

class SplashInteractionListener implements TTSplashAd.AdInteractionListener {
    final SplashLoadListener loadListener;

    SplashInteractionListener(SplashLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onAdClicked(View view, int type) {
        if (null != loadListener.callback) {
            loadListener.callback.onAdClicked(view, type);
        }
        ReportManager.getInstance().onAdsEvent(loadListener.activity, loadListener.codeId, "onAdClicked", "开屏广告被点击");
    }

    @Override
    public void onAdShow(View view, int type) {
        if (null != loadListener.callback) {
            loadListener.callback.onAdShow(view, type);
        }
        ReportManager.getInstance().onAdsEvent(loadListener.activity, loadListener.codeId, "onAdShow", "开屏广告展示");
    }

    @Override
    public void onAdSkip() {
        if (null != loadListener.callback) {
            loadListener.callback.onAdSkip();
        }
        ReportManager.getInstance().onAdsEvent(loadListener.activity, loadListener.codeId, "onAdSkip", "开屏广告跳过");
    }

    @Override
    public void onAdTimeOver() {
        if (null != loadListener.callback) {
            loadListener.callback.onAdTimeOver();
        }
        ReportManager.getInstance().onAdsEvent(loadListener.activity, loadListener.codeId, "onAdTimeOver", "开屏广告倒计时结束");
    }
}
