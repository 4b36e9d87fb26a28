/*
 * Loads banner, native express, reward video and splash ads through the ad SDK, from one lazily
 * created shared instance. Each load method first checks the position id, then builds the SDK
 * object with an anonymous SDK listener and starts loading. That listener logs every SDK callback
 * through Logger and passes most of them, when the caller gave a listener, to one of the four
 * callback interfaces at the end. A null AdError is reported as code -1 with the message "error is
 * null." instead of being dereferenced. init hands the application context to the SDK manager, and
 * none of the load methods call it themselves.
 */
package com.jaltetix.wifi.ads2;

import android.text.TextUtils;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADZoomOutListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;
import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.log.Logger;

import java.util.List;
import java.util.Map;

public class GDTAdsManager {

    private static final String TAG = "GDTAdsManager";

    /**
     * Shared instance, set on the first getInstance call and never cleared or replaced afterwards.
     */
    private static GDTAdsManager instance;


    /**
     * Creates the manager on the first call and returns that same object on every later call.
     */
    public static GDTAdsManager getInstance() {
        if (null == instance) {
            instance = new GDTAdsManager();
        }
        return instance;
    }


    /**
     * Uses the application context from QXApplication rather than an activity, so initialization
     * is not tied to any one screen.
     */
    public void init(){
        GDTADManager.getInstance().initWith(QXApplication.getContext(),"");
    }


    /**
     * Returns null without touching the SDK when posId is null or empty. Otherwise it returns the
     * banner view, already wired to the listener and already loading.
     */
    public UnifiedBannerView loadBannerAd(BaseActivity activity , String posId , final int refreshInterval , final BannerAdListener listener){

        if (TextUtils.isEmpty(posId)){
            return null;
        }

        UnifiedBannerView bannerView = new UnifiedBannerView(activity, posId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                // The null checks keep a missing AdError from throwing: the log and the listener
                // both get -1 and "error is null." in its place.
                Logger.log(TAG , "onNoAD() " + ((null != adError) ? adError.getErrorCode() : -1) + ",message = " + ((null != adError) ? adError.getErrorMsg() : "error is null."));
                if (null != listener){
                    listener.onError(null != adError ? adError.getErrorCode() : -1 , null != adError ? adError.getErrorMsg() : "error is null.");
                }
            }

            @Override
            public void onADReceive() {
                Logger.log(TAG , "onADReceive() ");
                if (null != listener){
                    listener.onReceive();
                }
            }

            @Override
            public void onADExposure() {
                Logger.log(TAG , "onADExposure()");
                if (null != listener){
                    listener.onAdShow();
                }
            }

            @Override
            public void onADClosed() {
                Logger.log(TAG , "onADClosed()");
                if (null != listener){
                    listener.onADClosed();
                }
            }

            @Override
            public void onADClicked() {
                Logger.log(TAG , "onADClicked()");
                if (null != listener){
                    listener.onAdClicked();
                }
            }

            // Leaving the app and overlay open or close are not forwarded, because
            // BannerAdListener has no matching methods.
            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADOpenOverlay() {

            }

            @Override
            public void onADCloseOverlay() {

            }
        });

        // The interval is passed to the SDK unchanged, and it is set before loadAD starts the
        // request.
        bannerView.setRefresh(refreshInterval);
        bannerView.loadAD();

        return bannerView;
    }


    /**
     * Passes width and height 0, which loadNativeExpressAd turns into full width with automatic
     * height.
     */
    public void loadNativeExpressAdAuto(BaseActivity activity, String posId,  final int adCount ,NativeExpressAdListener listener){
        loadNativeExpressAd(activity , posId , adCount , 0 , 0 , listener);
    }

    /**
     * Requests adCount express ad views of the chosen size. The list arrives later through
     * listener.onADLoaded, and each view then reports its own render result. An empty posId
     * returns with no listener call at all, unlike loadSplashAd.
     */
    public void loadNativeExpressAd(BaseActivity activity, String posId,   final int adCount ,final int width , final int height , final NativeExpressAdListener listener){

        if (TextUtils.isEmpty(posId)){
            return;
        }

        ADSize adSize;
        // Only when both dimensions are zero or negative is the full-width, auto-height size used.
        // If either one is positive, both go to ADSize as given, so width 300 with height 0
        // becomes ADSize(300, 0).
        if (height <= 0 && width <= 0){
            adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        } else {
            adSize = new ADSize(width,height);
        }
        NativeExpressAD adManager = new NativeExpressAD(activity, adSize, posId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError error) {
                Logger.log(TAG , "onNoAD() " + ((null != error) ? error.getErrorCode() : -1) + ",message = " + ((null != error) ? error.getErrorMsg() : "error is null."));
                if (null != listener){
                    listener.onError(null != error ? error.getErrorCode() : -1 , null != error ? error.getErrorMsg() : "error is null.");
                }
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> ads) {
                // Logs the list size, or " is null." when the SDK passes null. The list itself
                // reaches the listener unchanged, null included.
                Logger.log(TAG , "onADLoaded() list = " + ((ads == null) ? " is null." : (ads.size())));
                if (null != listener){
                    listener.onADLoaded(ads);
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
                Logger.log(TAG , "onRenderFail() ");
                if (null != listener){
                    listener.onRenderFail(adView);
                }
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
                Logger.log(TAG , "onRenderSuccess() ");
                if (null != listener){
                    listener.onRenderSuccess(adView);
                }
            }

            @Override
            public void onADExposure(NativeExpressADView adView) {
                Logger.log(TAG , "onADExposure() ");
                if (null != listener){
                    listener.onExposure(adView);
                }
            }

            @Override
            public void onADClicked(NativeExpressADView adView) {
                Logger.log(TAG , "onADClicked() ");
                if (null != listener){
                    listener.onClicked(adView);
                }
            }

            @Override
            public void onADClosed(NativeExpressADView adView) {
                Logger.log(TAG , "onADClosed() ");
                if (null != listener){
                    listener.onADClosed(adView);
                }
            }

            // Leaving the app and overlay events are dropped, since NativeExpressAdListener has no
            // methods for them.
            @Override
            public void onADLeftApplication(NativeExpressADView adView) {

            }

            @Override
            public void onADOpenOverlay(NativeExpressADView adView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView adView) {

            }
        });

        // Video creatives autoplay under the WIFI policy and start muted both in the feed and on
        // the detail page. The options are applied before loadAD(adCount) starts the request.
        adManager.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
                .setAutoPlayMuted(true)
                .setDetailPageMuted(true)
                .build());
        adManager.loadAD(adCount);
    }



    /**
     * Returns null for an empty posId without calling the listener. Otherwise the returned
     * RewardVideoAD is the handle the caller keeps; this method only starts loading it.
     */
    public RewardVideoAD loadRewardVideoAd(BaseActivity activity, String posId, String customData, final RewardVideoAdListener listener){

        if (TextUtils.isEmpty(posId)){
            return null;
        }
        RewardVideoAD rewardVideoAD = new RewardVideoAD(activity, posId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                Logger.log(TAG , "onADLoad()");
                if (null != listener){
                    listener.onLoad();
                }
            }

            @Override
            public void onVideoCached() {
                Logger.log(TAG , "onVideoCached()");
                if (null != listener){
                    listener.onRewardVideoCached();
                }
            }

            // Only logged. The listener's onAdShow is driven by onADExpose below instead.
            @Override
            public void onADShow() {
                Logger.log(TAG , "onADShow()");
            }

            @Override
            public void onADExpose() {
                Logger.log(TAG , "onADExpose()");
                if (null != listener){
                    listener.onAdShow();
                }
            }

            @Override
            public void onReward(Map<String, Object> map) {
                // The listener's onReward gets true only when the map is non-null and its "transId"
                // entry is a non-empty string. A null map or a missing entry yields false. The entry
                // is cast to String.
                String transactionId = null != map ? (String)map.get("transId") : "";
                if (null != listener){
                    listener.onReward((!TextUtils.isEmpty(transactionId)));
                }
                Logger.log(TAG , "onReward() map = " + (map != null ? map.toString() : "null"));
            }

            @Override
            public void onADClick() {
                Logger.log(TAG , "onADClick()");
                if (null != listener){
                    listener.onClicked();
                }
            }

            @Override
            public void onVideoComplete() {
                Logger.log(TAG , "onVideoComplete()");
                if (null != listener){
                    listener.onVideoComplete();
                }
            }

            @Override
            public void onADClose() {
                Logger.log(TAG , "onADClose()");
                if (null != listener){
                    listener.onAdClose();
                }
            }

            @Override
            public void onError(AdError error) {
                Logger.log(TAG , "onError() " + ((null != error) ? error.getErrorCode() : -1) + ",message = " + ((null != error) ? error.getErrorMsg() : "error is null."));
                if (null != listener){
                    listener.onError(null != error ? error.getErrorCode() : -1 , null != error ? error.getErrorMsg() : "error is null.");
                }
            }
        });
        // customData goes into the verification options unchanged, null included. The options are
        // attached before loadAD so they apply to this load.
        ServerSideVerificationOptions.Builder builder = new ServerSideVerificationOptions.Builder();
        builder.setUserId("");
        builder.setCustomData(customData);
        rewardVideoAD.setServerSideVerificationOptions(builder.build());
        rewardVideoAD.loadAD();

        return rewardVideoAD;
    }



    /**
     * Uses fetchAdOnly, so the ad is loaded but not shown, and the returned SplashAD is left to
     * the caller. With an empty posId it calls listener.onLoaded() and returns null, so the
     * caller's load-complete path runs with no ad to show.
     */
    public SplashAD loadSplashAd(BaseActivity activity , String posId , final SplashAdListener listener){

        if (TextUtils.isEmpty(posId)){
            if (null != listener){
                listener.onLoaded();
            }
            return null;
        }
        SplashAD splashAd = new SplashAD(activity, posId, new SplashADZoomOutListener() {
            @Override
            public void onADDismissed() {
                Logger.log(TAG , "onADDismissed()");
                if (null != listener){
                    listener.onAdClose();
                }
            }

            @Override
            public void onNoAD(AdError error) {
                Logger.log(TAG , "onNoAD() " + ((null != error) ? error.getErrorCode() : -1) + ",message = " + ((null != error) ? error.getErrorMsg() : "error is null."));
                if (null != listener){
                    listener.onError(null != error ? error.getErrorCode() : -1 , null != error ? error.getErrorMsg() : "error is null.");
                }
            }

            // Only logged. onADExposure is what triggers the listener's onAdShow.
            @Override
            public void onADPresent() {
                Logger.log(TAG , "onADPresent()");
            }

            @Override
            public void onADClicked() {
                Logger.log(TAG , "onADClicked()");
                if (null != listener){
                    listener.onAdClicked();
                }
            }

            // Every tick is logged, but only a tick reporting exactly 0 ms left reaches
            // onAdTimeOver. A countdown that ends without a 0 tick produces no time-over call.
            @Override
            public void onADTick(long millisUntilFinished) {
                Logger.log(TAG , "onADTick()");
                if (millisUntilFinished == 0 && null != listener) {
                    listener.onAdTimeOver();
                }
            }

            @Override
            public void onADExposure() {
                Logger.log(TAG , "onADExposure()");
                if (null != listener){
                    listener.onAdShow();
                }
            }

            // expireTimestamp is neither logged nor forwarded, because onLoaded takes no arguments
            // and callers cannot see when the ad expires.
            @Override
            public void onADLoaded(long expireTimestamp) {
                Logger.log(TAG , "onADLoaded()");
                if (null != listener){
                    listener.onLoaded();
                }
            }

            // Zoom-out is declined by returning false, and the two zoom-out callbacks below do
            // nothing.
            @Override
            public boolean isSupportZoomOut() {
                return false;
            }

            @Override
            public void onZoomOut() {

            }

            @Override
            public void onZoomOutPlayFinish() {

            }
        });
        splashAd.fetchAdOnly();

        return splashAd;
    }


    /**
     * Receives loadBannerAd events: onReceive follows the SDK receive event, and onAdShow follows
     * its exposure event.
     */
    public interface BannerAdListener {
        void onError(int code , String msg);
        void onReceive();
        void onADClosed();
        void onAdClicked();
        void onAdShow();
    }


    /**
     * onAdShow maps to the SDK exposure callback. onReward carries whether a transaction id came
     * back.
     */
    public interface RewardVideoAdListener{
        void onError(int code , String msg);
        void onRewardVideoCached();
        void onAdShow();
        void onLoad();
        void onClicked();
        void onVideoComplete();
        void onAdClose();
        void onReward(boolean isValidReward);
    }


    /**
     * Receives loadSplashAd events. onLoaded also fires, with no ad, when posId is empty.
     * onAdClose follows the SDK dismissed event, and onAdTimeOver follows the zero-millisecond
     * tick.
     */
    public interface SplashAdListener {
        void onError(int code , String msg);
        void onLoaded();
        void onAdTimeOver();
        void onAdShow();
        void onAdClicked();
        void onAdClose();
    }


    /**
     * onADLoaded gets the list the SDK returns for the adCount request. The render, exposure,
     * click and close callbacks each name the single view involved.
     */
    public interface NativeExpressAdListener {
        void onError(int code , String msg);
        void onADLoaded(List<NativeExpressADView> ads);
        void onRenderSuccess(NativeExpressADView adView);
        void onRenderFail(NativeExpressADView adView);
        void onExposure(NativeExpressADView adView);
        void onClicked(NativeExpressADView adView);
        void onADClosed(NativeExpressADView adView);
    }

}
