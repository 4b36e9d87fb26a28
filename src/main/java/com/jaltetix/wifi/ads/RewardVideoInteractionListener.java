/*
 * Relays the playback events of a loaded reward video to the caller's RewardVideoCallback and, for
 * most of them, to ReportManager. It holds no state of its own. Callback, activity and slot id are
 * read from the RewardVideoLoadListener that created it, so every report carries the slot id of
 * the original loadRewardVideoAd call. A null callback is allowed; the report still goes out.
 */
package com.jaltetix.wifi.ads;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.jaltetix.wifi.report.ReportManager;

/**
 * 激励视频广告交互事件
 */
class RewardVideoInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {
    /**
     * Set in RewardVideoLoadListener.onRewardVideoAdLoad to that listener itself, so it is not
     * null there.
     */
    final RewardVideoLoadListener loadListener;

    RewardVideoInteractionListener(RewardVideoLoadListener listener) {
        this.loadListener = listener;
    }

    @Override
    public void onAdShow() {
        if (null != loadListener.callback) {
            loadListener.callback.onAdShow();
        }
        ReportManager.getInstance().onAdsEvent(loadListener.activity, loadListener.codeId, "onAdShow", "激励视频广告展示");
    }

    @Override
    public void onAdVideoBarClick() {
        // Bar clicks and video errors are forwarded to the caller but not reported.
        if (null != loadListener.callback) {
            loadListener.callback.onAdVideoBarClick();
        }
    }

    @Override
    public void onAdClose() {
        if (null != loadListener.callback) {
            loadListener.callback.onAdClose();
        }
        ReportManager.getInstance().onAdsEvent(loadListener.activity, loadListener.codeId, "onAdClose", "激励视频广告关闭");
    }

    /**
     * 激励视频播放完成回调
     */
    @Override
    public void onVideoComplete() {
        if (null != loadListener.callback) {
            loadListener.callback.onVideoComplete();
        }
        ReportManager.getInstance().onAdsEvent(loadListener.activity, loadListener.codeId, "onVideoComplete", "激励视频播放完成");

    }

    @Override
    public void onVideoError() {
        if (null != loadListener.callback) {
            loadListener.callback.onVideoError();
        }
    }

    /**
     * 奖励验证回调
     *
     * @param rewardVerify 是否有效
     * @param rewardAmount 奖励的数量
     * @param rewardName   奖励的名称
     */
    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String message) {
        if (null != loadListener.callback) {
            loadListener.callback.onRewardVerify(rewardVerify, rewardAmount, rewardName, code, message);
        }
        // On success the report text ends with the success word only. On failure it appends code
        // and message: rewardVerify false, code 5 and message "x" give the failure word followed
        // by "5,x".
        ReportManager.getInstance().onAdsEvent(loadListener.activity, loadListener.codeId, "onRewardVerify", "激励视频验证结果-" + (rewardVerify ? "成功" : "失败" + code + "," + message));

    }

    @Override
    public void onSkippedVideo() {
        if (null != loadListener.callback) {
            loadListener.callback.onSkippedVideo();
        }
        ReportManager.getInstance().onAdsEvent(loadListener.activity, loadListener.codeId, "onSkippedVideo", "激励视频广告跳过");
    }
}
