/*
 * Exercises ChuanShanJiaManager and GDTAdsManager end to end, with AboutActivity as host. recorder
 * builds a dynamic-proxy listener for any listener interface. Each callback's name is added to
 * calls, with its arguments when all are strings, numbers or booleans, and the raw arguments are
 * kept in lastArgs. Tests load ads, drive the returned ad objects or their stored SDK listeners,
 * and assert the exact callback order. The disabled and empty-id cases assert that only a splash
 * answer comes back.
 */
package com.jaltetix.wifi.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.ads2.GDTAdsManager;
import com.jaltetix.wifi.ui.setting.AboutActivity;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADZoomOutListener;
import com.qq.e.comm.util.AdError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** ChuanShanJiaManager and GDTAdsManager on the ad SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    /**
     * Ordered record of callbacks; a copy-on-write list allows appends while it is being iterated
     * or compared.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Keeps only the latest arguments per method name, so later calls overwrite earlier ones.
     */
    private final Map<String, Object[]> lastArgs = new HashMap<>();
    private AboutActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        idle();
        // Drops log lines from activity setup so log checks see only the test's own output.
        ShadowLog.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A listener of that type that writes down each call: name, then [args] when all are plain values. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // equals, hashCode and toString are answered directly as identity, 0 and the interface
            // name. This lets the proxy sit in collections and logs without being recorded.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : type.getName();
            }
            lastArgs.put(method.getName(), args);
            // Null args means a method with no arguments, recorded as the bare name; any non-plain
            // argument, such as a list of ads, also drops the brackets.
            boolean plain = args != null && Arrays.stream(args).allMatch(a -> a instanceof String || a instanceof Number || a instanceof Boolean);
            calls.add(method.getName() + (plain ? Arrays.toString(args) : ""));
            // Every recorded call returns null, so this suits listeners whose methods return void.
            return null;
        });
    }

    @Test
    public void chuanShanJiaLoadsDeliverAdsAndRewardVideoPlaysThrough() {
        ChuanShanJiaManager manager = ChuanShanJiaManager.getInstance();
        manager.init(activity);
        idle();
        // The first log line under TTAdSdk carries the app id and app name that init passed on.
        assertTrue(ShadowLog.getLogsForTag("TTAdSdk").get(0).msg.contains("appId = YOUR_APP_ID,appName = 智连WiFi管家"));
        ChuanShanJiaManager.NativeExpressLoadListener loads = recorder(ChuanShanJiaManager.NativeExpressLoadListener.class);
        manager.loadBannerAd(activity, 300, 100, "csj-banner", 1, loads);
        manager.loadInteractionAd(activity, 300, 450, "csj-interaction", 1, loads);
        manager.loadNativeExpressAd(activity, 300, 0, "csj-native", 1, loads);
        manager.loadRewardVideoAd(activity, "csj-reward", "extra", recorder(ChuanShanJiaManager.RewardVideoCallback.class));
        idle();
        // The three express loads answer in request order, and then the reward video reports both
        // loading and caching.
        assertEquals(Arrays.asList("onNativeExpressAdLoad", "onNativeExpressAdLoad", "onNativeExpressAdLoad",
                "onRewardVideoAdLoad", "onRewardVideoCached"), calls);
        // Each load asked for 1 ad, so the delivered list has one entry.
        assertEquals(1, ((List<?>) lastArgs.get("onNativeExpressAdLoad")[0]).size());

        calls.clear();
        ((TTRewardVideoAd) lastArgs.get("onRewardVideoAdLoad")[0]).showRewardVideoAd(activity);
        idle();
        // Showing the loaded reward video gives show, completion, reward and close, and the
        // reward's five arguments print as plain values.
        assertEquals(Arrays.asList("onAdShow", "onVideoComplete", "onRewardVerify[true, 0, , 0, ]", "onAdClose"), calls);
    }

    @Test
    public void expressAdShowClickDismissAndDislikeReachListener() {
        ChuanShanJiaManager manager = ChuanShanJiaManager.getInstance();
        manager.loadInteractionAd(activity, 300, 450, "csj-express", 1, recorder(ChuanShanJiaManager.NativeExpressLoadListener.class));
        idle();
        TTNativeExpressAd ad = (TTNativeExpressAd) ((List<?>) lastArgs.get("onNativeExpressAdLoad")[0]).get(0);
        calls.clear();
        // Listeners are bound before render, so onRenderSuccess is recorded.
        manager.bindExpressAdListeners(activity, "csj-express", ad, recorder(ChuanShanJiaManager.ExpressAdListener.class));
        ad.render();
        idle();
        ad.showInteractionExpressAd(activity);
        idle();
        Dialog adDialog = ShadowDialog.getLatestDialog();
        View view = ad.getExpressAdView();
        view.performClick();
        view.performLongClick();
        // The first long press opens the dislike list and item 1 is picked; the second long press
        // is cancelled, which gives onDislikeCancel.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        view.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // Closing the dialog opened by showInteractionExpressAd produces onAdDismiss.
        adDialog.dismiss();
        idle();
        assertEquals(Arrays.asList("onRenderSuccess", "onAdShow", "onAdClicked", "onDislikeSelected[1, 内容重复]",
                "onDislikeCancel", "onAdDismiss"), calls);
    }

    @Test
    public void disabledAdsEmptyCodeOrNoCountLoadNothing() {
        ChuanShanJiaManager manager = ChuanShanJiaManager.getInstance();
        ChuanShanJiaManager.NativeExpressLoadListener loads = recorder(ChuanShanJiaManager.NativeExpressLoadListener.class);
        // Each call breaks one input: empty code, count 0, width 0, empty reward code, then a null
        // ad for binding.
        manager.loadBannerAd(activity, 300, 100, "", 1, loads);
        manager.loadInteractionAd(activity, 300, 450, "csj-none", 0, loads);
        manager.loadNativeExpressAd(activity, 0, 0, "csj-none", 1, loads);
        manager.loadRewardVideoAd(activity, "", "extra", recorder(ChuanShanJiaManager.RewardVideoCallback.class));
        manager.bindExpressAdListeners(activity, "csj-none", null, recorder(ChuanShanJiaManager.ExpressAdListener.class));
        // Turns ads off on the application, so the next three calls take the disabled path.
        ReflectionHelpers.setField(QXApplication.getInstance(), "adDisabled", true);
        manager.loadNativeExpressAd(activity, 300, 0, "csj-disabled", 1, loads);
        manager.loadRewardVideoAd(activity, "csj-disabled", "extra", recorder(ChuanShanJiaManager.RewardVideoCallback.class));
        manager.loadSplashAd(activity, "csj-disabled", recorder(ChuanShanJiaManager.SplashAdCallback.class));
        idle();
        // Only the splash request answers, with onTimeout, and no load reached the ad-native
        // layer, whose log tag stays empty.
        assertEquals(Collections.singletonList("onTimeout"), calls);
        assertTrue(ShadowLog.getLogsForTag("TTAdNative").isEmpty());
    }

    @Test
    public void gdtLoadsMapSdkCallbacksToListeners() {
        GDTAdsManager gdt = GDTAdsManager.getInstance();
        gdt.init();
        UnifiedBannerView banner = gdt.loadBannerAd(activity, "gdt-banner", 30, recorder(GDTAdsManager.BannerAdListener.class));
        gdt.loadNativeExpressAdAuto(activity, "gdt-native", 2, recorder(GDTAdsManager.NativeExpressAdListener.class));
        RewardVideoAD reward = gdt.loadRewardVideoAd(activity, "gdt-reward", "data", recorder(GDTAdsManager.RewardVideoAdListener.class));
        SplashAD splash = gdt.loadSplashAd(activity, "gdt-splash", recorder(GDTAdsManager.SplashAdListener.class));
        idle();
        // Banner, native express, reward and splash each report their load, the reward twice with
        // onLoad and onRewardVideoCached.
        assertEquals(Arrays.asList("onReceive", "onADLoaded", "onLoad", "onRewardVideoCached", "onLoaded"), calls);
        assertEquals(1, ((List<?>) lastArgs.get("onADLoaded")[0]).size());
        // The loaded banner view was added inside the UnifiedBannerView.
        assertEquals(1, banner.getChildCount());

        calls.clear();
        // The manager's SDK listener is read from the object's private field and called directly
        // to play SDK events.
        UnifiedBannerADListener bannerSdk = ReflectionHelpers.getField(banner, "listener");
        // A null error becomes onError with code -1 and a fixed message.
        bannerSdk.onNoAD(null);
        bannerSdk.onADExposure();
        bannerSdk.onADClicked();
        bannerSdk.onADClosed();
        RewardVideoADListener rewardSdk = ReflectionHelpers.getField(reward, "listener");
        // onADShow and onADExpose together yield one onAdShow. onReward maps to true when given a
        // map and to false when given null.
        rewardSdk.onADShow();
        rewardSdk.onADExpose();
        rewardSdk.onReward(Collections.singletonMap("transId", "t-1"));
        rewardSdk.onReward(null);
        rewardSdk.onError(new AdError(5004, "no fill"));
        SplashADZoomOutListener splashSdk = ReflectionHelpers.getField(splash, "listener");
        // Of the four splash events only onAdTimeOver and onAdClose are recorded, and the tick at
        // 500 adds nothing.
        splashSdk.onADTick(500);
        splashSdk.onADTick(0);
        splashSdk.onADPresent();
        splashSdk.onADDismissed();
        assertEquals(Arrays.asList("onError[-1, error is null.]", "onAdShow", "onAdClicked", "onADClosed",
                "onAdShow", "onReward[true]", "onReward[false]", "onError[5004, no fill]",
                "onAdTimeOver", "onAdClose"), calls);
    }

    @Test
    public void gdtEmptyPosIdLoadsNothingButSplashMovesOn() {
        GDTAdsManager gdt = GDTAdsManager.getInstance();
        // An empty position id makes banner, native and reward return null or load nothing, with
        // no listener call.
        assertNull(gdt.loadBannerAd(activity, "", 30, recorder(GDTAdsManager.BannerAdListener.class)));
        gdt.loadNativeExpressAd(activity, "", 1, 300, 0, recorder(GDTAdsManager.NativeExpressAdListener.class));
        assertNull(gdt.loadRewardVideoAd(activity, "", "data", recorder(GDTAdsManager.RewardVideoAdListener.class)));
        assertNull(gdt.loadSplashAd(activity, "", recorder(GDTAdsManager.SplashAdListener.class)));
        idle();
        // Only the splash listener is called, with onLoaded, even though no ad was loaded.
        assertEquals(Collections.singletonList("onLoaded"), calls);
    }
}
