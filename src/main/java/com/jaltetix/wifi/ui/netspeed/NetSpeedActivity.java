/*
 * Measures network speed with two tests run through SpeedTestSocket, a file download and an
 * upload, each started from its own AsyncTask. Test callbacks do not run on the main thread.
 * Progress and completion rates reach the speed labels through runOnUiThread, while the final
 * result goes through handler once both downloadDone and uploadDone are set. updateResult then
 * stops the animation, swaps the animated start panel for a result list and shows a reward video
 * ad. Alongside this, onCreate loads one native feed ad for the list adapter and preloads a reward
 * video ad; most ad callbacks log an event through AppLogHelper.
 */
package com.jaltetix.wifi.ui.netspeed;

import android.animation.ValueAnimator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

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
import com.jaltetix.wifi.manager.SpManager;
import com.jaltetix.wifi.ui.adapter.ActionResultAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NetSpeedActivity extends BaseActivity {

    private static final String TAG = "NetSpeedActivity";

    /**
     * The only message type the handler acts on; its obj carries the text shown as the result,
     * which is either a formatted rate or the failure text.
     */
    private final static int MSG_SPEED_RESULT = 0X105;

    private Toolbar toolbar = null;

    private LinearLayout startLayout = null;
    private RecyclerView recyclerView = null;

    private TextView downloadSpeedText = null;
    private TextView uploadSpeedText = null;
    private TextView countText = null;
    private TextView stopText = null;

    private LottieAnimationView lottieView = null;

    private ActionResultAdapter adapter = null;
    /**
     * Rows for the result list; updateResult appends to it and hands the whole list to the
     * adapter.
     */
    private ArrayList<TypeEntity> typeList = new ArrayList<>();

    private TTNativeExpressAd nativeExpressAd = null;
    /**
     * Loaded reward ad waiting to be shown; it is null when none is ready and after it has been
     * shown once.
     */
    private TTRewardVideoAd rewardVideoAd = null;

    /**
     * Written and read on the speed-test callback threads to decide which test finishes last. Each
     * flag becomes true once its test completes or fails, and every progress report of that test
     * resets it to false.
     */
    private boolean downloadDone = false;
    private boolean uploadDone = false;


    /**
     * Created during activity construction on the main thread, so result messages are handled
     * there and updateResult may touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SPEED_RESULT:
                    updateResult((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Takes a rate in bit/s, as the speed-test reports give it, and shows it in bytes per second.
     * Steps up by 1024 using a strict greater-than, with at most two decimals and trailing zeros
     * dropped. For example, 8192 gives "1024B/s", 12288 gives "1.5KB/s" and 20971520 gives
     * "2.5MB/s".
     */
    private String formatSpeed(double speed) {
        String format = "";
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        speed = speed / 8;
        if (speed > 1024 * 1024) {
            format = decimalFormat.format(speed / (1024 * 1024)) + "MB/s";
        } else if (speed > 1024) {
            format = decimalFormat.format(speed / 1024) + "KB/s";
        } else {
            format = decimalFormat.format(speed) + "B/s";
        }
        return format;
    }

    /**
     * Runs on the main thread through handler. It appends five rows with type ids 0 to 4; only row
     * 0 carries the value, both as its name and inside its attribute text, while the others hold
     * just an id. It ends with showRewardVideoAd, which shows a ready ad or starts loading one.
     */
    private void updateResult(String value) {
        Logger.debug(TAG, "updateResult() value = " + value);
        stopText.setText("停止测速");
        lottieView.cancelAnimation();
        startLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        for (int index = 0; index < 5; index++) {
            TypeEntity entity = new TypeEntity();
            if (index == 0) {
                entity.setTypeName(value);
                entity.setAttr("相当于" + value + "带宽");
            }
            entity.setTypeId(index);
            typeList.add(entity);
        }
        adapter.setData(typeList);
        showRewardVideoAd();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbarNetSpeed);
        // An empty title keeps the activity label out of the toolbar.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns the toolbar installed just above, so it is not null here;
        // tapping the up arrow only closes the activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        startLayout = findViewById(R.id.llNetSpeedStart);
        recyclerView = findViewById(R.id.recycleViewNetSpeed);

        downloadSpeedText = findViewById(R.id.tvNetSpeedDownloadSpeed);
        uploadSpeedText = findViewById(R.id.tvNetSpeeduploadSpeed);
        countText = findViewById(R.id.tvNetSpeedCount);
        stopText = findViewById(R.id.tvNetSpeedStop);
        // A tap goes to showRewardVideoAd, which shows a loaded reward ad or starts loading one.
        stopText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRewardVideoAd();
            }
        });

        lottieView = findViewById(R.id.viewNetSpeedLottieAnimationView);
        // The composition loads asynchronously from the assets file and is set on the view when
        // ready; progress, playback and infinite restart looping are configured at once, before it
        // arrives.
        LottieCompositionFactory.fromAsset(this, "cesu.json").addListener(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition composition) {
                lottieView.setComposition(composition);
            }
        });
        lottieView.setProgress(0);
        lottieView.playAnimation(); //启动动画
        lottieView.setRepeatCount(ValueAnimator.INFINITE);
        lottieView.setRepeatMode(ValueAnimator.RESTART); //设置循环模式

        stopText.setText("测速中");
        // The adapter is created here, before onCreate starts the speed test and the ad loads, so
        // the result and ad callbacks find it in place.
        adapter = new ActionResultAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The animation panel stays visible and the list stays hidden until updateResult swaps
        // them.
        startLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void loadNativeExpressAds() {
        Logger.debug(TAG, "loadCSJAdsData ()");
        // Requests one ad as wide as the screen, converted from pixels to dp; the height argument
        // is 0.0F.
        int screenWidth = CommonUtils.getScreenWidth(this);
        int dp = CommonUtils.px2dip(this, screenWidth);
        ChuanShanJiaManager.getInstance().loadNativeExpressAd(this, dp, 0.0F, "NATIVE_EXPRESS_AD_CODE_ID", 1, new ChuanShanJiaManager.NativeExpressLoadListener() {
            @Override
            public void onError(int code, String message) {
                Logger.debug(TAG, "onError() code = " + code + ",message = " + message);
                // The extra map carries the ad error code and message into the logged event.
                HashMap<String, Object> extra = new HashMap<>();
                extra.put("code", code);
                extra.put("message", message);
                AppLogHelper.logEventExtra("信息流", "net_speed", "网络测速", "error", extra);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                Logger.debug(TAG, "onNativeExpressAdLoad() list = " + ((list == null) ? " is null." : list.size()));
                if (nativeExpressAd != null) {
                    nativeExpressAd.destroy();
                }
                if (list == null || list.isEmpty()) {
                    return;
                }
                nativeExpressAd = list.get(0);
                if (nativeExpressAd == null) {
                    return;
                }
                bindNativeExpressAdListener(nativeExpressAd);
                if (adapter != null) {
                    adapter.setExpressAd(nativeExpressAd);
                }
            }
        });
    }

    /**
     * Each callback logs an event for this page's feed ad; selecting a dislike also removes the ad
     * from the adapter. The listener captures ad, the same object passed in here.
     */
    private void bindNativeExpressAdListener(TTNativeExpressAd ad) {
        Logger.debug(TAG, "bindNativeExpressAdListener ()");
        if (ad == null) {
            Logger.debug(TAG, "bindNativeExpressAdListener () ttNativeExpressAd is null.");
            return;
        }
        ChuanShanJiaManager.getInstance().bindExpressAdListeners(this, "NATIVE_EXPRESS_AD_CODE_ID", ad, new ChuanShanJiaManager.ExpressAdListener() {
            @Override
            public void onDislikeCancel() {
                Logger.debug(TAG, "onDisLikeCancel()");
                AppLogHelper.logEventExtra("信息流", "net_speed", "网络测速", "disLikeCancel", null);
            }

            @Override
            public void onDislikeSelected(int selectId, String value) {
                if (adapter != null) {
                    adapter.removeExpressAd(ad);
                }
                Logger.debug(TAG, "onDisLikeSelected()");
                AppLogHelper.logEventExtra("信息流", "net_speed", "网络测速", "disLike", null);
            }

            @Override
            public void onAdClicked(View view, int type) {
                Logger.debug(TAG, "onAdClicked()");
                AppLogHelper.logEvent("信息流", "net_speed", "网络测速", null);
            }

            @Override
            public void onAdDismiss() {
                Logger.debug(TAG, "onAdDismiss()");
                AppLogHelper.logEventExtra("信息流", "net_speed", "网络测速", "close", null);
            }

            @Override
            public void onAdShow(View view, int type) {
                Logger.debug(TAG, "onAdShow()");
                AppLogHelper.logEventV3("信息流", "net_speed", "网络测速", null);
            }

            @Override
            public void onRenderFail(View view, String message, int code) {
                Logger.debug(TAG, "onRenderFail()");
                AppLogHelper.logEventExtra("信息流", "net_speed", "网络测速", "renderFail", null);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Logger.debug(TAG, "onRenderSuccess()");
                AppLogHelper.logEventExtra("信息流", "net_speed", "网络测速", "success", null);
            }
        });
    }

    /**
     * A loaded ad is shown once and then dropped, so a second call loads a fresh ad instead of
     * showing the same one again. When no ad is ready, the call only starts a load:
     * onRewardVideoAdLoad stores the result, and it is shown on a later call, not now.
     */
    private void showRewardVideoAd() {
        Logger.debug(TAG, "showRewardVideoAds() mTTRewardVideoAd = " + rewardVideoAd);
        if (rewardVideoAd != null) {
            rewardVideoAd.showRewardVideoAd(this);
            rewardVideoAd = null;
        } else {
            loadRewardVideoAd();
        }
    }

    /**
     * execute() uses AsyncTask's default serial executor, so the upload task's doInBackground
     * starts only after the download task's doInBackground returns.
     */
    private void startSpeedTest() {
        Logger.debug(TAG, "startSpeedTest()");
        new SpeedDownloadTask().execute();
        new SpeedUploadTask().execute();
    }

    /**
     * doInBackground builds a socket, registers the listener, starts the download and returns
     * null; results arrive only through the listener.
     */
    class SpeedDownloadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            SpeedTestSocket socket = new SpeedTestSocket();
            socket.addSpeedTestListener(new ISpeedTestListener() {
                @Override
                public void onCompletion(SpeedTestReport report) {
                    Logger.debug(TAG, "[COMPLETED] rate in bit/s   : " + report.getTransferRateBit());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadSpeedText.setText(formatSpeed(report.getTransferRateBit().doubleValue()));
                        }
                    });
                    // Whichever test completes last sees both flags true and posts the result with
                    // its own rate. A test that reports an error sets its flag in onError, and posts
                    // a failure result if it ends last.
                    downloadDone = true;
                    if (uploadDone && downloadDone) {
                        Message message = new Message();
                        message.obj = formatSpeed(report.getTransferRateBit().doubleValue());
                        message.what = MSG_SPEED_RESULT;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onProgress(float percent, SpeedTestReport report) {
                    Logger.debug(TAG, "[PROGRESS] progress : " + percent + "%");
                    Logger.debug(TAG, "[PROGRESS] rate in bit/s   : " + report.getTransferRateBit());
                    // A progress report means the download is still running, so its flag is
                    // cleared. Example: the download reports 60% and clears its flag; the upload
                    // then completes, sets uploadDone, sees downloadDone false and posts nothing;
                    // the download later completes and posts its own rate.
                    downloadDone = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadSpeedText.setText(formatSpeed(report.getTransferRateBit().doubleValue()));
                        }
                    });
                }

                @Override
                public void onError(SpeedTestError speedTestError, String errorMessage) {
                    // A failure counts as finished; if the upload is already done, the failure
                    // text becomes the result in place of any measured rate.
                    downloadDone = true;
                    if (uploadDone && downloadDone) {
                        handler.obtainMessage(MSG_SPEED_RESULT, "测速失败").sendToTarget();
                    }
                }
            });
            // The saved host, or the default when none is saved, is used as a prefix, so a saved
            // host has to end with a slash for the file name to join onto it.
            socket.startDownload(SpManager.getInstance().getString(SpManager.speedTestHostKey, "http://ipv4.ikoula.testdebit.info/") + "1M.iso");
            return null;
        }
    }

    class SpeedUploadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            SpeedTestSocket socket = new SpeedTestSocket();
            socket.addSpeedTestListener(new ISpeedTestListener() {
                @Override
                public void onCompletion(SpeedTestReport report) {
                    Logger.debug(TAG, "[COMPLETED] rate in bit/s   : " + report.getTransferRateBit());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadSpeedText.setText(formatSpeed(report.getTransferRateBit().doubleValue()));
                            // The count label mirrors only the upload rate; download results never
                            // reach it.
                            countText.setText(formatSpeed(report.getTransferRateBit().doubleValue()));
                        }
                    });
                    uploadDone = true;
                    if (uploadDone && downloadDone) {
                        Message message = new Message();
                        message.obj = formatSpeed(report.getTransferRateBit().doubleValue());
                        message.what = MSG_SPEED_RESULT;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onProgress(float percent, SpeedTestReport report) {
                    Logger.debug(TAG, "[PROGRESS] progress : " + percent + "%");
                    Logger.debug(TAG, "[PROGRESS] rate in bit/s   : " + report.getTransferRateBit());
                    uploadDone = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadSpeedText.setText(formatSpeed(report.getTransferRateBit().doubleValue()));
                            countText.setText(formatSpeed(report.getTransferRateBit().doubleValue()));
                        }
                    });
                }

                @Override
                public void onError(SpeedTestError speedTestError, String errorMessage) {
                    // An upload failure after a completed download posts the failure text, even
                    // though a download rate was measured.
                    uploadDone = true;
                    if (uploadDone && downloadDone) {
                        handler.obtainMessage(MSG_SPEED_RESULT, "测速失败").sendToTarget();
                    }
                }
            });
            // Uploads 10000000 bytes to the same host with a 1000 ms report interval; no file name
            // is appended here.
            socket.startUpload(SpManager.getInstance().getString(SpManager.speedTestHostKey, "http://ipv4.ikoula.testdebit.info/"), 10000000, 1000);
            return null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the views and the adapter must exist before the speed test and the ad
        // loads start, because their callbacks write to them.
        setContentView(R.layout.activity_netspeed);
        initToolbar();
        initViews();
        startSpeedTest();
        loadNativeExpressAds();
        loadRewardVideoAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending result and releases the loaded native ad.
        handler.removeCallbacksAndMessages(null);
        if (nativeExpressAd != null) {
            nativeExpressAd.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Requests a reward video ad. Only onRewardVideoAdLoad changes state, by storing the ad for
     * showRewardVideoAd; the other callbacks log to Logger, and all except the verify and cached
     * callbacks also log an event through AppLogHelper.
     */
    public void loadRewardVideoAd() {
        Logger.debug(TAG, "loadCSJRewardVideoAd()");
        ChuanShanJiaManager.getInstance().loadRewardVideoAd(this, "REWARD_VIDEO_AD_CODE_ID", "net_speed", new ChuanShanJiaManager.RewardVideoCallback() {

            public void onAdClose() {
                Logger.debug(TAG, "onAdClose()");
                AppLogHelper.logEventExtra("激励视频", "net_speed", "网络测速", "close", null);
            }

            public void onAdShow() {
                Logger.debug(TAG, "onAdShow()");
                AppLogHelper.logEventV3("激励视频", "net_speed", "网络测速", null);
            }

            public void onAdVideoBarClick() {
                Logger.debug(TAG, "onAdVideoBarClick()");
                AppLogHelper.logEvent("激励视频", "net_speed", "网络测速", null);
            }

            public void onError(int code, String message) {
                Logger.debug(TAG, "onAdVideoBarClick() code = " + code + ",message = " + message);
                HashMap<String, Object> extra = new HashMap<>();
                extra.put("code", code);
                extra.put("message", message);
                AppLogHelper.logEventExtra("激励视频", "net_speed", "网络测速", "error", extra);
            }

            @Override
            public void onRewardVerify(boolean verfiy, int amount, String name, int errorCode, String errorMsg) {
                Logger.debug(TAG, "onRewardVerify() verify = " + verfiy + ",amount = " + amount + ",name = " + name + ",errorCode = " + errorCode + ",errorMsg = " + errorMsg);
            }

            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Logger.debug(TAG, "onRewardVideoAdLoad() ad = " + ad);
                // Replaces any ad not yet shown; the next showRewardVideoAd call displays this
                // one.
                rewardVideoAd = ad;
            }

            public void onRewardVideoCached() {
                Logger.debug(TAG, "onRewardVideoCached()");
            }

            public void onSkippedVideo() {
                Logger.debug(TAG, "onSkippedVideo()");
                AppLogHelper.logEventExtra("激励视频", "net_speed", "网络测速", "skip", null);
            }

            public void onVideoComplete() {
                Logger.debug(TAG, "onVideoComplete()");
                AppLogHelper.logEventExtra("激励视频", "net_speed", "网络测速", "success", null);
            }

            public void onVideoError() {
                Logger.debug(TAG, "onVideoError()");
                AppLogHelper.logEventExtra("激励视频", "net_speed", "网络测速", "error", null);
            }
        });
    }

}
