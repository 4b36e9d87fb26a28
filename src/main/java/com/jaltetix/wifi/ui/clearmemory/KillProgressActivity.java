/*
 * Runs a one-screen speed-up flow. On creation it shows spinning loading images and a looping
 * Lottie animation, labels the current Wi-Fi or mobile network, and asks the system to kill other
 * apps' background processes. It also requests a native express ad and a reward video ad through
 * the ad manager singleton. Two delayed handler messages drive the rest: after 4 seconds the
 * spinners stop, and one second later the result list appears and any cached reward video is
 * shown. Most ad callbacks only log and report events; the others store the loaded ad, hand it to
 * the result adapter, or remove it from the adapter.
 */
package com.jaltetix.wifi.ui.clearmemory;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.jaltetix.wifi.QXApplication;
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

/**
 * Screen with two phases, the progress layout and then the result list. Both live in one layout
 * and are switched by visibility, and all view fields are filled by initViews before any handler
 * message can arrive.
 */
public class KillProgressActivity extends BaseActivity {

    private static final String TAG = "KillProgressActivity";

    private Toolbar toolbar;
    private LinearLayout startLayout;
    private LinearLayout rootLayout;
    private TextView netNameText;
    private TextView netStatusText;
    private ImageView loadingImage1;
    private ImageView loadingImage2;
    private RecyclerView recyclerView;
    /**
     * Looping rocket-style animation that keeps playing through the progress phase and is
     * cancelled when the result phase starts.
     */
    private LottieAnimationView lottieAnimationView = null;
    private ActionResultAdapter adapter = null;

    /**
     * Rows for the result list, built in the MSG_SHOW_RESULT branch and handed to the adapter.
     */
    private ArrayList<TypeEntity> typeList = new ArrayList<>();


    /**
     * The single native express ad kept for this screen. It is replaced when a new load arrives
     * and destroyed in onDestroy.
     */
    private TTNativeExpressAd nativeExpressAd;

    /**
     * Reward video ad that has loaded but not yet been shown. showRewardVideoAd sets it back to
     * null after showing it, so the same ad object is shown at most once.
     */
    private TTRewardVideoAd rewardVideoAd;

    /**
     * Message codes for the two timed steps. MSG_STOP_ANIMATION always comes first, and it
     * schedules MSG_SHOW_RESULT itself.
     */
    private static final int MSG_SHOW_RESULT = 258;
    private static final int MSG_STOP_ANIMATION = 260;

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the activity,
     * the main thread. This lets both branches touch views directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Switches from the progress phase to the result phase: it hides the start layout,
                // shows the list and sets the root and toolbar background to the same blue.
                case MSG_SHOW_RESULT:
                    startLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    rootLayout.setBackgroundColor(Color.parseColor("#2C71F9"));
                    toolbar.setBackgroundColor(Color.parseColor("#2C71F9"));
                    // Builds five rows with type ids 0 to 4. Only row 0 gets a name and attribute
                    // text; the other rows carry only their id, which the adapter presumably uses
                    // to pick their kind.
                    for (int i = 0; i < 5; i++) {
                        TypeEntity typeEntity = new TypeEntity();
                        if (i == 0) {
                            typeEntity.setTypeName("网络已加速");
                            typeEntity.setAttr("网络提升50%");
                        }
                        typeEntity.setTypeId(i);
                        typeList.add(typeEntity);
                    }
                    adapter.setData(typeList);
                    // Stops the infinite Lottie loop set up in initViews; without this call it
                    // would keep running behind the result list.
                    lottieAnimationView.cancelAnimation();
                    //显示激励视频
                    showRewardVideoAd();
                    break;
                // Ends the spinning phase. It clears the rotate animation on both images and swaps
                // in the done icon, then waits one more second before showing results.
                case MSG_STOP_ANIMATION:
                    loadingImage1.clearAnimation();
                    loadingImage2.clearAnimation();
                    loadingImage1.setImageResource(R.mipmap.icon_action_kill_progress_ok);
                    loadingImage2.setImageResource(R.mipmap.icon_action_kill_progress_ok);
                    handler.sendEmptyMessageDelayed(MSG_SHOW_RESULT, 1000);
                    break;

            }
        }
    };

    /**
     * initViews must run before startKillProgress, because startKillProgress writes to the view
     * fields and the handler messages it schedules use them too.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kill_progress);
        initToolbar();
        initViews();
        startKillProgress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops both pending timed messages, so neither branch runs against views of a destroyed
        // activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (nativeExpressAd != null) {
            nativeExpressAd.destroy();
        }
    }

    /**
     * Lifecycle overrides that only call through to the superclass.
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
     * Starts the progress phase, fills in the network labels, kills background processes, starts
     * both ad loads, and schedules the first timed step. All of this happens once per onCreate.
     */
    private void startKillProgress() {
        startLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // The same Animation instance drives both images, so they spin in step.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotaterepeat);
        loadingImage1.startAnimation(operatingAnim);
        loadingImage2.startAnimation(operatingAnim);
        WifiManager wifiManager = (WifiManager) QXApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // A non-null WifiInfo leads to the Wi-Fi labels. The SSID is shown with its double quotes
        // stripped, and a blank SSID leaves the name empty.
        if (info != null) {
            String name = "";
            if (!TextUtils.isEmpty(info.getSSID().trim())) {
                name = info.getSSID().replace("\"", "").replace("\"", "");
            }
            netNameText.setText(name);
            netStatusText.setText("WiFi信号增强");
        } else {
            netNameText.setText("移动网络");
            netStatusText.setText("移动信号增强");
        }
        //清理后台任务
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Walks every running process the system reports. A null list skips killing entirely.
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = am.getRunningAppProcesses();
        if (runningAppProcessInfos != null) {
            for (int i = 0; i < runningAppProcessInfos.size(); i++) {
                ActivityManager.RunningAppProcessInfo appProcessInfo = runningAppProcessInfos.get(i);
                // Higher importance values mean less important processes. For example, a cached
                // process (IMPORTANCE_CACHED, 400) passes this test, while a foreground one (100)
                // or a visible one (200) does not.
                if (appProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    // Skips this app's own pid so the loop never ends the process that runs this
                    // activity. Other apps' processes end by package (KILL_BACKGROUND_PROCESSES).
                    if (android.os.Process.myPid() != appProcessInfo.pid) {
                        for (String packageName : appProcessInfo.pkgList) {
                            am.killBackgroundProcesses(packageName);
                        }
                    }
                }
            }
        }
        // Both ad requests start here, so they can load during the roughly five seconds before
        // results show. The reward ad must be cached by then to be shown at once.
        loadNativeExpressAds();
        loadRewardVideoAd();
        // 4 * 1000 = 4000 ms until the spinners stop. Adding the 1000 ms step after that, results
        // appear about 5 seconds after creation.
        handler.sendEmptyMessageDelayed(MSG_STOP_ANIMATION, 4 * 1000);
    }


    /**
     * Uses the layout toolbar as the action bar with an empty title. Its up arrow closes the
     * activity.
     */
    private void initToolbar() {
        toolbar = (Toolbar) this.findViewById(R.id.toolbarKillProgress);
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Looks up every view the handler and startKillProgress use, then prepares the Lottie view and
     * an empty result list.
     */
    private void initViews() {
        rootLayout = (LinearLayout) this.findViewById(R.id.llKillProgressRoot);
        startLayout = (LinearLayout) this.findViewById(R.id.llKillProgressStart);
        netNameText = (TextView) this.findViewById(R.id.tvKillProgressNetName);
        netStatusText = (TextView) this.findViewById(R.id.tvKillProgressNetStatus);
        loadingImage1 = (ImageView) this.findViewById(R.id.imgKillProgressLoading1);
        loadingImage2 = (ImageView) this.findViewById(R.id.imgKillProgressLoading2);
        lottieAnimationView = (LottieAnimationView) this.findViewById(R.id.viewKillProgressLottieAnimationView);
        // The composition loads from assets asynchronously, and the view receives it only in this
        // listener. The progress and play calls below are issued right away, before the load
        // completes.
        LottieCompositionFactory.fromAsset(this, "huojian.json").addListener(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition result) {
                lottieAnimationView.setComposition(result);
            }
        });
        lottieAnimationView.setProgress(0);
        lottieAnimationView.playAnimation();
        // An INFINITE repeat count loops without end, and RESTART begins each loop from the first
        // frame.
        lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
        lottieAnimationView.setRepeatMode(LottieDrawable.RESTART);
        // The adapter starts with no rows. The handler supplies the rows, and the native ad
        // callback supplies the ad.
        recyclerView = (RecyclerView) this.findViewById(R.id.recycleViewKillProgress);
        adapter = new ActionResultAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Requests one native express ad sized to the screen width in dp. Load errors are only logged
     * and reported with their code and message.
     */
    private void loadNativeExpressAds() {
        Logger.log(TAG, "loadCSJAdsData ()");
        int screenWidth = CommonUtils.getScreenWidth(this);
        // The screen width in pixels is converted with px2dip for the ad request. The height is
        // passed as 0.0.
        int adWidth = CommonUtils.px2dip(this, screenWidth);
        float adHeight = 0.0F;
        ChuanShanJiaManager.getInstance().loadNativeExpressAd(this, adWidth, adHeight, "YOUR_EXPRESS_AD_CODE_ID", 1, new ChuanShanJiaManager.NativeExpressLoadListener() {
            @Override
            public void onError(int code, String message) {
                Logger.log(TAG, "onError() code = " + code + ",message = " + message);
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", code);
                map.put("message", message);
                AppLogHelper.logEventExtra("信息流", "killProgress", "一键加速", "error", map);

            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                Logger.log(TAG, "onNativeExpressAdLoad() list = " + (list == null ? " is null." : list.size()));
                // Destroys any ad held from an earlier load before the field is overwritten below.
                if (nativeExpressAd != null) {
                    nativeExpressAd.destroy();
                }
                // An empty or null result leaves no ad to bind, so nothing is passed to the
                // adapter.
                if (list == null || list.isEmpty()) {
                    return;
                }
                // Only the first ad of the list is used, even if more arrive.
                nativeExpressAd = list.get(0);
                if (nativeExpressAd == null) {
                    return;
                }
                // Listeners are bound before the adapter gets the ad, so the show and render
                // events it triggers are already reported.
                bindNativeExpressAdListener(nativeExpressAd);
                if (adapter != null) {
                    adapter.setExpressAd(nativeExpressAd);
                }

            }
        });
    }

    /**
     * Attaches event listeners to one native ad through the ad manager. Each event is logged and
     * reported under the same feed-ad category, and a null ad is logged and ignored.
     */
    private void bindNativeExpressAdListener(final TTNativeExpressAd ttNativeExpressAd) {
        Logger.log(TAG, "bindNativeExpressAdListener ()");
        if (ttNativeExpressAd == null) {
            Logger.log(TAG, "bindNativeExpressAdListener () ttNativeExpressAd is null.");
            return;
        }
        ChuanShanJiaManager.getInstance().bindExpressAdListeners(this, "YOUR_EXPRESS_AD_CODE_ID", ttNativeExpressAd, new ChuanShanJiaManager.ExpressAdListener() {
            @Override
            public void onDislikeCancel() {
                Logger.log(TAG, "onDisLikeCancel()");
                AppLogHelper.logEventExtra("信息流", "killProgress", "一键加速", "disLikeCancel", null);
            }

            @Override
            public void onDislikeSelected(int index, String value) {
                // When the user picks a dislike reason, the same ad object is removed from the
                // list. Other events only report.
                if (adapter != null) {
                    adapter.removeExpressAd(ttNativeExpressAd);
                }
                Logger.log(TAG, "onDisLikeSelected()");
                AppLogHelper.logEventExtra("信息流", "killProgress", "一键加速", "disLike", null);
            }

            @Override
            public void onAdClicked(View view, int type) {
                Logger.log(TAG, "onAdClicked()");
                AppLogHelper.logEvent("信息流", "killProgress", "一键加速", null);
            }

            @Override
            public void onAdDismiss() {
                Logger.log(TAG, "onAdDismiss()");
                AppLogHelper.logEventExtra("信息流", "killProgress", "一键加速", "close", null);
            }

            @Override
            public void onAdShow(View view, int type) {
                Logger.log(TAG, "onAdShow()");
                AppLogHelper.logEventV3("信息流", "killProgress", "一键加速", null);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Logger.log(TAG, "onRenderFail()");
                AppLogHelper.logEventExtra("信息流", "killProgress", "一键加速", "renderFail", null);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Logger.log(TAG, "onRenderSuccess()");
                AppLogHelper.logEventExtra("信息流", "killProgress", "一键加速", "success", null);
            }
        });
    }

    /**
     * 穿山甲奖励视频广告
     */
    public void loadRewardVideoAd() {
        // Requests one reward video ad. Apart from onRewardVideoAdLoad, which stores the ad for
        // later, the callbacks only log and report events. Loading never shows the ad by itself.
        Logger.log(TAG, "loadCSJRewardVideoAd()");
        ChuanShanJiaManager.getInstance().loadRewardVideoAd(this, "YOUR_REWARD_VIDEO_AD_CODE_ID", "killProgress", new ChuanShanJiaManager.RewardVideoCallback() {
            @Override
            public void onAdShow() {
                Logger.log(TAG, "onAdShow()");
                AppLogHelper.logEventV3("激励视频", "killProgress", "一键加速", null);

            }

            @Override
            public void onAdVideoBarClick() {
                Logger.log(TAG, "onAdVideoBarClick()");
                AppLogHelper.logEvent("激励视频", "killProgress", "一键加速", null);
            }

            @Override
            public void onAdClose() {
                Logger.log(TAG, "onAdClose()");
                AppLogHelper.logEventExtra("激励视频", "killProgress", "一键加速", "close", null);
            }

            @Override
            public void onVideoComplete() {
                Logger.log(TAG, "onVideoComplete()");
                AppLogHelper.logEventExtra("激励视频", "killProgress", "一键加速", "success", null);
            }

            @Override
            public void onVideoError() {
                Logger.log(TAG, "onVideoError()");
                AppLogHelper.logEventExtra("激励视频", "killProgress", "一键加速", "error", null);
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                Logger.log(TAG, "onRewardVerify() verify = " + rewardVerify + ",amount = " + rewardAmount + ",name = " + rewardName + ",errorCode = " + errorCode + ",errorMsg = " + errorMsg);
            }

            @Override
            public void onSkippedVideo() {
                Logger.log(TAG, "onSkippedVideo()");
                AppLogHelper.logEventExtra("激励视频", "killProgress", "一键加速", "skip", null);
            }

            @Override
            public void onError(int code, String message) {
                Logger.log(TAG, "onAdVideoBarClick() code = " + code + ",message = " + message);
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", code);
                map.put("message", message);
                AppLogHelper.logEventExtra("激励视频", "killProgress", "一键加速", "error", map);
            }

            @Override
            public void onRewardVideoCached() {
                Logger.log(TAG, "onRewardVideoCached()");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Logger.log(TAG, "onRewardVideoAdLoad() ad = " + ad);
                // Only stores the ad. It is shown solely by showRewardVideoAd, which this class
                // calls from the MSG_SHOW_RESULT branch.
                rewardVideoAd = ad;
            }
        });
    }

    /**
     * 显示奖励视频
     */
    private void showRewardVideoAd() {
        // Shows the stored reward ad if one has loaded by the time results appear. Otherwise it
        // starts a fresh load, whose result is only stored and not shown by this method.
        Logger.log(TAG, "showRewardVideoAds() mTTRewardVideoAd = " + rewardVideoAd);
        if (rewardVideoAd != null) {
            rewardVideoAd.showRewardVideoAd(this);
            // Clearing the field prevents the same ad object from being shown a second time on a
            // later call.
            rewardVideoAd = null;
        } else {
            loadRewardVideoAd();
        }
    }


}
