/*
 * Runs a timed, simulated cool-down screen. onCreate sets up the toolbar and starts a looping
 * Lottie animation over a start panel. startCoolingDown then starts a chain of delayed handler
 * messages that change the status text and, at the end, hide the panel and fill a RecyclerView
 * with result rows. At the same time it requests one native express ad, which goes to the adapter
 * when it arrives, and a reward video ad, which is kept in a field and shown when the sequence
 * finishes. Ad callbacks are logged, and most are also reported through AppLogHelper under the
 * coolingDown tag.
 */
package com.jaltetix.wifi.ui.clearmemory;

import android.animation.ValueAnimator;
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

public class CoolingDownActivity extends BaseActivity {
    private static final String TAG = "CoolingDownActivity";

    private Toolbar toolbar;
    private FrameLayout startLayout;
    private RecyclerView recyclerView;

    /**
     * The one native express ad this screen owns; a newly loaded ad replaces it after destroying
     * it, and onDestroy destroys it too.
     */
    private TTNativeExpressAd nativeExpressAd;
    private ActionResultAdapter adapter = null;
    /**
     * Result rows handed to the adapter when the sequence ends; only the 0x104 message fills it.
     */
    private ArrayList<TypeEntity> typeList = new ArrayList<>();

    private LottieAnimationView lottieView = null;

    /**
     * Loaded reward video waiting to be shown; onRewardVideoAdLoad sets it, and it is cleared
     * right after showing so the same ad is not shown twice.
     */
    private TTRewardVideoAd mTTRewardVideoAd;

    private TextView descText;

    /**
     * Uses an empty title and makes the navigation button simply finish the activity.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbarCoolingDown);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initViews() {
        startLayout = findViewById(R.id.flCoolingDownStart);
        recyclerView = findViewById(R.id.recycleViewCoolingDown);
        descText = findViewById(R.id.tvCoolingDownDesc);
        lottieView = findViewById(R.id.viewCoolingDownLottieAnimationView);

        // The composition loads asynchronously and is applied only when the listener fires; the
        // playback settings below are applied right away, whenever that happens.
        LottieCompositionFactory.fromAsset(this, "wenduji.json").addListener(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition composition) {
                lottieView.setComposition(composition);
            }
        });
        lottieView.setProgress(0);
        lottieView.playAnimation();
        // Loops until the 0x104 message cancels it.
        lottieView.setRepeatCount(ValueAnimator.INFINITE);
        lottieView.setRepeatMode(ValueAnimator.RESTART);

        adapter = new ActionResultAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // The start panel shows during the sequence; the list stays hidden until the 0x104 message
        // swaps them.
        startLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

    }

    /**
     * Attaches callbacks that report the ad's lifecycle; choosing dislike also removes the ad from
     * the list through the adapter. A null ad is only logged.
     */
    private void bindNativeExpressAdListener(TTNativeExpressAd ttNativeExpressAd) {
        Logger.log(TAG, "bindNativeExpressAdListener ()");
        if (ttNativeExpressAd == null) {
            Logger.log(TAG, "bindNativeExpressAdListener () ttNativeExpressAd is null.");
            return;
        }
        ChuanShanJiaManager.getInstance().bindExpressAdListeners(this, "YOUR_CSJ_NATIVE_CODE_ID", ttNativeExpressAd, new ChuanShanJiaManager.ExpressAdListener() {
            @Override
            public void onDislikeCancel() {
                Logger.log(TAG, "onDisLikeCancel()");
                AppLogHelper.logEventExtra("信息流", "coolingDown", "手机降温", "disLikeCancel", null);
            }

            @Override
            public void onDislikeSelected(int position, String reason) {
                if (adapter != null) {
                    adapter.removeExpressAd(ttNativeExpressAd);
                }
                Logger.log(TAG, "onDisLikeSelected()");
                AppLogHelper.logEventExtra("信息流", "coolingDown", "手机降温", "disLike", null);
            }

            @Override
            public void onAdClicked(View view, int type) {
                Logger.log(TAG, "onAdClicked()");
                AppLogHelper.logEvent("信息流", "coolingDown", "手机降温", null);
            }

            @Override
            public void onAdDismiss() {
                Logger.log(TAG, "onAdDismiss()");
                AppLogHelper.logEventExtra("信息流", "coolingDown", "手机降温", "close", null);
            }

            @Override
            public void onAdShow(View view, int type) {
                Logger.log(TAG, "onAdShow()");
                AppLogHelper.logEventV3("信息流", "coolingDown", "手机降温", null);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Logger.log(TAG, "onRenderFail()");
                AppLogHelper.logEventExtra("信息流", "coolingDown", "手机降温", "renderFail", null);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Logger.log(TAG, "onRenderSuccess()");
                AppLogHelper.logEventExtra("信息流", "coolingDown", "手机降温", "success", null);
            }
        });
    }

    /**
     * Counts handled 0x103 messages; it is never reset, so the status sequence runs once per
     * activity instance.
     */
    private int index = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so handleMessage can touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each 0x103 increments index and schedules the next step. startCoolingDown posts the
            // first after 2 s, then steps 1 to 5 wait 2, 4, 3, 3 and 3 s, so 0x104 arrives about
            // 17 s after start.
            switch (msg.what) {
                case 0x103:
                    index++;

                    switch (index) {
                        case 1:
                            descText.setText("正在检测电池使用情况...");
                            handler.sendEmptyMessageDelayed(0x103, 2000);

                            break;
                        case 2:
                            descText.setText("正在检测CPU使用情况...");
                            handler.sendEmptyMessageDelayed(0x103, 4000);

                            break;
                        case 3:
                            descText.setText("正在释放缓存...");
                            handler.sendEmptyMessageDelayed(0x103, 3000);

                            break;
                        case 4:
                            descText.setText("正在优化CPU使用情况...");
                            handler.sendEmptyMessageDelayed(0x103, 3000);

                            break;
                        case 5:
                            descText.setText("正在优化电池使用情况...");
                            // The last step sends 0x104 instead of 0x103, which ends the chain, so
                            // index never goes past 5.
                            handler.sendEmptyMessageDelayed(0x104, 3000);

                            break;
                    }

                    break;
                // Stops the animation, tries to show the reward video, then swaps the start panel
                // for the result list.
                case 0x104:
                    lottieView.cancelAnimation();
                    showRewardVideoAd();
                    startLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Builds five rows with type IDs 0 to 4; only row 0 gets a name and an empty
                    // attribute, and the rest carry just their ID.
                    for (int i = 0; i < 5; i++) {
                        TypeEntity entity = new TypeEntity();
                        if (i == 0) {
                            entity.setTypeName("恭喜！您的手机已经达到最佳状态");
                            entity.setAttr("");
                        }
                        entity.setTypeId(i);
                        typeList.add(entity);
                    }
                    adapter.setData(typeList);

                    break;
            }
        }
    };

    /**
     * Both ad loads run during the roughly 17 s sequence, so the reward ad has that long to arrive
     * before showRewardVideoAd checks for it.
     */
    private void startCoolingDown() {
        descText.setText("正在检测内存使用情况...");
        handler.sendEmptyMessageDelayed(0x103, 2000);
        loadNativeExpressAd();
        loadRewardVideoAd();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooling_down);

        initToolbar();
        initViews();

        startCoolingDown();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the loaded reward ad once and drops the reference; if none has loaded yet, it starts
     * another load instead of waiting.
     */
    private void showRewardVideoAd() {
        Logger.log(TAG, "showRewardVideoAds() mTTRewardVideoAd = " + mTTRewardVideoAd);
        if (mTTRewardVideoAd != null) {
            mTTRewardVideoAd.showRewardVideoAd(CoolingDownActivity.this);
            mTTRewardVideoAd = null;
        } else {
            loadRewardVideoAd();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Clearing all pending messages stops the delayed chain from touching views after the activity
     * is gone; the held native ad is destroyed here as well.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (nativeExpressAd != null) {
            nativeExpressAd.destroy();
        }
    }

    /**
     * Requests a native express ad sized to the screen width converted to dp; for example, a 1080
     * px screen at density 3 gives about 360.
     */
    private void loadNativeExpressAd() {
        Logger.log(TAG, "loadCSJAdsData ()");
        int dpWidth = CommonUtils.px2dip(this, CommonUtils.getScreenWidth(this));
        ChuanShanJiaManager.getInstance().loadNativeExpressAd(this, dpWidth, 0.0F, "YOUR_CSJ_NATIVE_CODE_ID", 1, new ChuanShanJiaManager.NativeExpressLoadListener() {
            @Override
            public void onError(int code, String message) {
                Logger.log(TAG, "onError() code = " + code + ",message = " + message);
                HashMap<String, Object> extraData = new HashMap<>();
                extraData.put("code", code);
                extraData.put("message", message);
                AppLogHelper.logEventExtra("信息流", "coolingDown", "手机降温", "error", extraData);

            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ttNativeExpressAdList) {
                Logger.log(TAG, "onNativeExpressAdLoad() list = " + (ttNativeExpressAdList == null ? " is null." : ttNativeExpressAdList.size()));
                // The previously held ad is destroyed before a new one can take its place.
                if (nativeExpressAd != null) {
                    nativeExpressAd.destroy();
                }
                if (ttNativeExpressAdList != null && !ttNativeExpressAdList.isEmpty()) {
                    // Only the first ad in the list is used; a null first entry leaves the field
                    // null and stops here.
                    nativeExpressAd = ttNativeExpressAdList.get(0);
                    if (nativeExpressAd == null) {
                        return;
                    }

                    // Listeners are bound before the adapter gets the ad, so its callbacks are in
                    // place when the list renders it.
                    bindNativeExpressAdListener(nativeExpressAd);
                    if (adapter != null) {
                        adapter.setExpressAd(nativeExpressAd);
                    }
                }
            }
        });
    }

    /**
     * Only stores the loaded ad; showRewardVideoAd decides when it appears.
     */
    public void loadRewardVideoAd() {
        Logger.log(TAG, "loadCSJRewardVideoAd()");
        ChuanShanJiaManager.getInstance().loadRewardVideoAd(this, "YOUR_CSJ_REWARD_CODE_ID", "coolingDown", new ChuanShanJiaManager.RewardVideoCallback() {
            @Override
            public void onAdClose() {
                Logger.log(TAG, "onAdClose()");
                AppLogHelper.logEventExtra("激励视频", "coolingDown", "手机降温", "close", null);
            }

            @Override
            public void onAdShow() {
                Logger.log(TAG, "onAdShow()");
                AppLogHelper.logEventV3("激励视频", "coolingDown", "手机降温", null);
            }

            @Override
            public void onAdVideoBarClick() {
                Logger.log(TAG, "onAdVideoBarClick()");
                AppLogHelper.logEvent("激励视频", "coolingDown", "手机降温", null);
            }

            @Override
            public void onError(int code, String message) {
                Logger.log(TAG, "onAdVideoBarClick() code = " + code + ",message = " + message);
                HashMap<String, Object> extraData = new HashMap<>();
                extraData.put("code", code);
                extraData.put("message", message);
                AppLogHelper.logEventExtra("激励视频", "coolingDown", "手机降温", "error", extraData);
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                // The reward result is only written to the log; nothing is granted here.
                Logger.log(TAG, "onRewardVerify() verify = " + rewardVerify + ",amount = " + rewardAmount + ",name = " + rewardName + ",errorCode = " + errorCode + ",errorMsg = " + errorMsg);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                Logger.log(TAG, "onRewardVideoAdLoad() ad = " + ttRewardVideoAd);
                // A later load overwrites any ad still waiting in the field.
                mTTRewardVideoAd = ttRewardVideoAd;
            }

            @Override
            public void onRewardVideoCached() {
                Logger.log(TAG, "onRewardVideoCached()");
            }

            @Override
            public void onSkippedVideo() {
                Logger.log(TAG, "onSkippedVideo()");
                // A skip and a completed video are reported as separate sub-actions, skip and
                // success.
                AppLogHelper.logEventExtra("激励视频", "coolingDown", "手机降温", "skip", null);
            }

            @Override
            public void onVideoComplete() {
                Logger.log(TAG, "onVideoComplete()");
                AppLogHelper.logEventExtra("激励视频", "coolingDown", "手机降温", "success", null);
            }

            @Override
            public void onVideoError() {
                Logger.log(TAG, "onVideoError()");
                AppLogHelper.logEventExtra("激励视频", "coolingDown", "手机降温", "error", null);
            }
        });
    }

}
