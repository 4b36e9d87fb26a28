/*
 * Wraps the TTAdSdk ad SDK behind one shared instance. init starts the SDK asynchronously and,
 * only on success, stores the ad manager and the TTAdNative used for loading; each load method
 * rebuilds both from the application context if either is still null. Each loader first drops the
 * request when the slot id is empty or the application reports ads disabled, then builds an AdSlot
 * and starts an asynchronous load. Express ad results are forwarded inline, while splash and
 * reward video results go through SplashLoadListener and RewardVideoLoadListener, which later
 * attach interaction listeners. Most forwarded events are also sent to ReportManager with the
 * activity and slot id.
 */
package com.jaltetix.wifi.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.report.ReportManager;
import com.jaltetix.wifi.log.Logger;

import java.util.List;

/**
 * 穿山甲管理器
 */
public class ChuanShanJiaManager {
    private static final String TAG = "ChuanShanJiaManager";
    /**
     * Created on the first getInstance call; every later caller shares it, and with it the same
     * adManager and adNative.
     */
    private static ChuanShanJiaManager instance;

    /**
     * Both fields stay null until init's success callback runs. The load methods check them and
     * fetch fresh ones from TTAdSdk when either is null, so a load issued before init finishes
     * still gets a TTAdNative.
     */
    private TTAdManager adManager;
    private TTAdNative adNative;

    public static ChuanShanJiaManager getInstance() {
        if (null == instance) {
            instance = new ChuanShanJiaManager();
        }
        return instance;
    }

    /**
     * The SDK reports its result through the callback rather than on return, so a load method
     * called right after init may take the fallback path below. On failure only a log line is
     * written and both fields keep their previous values.
     */
    public void init(Context context) {
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .appName("智连WiFi管家")
                .allowShowNotify(false) //是否允许sdk展示通知栏提示
                .debug(false) //测试阶段打开，可以通过日志排查问题
                .build(), new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                adManager = TTAdSdk.getAdManager();
                if (null != adManager) {
                    // Here the TTAdNative is built from the context passed to init; the fallback
                    // in the load methods uses the application instance instead.
                    adNative = adManager.createAdNative(context);
                }
            }

            @Override
            public void fail(int code, String msg) {
                Logger.error(TAG, "code = " + code + ",errMsg = " + msg);
            }
        });
    }

    /**
     * 加载开屏广告
     *
     * @param activity
     * @param codeId
     * @param callback
     */
    public void loadSplashAd(BaseActivity activity, String codeId, SplashAdCallback callback) {
        // Splash is the only loader that answers a skipped request. It calls onTimeout so the
        // caller can carry on as if the ad had timed out; the other loaders return without telling
        // their listener anything.
        if (TextUtils.isEmpty(codeId) || QXApplication.getInstance().isAdDisabled()) {
            if (null != callback) {
                callback.onTimeout();
            }
            return;
        }
        //创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setImageAcceptedSize(1080, 1920)
                .build();
        // Fallback used when init has not yet succeeded: take the manager from TTAdSdk and create
        // the TTAdNative from the application context.
        if (null == adNative || null == adManager) {
            adManager = TTAdSdk.getAdManager();
            adNative = adManager.createAdNative(QXApplication.getInstance());
        }
        // 超时时间 3000 毫秒
        adNative.loadSplashAd(adSlot, new SplashLoadListener(this, callback, activity, codeId), 3000);
    }

    /**
     * 加载Banner广告
     *
     * @param activity
     * @param expressViewWidth  期望广告View的宽  dp
     * @param expressViewHeight 期望广告View的高 dp
     * @param codeId
     * @param adCount
     * @param listener
     */
    public void loadBannerAd(BaseActivity activity, float expressViewWidth, float expressViewHeight,
                             String codeId, int adCount, NativeExpressLoadListener listener) {
        // Width and ad count must be positive and the slot id non-empty; height is not checked.
        // For example width 0 or adCount 0 returns at once and the listener is never called, so
        // the caller cannot tell a rejected request from a pending one.
        if (expressViewWidth <= 0 || TextUtils.isEmpty(codeId) || adCount <= 0 || QXApplication.getInstance().isAdDisabled()) {
            return;
        }
        //创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setAdCount(adCount)
                .build();
        if (null == adNative || null == adManager) {
            adManager = TTAdSdk.getAdManager();
            adNative = adManager.createAdNative(QXApplication.getInstance());
        }
        // Errors and loaded ads go to the caller's listener first, which may be null, and then to
        // a report event tagged with this slot id.
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String errMsg) {
                if (null != listener) {
                    listener.onError(code, errMsg);
                }
                ReportManager.getInstance().onAdsEvent(activity, codeId, "onError", "banner广告加载广告失败,code = " + code + ",message = " + errMsg);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (null != listener) {
                    listener.onNativeExpressAdLoad(ads);
                }
                ReportManager.getInstance().onAdsEvent(activity, codeId, "onNativeExpressAdLoad", "banner广告数据加载成功");
            }
        });
    }

    /**
     * 加载插屏广告
     *
     * @param activity
     * @param expressViewWidth  期望广告View的宽  dp
     * @param expressViewHeight 期望广告View的高 dp
     * @param codeId
     * @param adCount
     * @param listener
     */
    public void loadInteractionAd(BaseActivity activity, float expressViewWidth, float expressViewHeight,
                                  String codeId, int adCount, NativeExpressLoadListener listener) {
        // Same guards as loadBannerAd; only the SDK call and the report text differ.
        if (expressViewWidth <= 0 || TextUtils.isEmpty(codeId) || adCount <= 0 || QXApplication.getInstance().isAdDisabled()) {
            return;
        }
        //创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setAdCount(adCount)
                .build();
        if (null == adNative || null == adManager) {
            adManager = TTAdSdk.getAdManager();
            adNative = adManager.createAdNative(QXApplication.getInstance());
        }
        // Results reach the listener and ReportManager in the same order as in the banner loader.
        adNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String errMsg) {
                if (null != listener) {
                    listener.onError(code, errMsg);
                }
                ReportManager.getInstance().onAdsEvent(activity, codeId, "onError", "插屏广告加载广告失败,code = " + code + ",message = " + errMsg);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (null != listener) {
                    listener.onNativeExpressAdLoad(ads);
                }
                ReportManager.getInstance().onAdsEvent(activity, codeId, "onNativeExpressAdLoad", "插屏广告数据加载成功");
            }
        });
    }


    /**
     * 加载信息流广告（模板渲染类型）
     *
     * @param activity
     * @param expressViewWidth  期望广告View的宽  dp
     * @param expressViewHeight 期望广告View的高 dp
     * @param codeId
     * @param adCount
     * @param listener
     */
    public void loadNativeExpressAd(BaseActivity activity, float expressViewWidth, float expressViewHeight,
                                    String codeId, int adCount, NativeExpressLoadListener listener) {
        // Same guards as loadBannerAd: positive width and count, non-empty slot id, ads enabled.
        if (expressViewWidth <= 0 || TextUtils.isEmpty(codeId) || adCount <= 0 || QXApplication.getInstance().isAdDisabled()) {
            return;
        }
        //创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setAdCount(adCount)
                .build();
        if (null == adNative || null == adManager) {
            adManager = TTAdSdk.getAdManager();
            adNative = adManager.createAdNative(QXApplication.getInstance());
        }
        // Each load reports through the listener first and then through ReportManager, using this
        // slot id.
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String errMsg) {
                if (null != listener) {
                    listener.onError(code, errMsg);
                }
                ReportManager.getInstance().onAdsEvent(activity, codeId, "onError", "信息流广告加载广告失败,code = " + code + ",message = " + errMsg);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (null != listener) {
                    listener.onNativeExpressAdLoad(ads);
                }
                ReportManager.getInstance().onAdsEvent(activity, codeId, "onNativeExpressAdLoad", "信息流广告数据加载成功");
            }
        });
    }

    /**
     * 加载激励视频广告
     *
     * @param activity     Activity
     * @param codeId       广告位ID
     * @param amount       透传给广告的扩展参数
     * @param callback     广告展示状态
     */
    public void loadRewardVideoAd(BaseActivity activity, String codeId, String amount, RewardVideoCallback callback) {
        // Unlike loadSplashAd, an empty slot id or disabled ads return without calling the
        // callback at all.
        if (TextUtils.isEmpty(codeId) || QXApplication.getInstance().isAdDisabled()) {
            return;
        }
        //创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setUserID("")
                .setMediaExtra(amount) // 额外参数
                .setOrientation(1) // 期望视频的播放方向：竖屏
                .build();
        // Same fallback as the other loaders when init has not yet produced a TTAdNative.
        if (null == adNative || null == adManager) {
            adManager = TTAdSdk.getAdManager();
            adNative = adManager.createAdNative(QXApplication.getInstance());
        }
        // The load listener keeps this callback, activity and slot id, so the interaction listener
        // it attaches after a successful load can reach them.
        adNative.loadRewardVideoAd(adSlot, new RewardVideoLoadListener(this, callback, activity, codeId));
    }

    /**
     * 绑定信息流广告交互
     *
     * @param activity
     * @param expressAd
     * @param listener
     */
    public void bindExpressAdListeners(BaseActivity activity, String codeId, TTNativeExpressAd expressAd, ExpressAdListener listener) {
        // A null ad binds nothing and reports nothing.
        if (null == expressAd) {
            return;
        }
        // Render failure and success go only to the listener. Click, show and dismiss are also
        // reported, and dismiss is reported under the event name "onAdClose".
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            /**
             * 渲染失败
             * @param view
             * @param msg
             * @param code
             */
            @Override
            public void onRenderFail(View view, String msg, int code) {
                if (null != listener) {
                    listener.onRenderFail(view, msg, code);
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                if (null != listener) {
                    listener.onRenderSuccess(view, width, height);
                }
            }

            @Override
            public void onAdClicked(View view, int type) {
                if (null != listener) {
                    listener.onAdClicked(view, type);
                }
                ReportManager.getInstance().onAdsEvent(activity, codeId, "onAdClicked", "广告被点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                if (null != listener) {
                    listener.onAdShow(view, type);
                }
                ReportManager.getInstance().onAdsEvent(activity, codeId, "onAdShow", "广告展示");
            }

            @Override
            public void onAdDismiss() {
                if (null != listener) {
                    listener.onAdDismiss();
                }
                ReportManager.getInstance().onAdsEvent(activity, codeId, "onAdClose", "广告关闭");
            }

        });
        //使用默认dislike弹出样式
        expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            // Showing the dislike dialog is neither forwarded nor reported.
            @Override
            public void onShow() {
            }

            // The enforce flag is dropped; only position and value reach the listener.
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                if (null != listener) {
                    listener.onDislikeSelected(position, value);
                }
                ReportManager.getInstance().onAdsEvent(activity, codeId, "onSelected", "点击不喜欢");
            }

            @Override
            public void onCancel() {
                if (null != listener) {
                    listener.onDislikeCancel();
                }
                ReportManager.getInstance().onAdsEvent(activity, codeId, "onCancel", "点击取消不喜欢");
            }
        });
    }


    /**
     * 信息流广告回调接口
     */
    public interface ExpressAdListener {

        /**
         * Receives the events bound by bindExpressAdListeners; every method is optional in the
         * sense that a null listener is skipped there.
         */
        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdDismiss();

        void onDislikeSelected(int position, String value);

        void onDislikeCancel();
    }

    /**
     * 信息流广告数据请求接口
     */
    public interface NativeExpressLoadListener {

        /**
         * Shared by the banner, interaction and native express loaders. It is never called when a
         * loader's guard rejects the request.
         */
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }



    /**
     * 激励视频广告播放状态回调接口
     */
    public interface RewardVideoCallback {
        /**
         * Filled by RewardVideoLoadListener and RewardVideoInteractionListener.
         * onRewardVideoCached is called for both SDK cached overloads, without the ad.
         */
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String message);

        void onSkippedVideo();
    }

    /**
     * 开屏广告状态回调
     */
    public interface SplashAdCallback {
        /**
         * onTimeout fires both on a real SDK timeout and when loadSplashAd skips the request.
         */
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

}
