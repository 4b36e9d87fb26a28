/*
 * Runs a timed, three-step status-text sequence over a looping Lottie animation, then swaps to a
 * result list while loading and showing ads. onCreate sets up the toolbar and views, then
 * startDetection posts the first delayed MSG_ADVANCE and starts loading a native express ad and a
 * reward video ad at the same time. The handler advances stepCount on each MSG_ADVANCE and, after
 * the third step, posts MSG_FINISH. MSG_FINISH stops the animation, shows the reward video if one
 * has loaded, hides the start layout and fills the adapter with five entries. Ad callbacks store
 * loaded ads in fields that the handler also reads, and report lifecycle events through
 * AppLogHelper, while onDestroy clears pending messages and destroys the native ad.
 */
package com.jaltetix.wifi.ui.clearmemory;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.ads.ChuanShanJiaManager;
import com.jaltetix.wifi.bean.common.TypeEntity;
import com.jaltetix.wifi.log.CommonUtils;
import com.jaltetix.wifi.log.Logger;
import com.jaltetix.wifi.manager.AppLogHelper;
import com.jaltetix.wifi.ui.adapter.ActionResultAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BatteryActivity extends BaseActivity {

    private static final String TAG = "BatteryActivity";
    /**
     * Message codes for the handler: MSG_ADVANCE moves to the next status step and MSG_FINISH ends
     * the sequence and shows the results.
     */
    private static final int MSG_ADVANCE = 0x103;
    private static final int MSG_FINISH = 0x104;

    private Toolbar toolbar;
    private FrameLayout startLayout = null;
    private RecyclerView recyclerView = null;
    private TextView descText = null;
    /**
     * Latest native express ad; the previous one is destroyed on each new load result, and the
     * current one is destroyed in onDestroy.
     */
    private TTNativeExpressAd nativeAd = null;
    /**
     * Set by the reward video load callback and set back to null once shown, so each loaded ad is
     * shown at most once.
     */
    private TTRewardVideoAd rewardVideoAd = null;
    private ActionResultAdapter adapter = null;
    /**
     * Filled with five entries when MSG_FINISH is handled, then handed to the adapter.
     */
    private ArrayList<TypeEntity> items = new ArrayList<>();
    private LottieAnimationView lottieView = null;
    /**
     * Counts handled MSG_ADVANCE messages; its value picks the status text and the next delay, and
     * values above 3 match no case.
     */
    private int stepCount = 0;

    /**
     * 加载广告
     */
    private void loadNativeAd() {
        Logger.log(TAG, "loadCSJAdsData ()");
        // 广告宽度为屏幕宽度（dp）
        int width = CommonUtils.px2dip(this, CommonUtils.getScreenWidth(this));
        // Requests one ad (count 1) with that width and a height of 0; the result arrives through
        // the listener below.
        ChuanShanJiaManager.getInstance().loadNativeExpressAd(this, width, 0, "YOUR_CSJ_EXPRESS_CODE_ID", 1,
                new ChuanShanJiaManager.NativeExpressLoadListener() {
                    @Override
                    public void onError(int code, String message) {
                        // On failure the code and message are logged and sent as extra data, and
                        // nativeAd keeps whatever value it had.
                        Logger.log(TAG, "onError() code = " + code + ",message = " + message);

                        HashMap<String, Object> extra = new HashMap<>();
                        extra.put("code", code);
                        extra.put("message", message);
                        AppLogHelper.logEventExtra(
                                "信息流",
                                "battery",
                                "电池优化",
                                "error",
                                extra);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                        Logger.log(TAG, "onNativeExpressAdLoad() list = " + (list == null ? " is null." : list.size()));

                        // The previous ad is destroyed first, even when the new list turns out to
                        // be null or empty.
                        if (nativeAd != null) {
                            nativeAd.destroy();
                        }

                        if (list == null || list.isEmpty()) {
                            return;
                        }

                        // Only the first ad in the list is kept; any others are ignored.
                        nativeAd = list.get(0);
                        if (nativeAd == null) {
                            return;
                        }
                        // Callbacks are bound before the ad is handed to the adapter.
                        bindNativeAdListener(nativeAd);

                        // In the onCreate order, initViews creates the adapter before loadNativeAd
                        // runs, so it is normally non-null here.
                        if (adapter != null) {
                            adapter.setExpressAd(nativeAd);
                        }
                    }
                });
    }

    /**
     * 绑定信息流广告的交互与渲染回调
     */
    private void bindNativeAdListener(TTNativeExpressAd ttNativeExpressAd) {
        // Connects the ad's interaction and render callbacks to logging; a null ad is logged and
        // nothing is bound.
        Logger.log(TAG, "bindNativeExpressAdListener ()");
        if (ttNativeExpressAd == null) {
            Logger.log(TAG, "bindNativeExpressAdListener () ttNativeExpressAd is null.");
            return;
        }

        ChuanShanJiaManager.getInstance().bindExpressAdListeners(this, "YOUR_CSJ_EXPRESS_CODE_ID", ttNativeExpressAd, new ChuanShanJiaManager.ExpressAdListener() {
            @Override
            public void onDislikeCancel() {
                Logger.log(TAG, "onDisLikeCancel()");

                AppLogHelper.logEventExtra(
                        "信息流",
                        "battery",
                        "电池优化",
                        "disLikeCancel",
                        null);
            }

            @Override
            public void onDislikeSelected(int position, String value) {
                // Choosing a dislike reason removes this ad from the adapter's list; the other
                // callbacks only log and report.
                if (adapter != null) {
                    adapter.removeExpressAd(ttNativeExpressAd);
                }

                Logger.log(TAG, "onDisLikeSelected()");

                AppLogHelper.logEventExtra(
                        "信息流",
                        "battery",
                        "电池优化",
                        "disLike",
                        null);
            }

            @Override
            public void onAdClicked(View view, int type) {
                Logger.log(TAG, "onAdClicked()");

                // Clicks are reported with logEvent and shows with logEventV3, while other
                // outcomes use logEventExtra with a status string such as "close" or "renderFail".
                AppLogHelper.logEvent(
                        "信息流",
                        "battery",
                        "电池优化",
                        null);
            }

            @Override
            public void onAdDismiss() {
                Logger.log(TAG, "onAdDismiss()");

                AppLogHelper.logEventExtra(
                        "信息流",
                        "battery",
                        "电池优化",
                        "close",
                        null);
            }

            @Override
            public void onAdShow(View view, int type) {
                Logger.log(TAG, "onAdShow()");

                AppLogHelper.logEventV3(
                        "信息流",
                        "battery",
                        "电池优化",
                        null);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Logger.log(TAG, "onRenderFail()");

                AppLogHelper.logEventExtra(
                        "信息流",
                        "battery",
                        "电池优化",
                        "renderFail",
                        null);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Logger.log(TAG, "onRenderSuccess()");

                AppLogHelper.logEventExtra(
                        "信息流",
                        "battery",
                        "电池优化",
                        "success",
                        null);
            }
        });
    }

    /**
     * 初始化完毕，开始检测......
     */
    private void startDetection() {
        // Shows the first status text; the first MSG_ADVANCE arrives 2000 ms later.
        descText.setText("正在检测系统设置...");
        handler.sendEmptyMessageDelayed(MSG_ADVANCE, 2000);
        // Both ads load while the timed steps run, so they can be ready by the time MSG_FINISH
        // arrives.
        loadNativeAd();
        loadRewardVideoAd();
    }

    /**
     * Built without a Looper argument, so it uses the looper of the thread that constructs the
     * activity; messages are handled on that thread, where the views can be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ADVANCE: {
                    // Timeline from startDetection: stepCount becomes 1 at 2 s and waits 2 s,
                    // becomes 2 at 4 s and waits 4 s, becomes 3 at 8 s and schedules MSG_FINISH
                    // for 11 s.
                    stepCount++;
                    switch (stepCount) {
                        case 1: {
                            descText.setText("正在检测软件耗电量...");
                            handler.sendEmptyMessageDelayed(MSG_ADVANCE, 2000);
                        }
                        break;
                        case 2: {
                            descText.setText("正在关闭应用程序...");
                            handler.sendEmptyMessageDelayed(MSG_ADVANCE, 4000);
                        }
                        break;
                        case 3: {
                            descText.setText("正在优化系统设置...");
                            handler.sendEmptyMessageDelayed(MSG_FINISH, 3000);
                        }
                        break;
                    }
                }
                break;
                case MSG_FINISH: {
                    // Stops the animation, which otherwise loops forever because of the INFINITE
                    // repeat count set in initViews.
                    lottieView.cancelAnimation();

                    // 激励视频广告
                    showRewardVideoAd();

                    // The views are swapped only after the reward video call, which either shows a
                    // loaded ad or starts a new load if none has arrived yet.
                    startLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Builds five entries with typeId 0 to 4; only the entry with typeId 0 gets a
                    // name and an empty attr, and the rest keep their default fields.
                    for (int i = 0; i < 5; i++) {
                        TypeEntity item = new TypeEntity();
                        if (i == 0) {
                            item.setTypeName("电池已续航5%");
                            item.setAttr("");
                        }
                        item.setTypeId(i);
                        items.add(item);

                    }
                    // The whole list goes to the adapter; if the native ad loaded earlier, it was
                    // already passed to it through setExpressAd.
                    adapter.setData(items);
                }
                break;
            }
        }
    };

    private void initToolbar() {
        // The toolbar becomes the action bar with a blank title, and its up arrow calls finish()
        // rather than navigating to a parent screen.
        toolbar = findViewById(R.id.toolbarBattery);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        startLayout = findViewById(R.id.flBatteryStart);
        recyclerView = findViewById(R.id.recycleViewBattery);
        descText = findViewById(R.id.tvBatteryDesc);
        lottieView = findViewById(R.id.viewBatteryLottieAnimationView);

        // The composition loads from assets asynchronously and the listener sets it on the view
        // when ready, while playback below starts straight away.
        LottieCompositionFactory.fromAsset(this, "dianchiyouhua.json")
                .addListener(new LottieListener<LottieComposition>() {
                    @Override
                    public void onResult(LottieComposition result) {
                        lottieView.setComposition(result);
                    }
                });
        lottieView.setProgress(0);
        lottieView.playAnimation();
        // The animation loops until it is stopped at MSG_FINISH.
        lottieView.setRepeatCount(LottieDrawable.INFINITE);
        // RESTART makes each loop replay from the first frame instead of reversing.
        lottieView.setRepeatMode(LottieDrawable.RESTART);
        adapter = new ActionResultAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Initial state: the start layout is visible and the list stays hidden until MSG_FINISH
        // swaps them.
        startLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showRewardVideoAd() {
        // Called only from MSG_FINISH, so a reward video that finishes loading after that point is
        // stored by the callback but not shown by this method.
        Logger.log(TAG, "showRewardVideoAds() mTTRewardVideoAd = " + rewardVideoAd);
        // A loaded ad is shown once and the field is cleared; with no ad yet, a new load is
        // started instead.
        if (rewardVideoAd != null) {
            rewardVideoAd.showRewardVideoAd(this);
            rewardVideoAd = null;
        } else {
            loadRewardVideoAd();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must run before startDetection, because the handler messages and ad callbacks
        // use descText, lottieView, startLayout, recyclerView and adapter.
        setContentView(R.layout.activity_battery);
        initToolbar();
        initViews();

        startDetection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing every pending message keeps the timed steps from touching views after the
            // activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        if (nativeAd != null) {
            // Releases the native ad that the adapter was given.
            nativeAd.destroy();
        }
    }

    /**
     * onPause and onResume do nothing beyond calling super.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called from startDetection, and again from showRewardVideoAd when no ad is ready; the loaded
     * ad comes back through onRewardVideoAdLoad.
     */
    public void loadRewardVideoAd() {
        Logger.log(TAG, "loadCSJRewardVideoAd()");

        ChuanShanJiaManager.getInstance().loadRewardVideoAd(this, "YOUR_CSJ_REWARD_VIDEO_CODE_ID",
                "battery",
                new ChuanShanJiaManager.RewardVideoCallback() {

                    @Override
                    public void onRewardVideoCached() {
                        Logger.log(TAG, "onRewardVideoCached()");
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                        Logger.log(TAG, "onRewardVideoAdLoad() ad = " + ttRewardVideoAd);
                        // Stored for showRewardVideoAd; a later load result overwrites any ad that
                        // was not yet shown.
                        rewardVideoAd = ttRewardVideoAd;
                    }

                    @Override
                    public void onAdShow() {
                        Logger.log(TAG, "onAdShow()");

                        // Shows, clicks and outcomes of the reward video are reported with the
                        // same methods and status strings as the native ad, under their own
                        // category string.
                        AppLogHelper.logEventV3(
                                "激励视频",
                                "battery",
                                "电池优化",
                                null);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Logger.log(TAG, "onAdVideoBarClick()");

                        AppLogHelper.logEvent(
                                "激励视频",
                                "battery",
                                "电池优化",
                                null);
                    }

                    @Override
                    public void onAdClose() {
                        Logger.log(TAG, "onAdClose()");

                        AppLogHelper.logEventExtra(
                                "激励视频",
                                "battery",
                                "电池优化",
                                "close",
                                null);
                    }

                    @Override
                    public void onVideoComplete() {
                        Logger.log(TAG, "onVideoComplete()");

                        AppLogHelper.logEventExtra(
                                "激励视频",
                                "battery",
                                "电池优化",
                                "success",
                                null);
                    }

                    @Override
                    public void onVideoError() {
                        Logger.log(TAG, "onVideoError()");

                        AppLogHelper.logEventExtra(
                                "激励视频",
                                "battery",
                                "电池优化",
                                "error",
                                null);
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        // The verification result is only logged; no reward is granted in this
                        // activity.
                        Logger.log(TAG, "onRewardVerify() verify = " + rewardVerify +
                                ",amount = " + rewardAmount +
                                ",name = " + rewardName +
                                ",errorCode = " + errorCode +
                                ",errorMsg = " + errorMsg);
                    }

                    @Override
                    public void onSkippedVideo() {
                        Logger.log(TAG, "onSkippedVideo()");

                        AppLogHelper.logEventExtra(
                                "激励视频",
                                "battery",
                                "电池优化",
                                "skip",
                                null);
                    }

                    @Override
                    public void onError(int code, String message) {
                        Logger.log(TAG, "onAdVideoBarClick() code = " + code + ",message = " + message);

                        // The error code and message are sent as extra data; rewardVideoAd keeps
                        // its previous value.
                        HashMap<String, Object> extra = new HashMap<>();
                        extra.put("code", code);
                        extra.put("message", message);
                        AppLogHelper.logEventExtra(
                                "激励视频",
                                "battery",
                                "电池优化",
                                "error",
                                extra);
                    }
                });
    }
}
