/*
 * Receives the outcome of a reward video load, forwards it to the caller's RewardVideoCallback,
 * and reports errors and successful loads to ReportManager. When a loaded ad arrives, it attaches
 * a RewardVideoInteractionListener that reads this object's callback, activity and slot id. Later
 * playback events are therefore reported under the same slot.
 */
package com.jaltetix.wifi.ads;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.report.ReportManager;

class RewardVideoLoadListener implements TTAdNative.RewardVideoAdListener {
    final ChuanShanJiaManager manager;
    final ChuanShanJiaManager.RewardVideoCallback callback;
    final String codeId;
    final BaseActivity activity;

    RewardVideoLoadListener(ChuanShanJiaManager manager, ChuanShanJiaManager.RewardVideoCallback callback, BaseActivity activity, String codeId) {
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
        ReportManager.getInstance().onAdsEvent(activity, codeId, "onError", "激励视频加载广告失败,code = " + code + ",message = " + message);
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        if (null != callback) {
            callback.onRewardVideoAdLoad(ad);
        }
        ReportManager.getInstance().onAdsEvent(activity, codeId, "onRewardVideoAdLoad", "激励视频广告数据加载成功");

        // 设置交互回调
        if (null != ad) {
            // The interaction listener is attached after the caller has already seen the ad; a
            // null ad gets none.
            ad.setRewardAdInteractionListener(new RewardVideoInteractionListener(this));
        }
    }

    @Override
    public void onRewardVideoCached() {
        if (null != callback) {
            callback.onRewardVideoCached();
        }
    }

    @Override
    public void onRewardVideoCached(TTRewardVideoAd ad) {
        if (null != callback) {
            callback.onRewardVideoCached();
        }
    }
}
