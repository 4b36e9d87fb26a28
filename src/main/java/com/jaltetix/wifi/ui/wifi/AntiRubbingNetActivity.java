/*
 * Scans the device's current Wi-Fi subnet, counting the hosts that answer a reachability probe,
 * and shows ads around the scan. onCreate sets up the toolbar, then the views and animations, and
 * then calls startNetworkScan. That method requests a reward video and a native express ad, shows
 * the SSID and starts NetworkSniffTask. The task probes each address that shares the first three
 * parts of the device IP on a background thread and reports each hit through onProgressUpdate.
 * onPostExecute then swaps the scanning layout for a result list whose first row carries the final
 * count. Leaving through the toolbar plays a loaded reward video first; the screen finishes when
 * the video closes.
 */
package com.jaltetix.wifi.ui.wifi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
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

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 防蹭网页面
 */
public class AntiRubbingNetActivity extends BaseActivity {

    private static final String TAG = "AntiRubbingNetActivity";
    private LinearLayout rootLayout;
    private Toolbar toolbar;
    private LinearLayout startLayout;
    private ImageView loadingImage1;
    private ImageView loadingImage2;
    private TextView wifiText;
    private TextView startCountText;

    private LottieAnimationView lottieView = null;
    private ActionResultAdapter adapter = null;
    private RecyclerView recyclerView;
    /**
     * Rows handed to the adapter; onPostExecute appends five entries each time a scan completes.
     */
    private ArrayList<TypeEntity> entities = new ArrayList<>();
    /**
     * Set when a reward video finishes loading and reset to null once it is shown. The toolbar's
     * up arrow checks it to decide between finishing at once and showing the ad.
     */
    private TTRewardVideoAd rewardVideoAd;
    /**
     * Stays empty when no SSID is read. It is shown in the header and copied into the first result
     * row.
     */
    private String ssid = "";
    private WifiInfo wifiInfo;

    /**
     * Forwards the ad's callbacks to event logging. A dislike is the one callback that changes
     * what is shown: it removes the ad from the adapter. The adapter field is read when that
     * callback fires, not when the listener is bound.
     */
    private void bindNativeExpressAd(final TTNativeExpressAd ad) {
        Logger.info(TAG, "bindNativeExpressAdListener ()");
        if (ad == null) {
            Logger.info(TAG, "bindNativeExpressAdListener () ttNativeExpressAd is null.");
            return;
        }
        ChuanShanJiaManager.getInstance().bindExpressAdListeners(this, "YOUR_NATIVE_EXPRESS_CODE_ID", ad, new ChuanShanJiaManager.ExpressAdListener() {
            @Override
            public void onDislikeCancel() {
                Logger.info(TAG, "onDisLikeCancel()");
                AppLogHelper.logEventExtra("信息流", "antiRubbingNet", "防蹭网", "disLikeCancel", null);
            }

            @Override
            public void onDislikeSelected(int i, String s) {
                if (adapter != null) {
                    adapter.removeExpressAd(ad);
                }
                Logger.info(TAG, "onDisLikeSelected()");
                AppLogHelper.logEventExtra("信息流", "antiRubbingNet", "防蹭网", "disLike", null);
            }

            @Override
            public void onAdClicked(View view, int type) {
                Logger.info(TAG, "onAdClicked()");
                AppLogHelper.logEvent("信息流", "antiRubbingNet", "防蹭网", null);
            }

            @Override
            public void onAdDismiss() {
                Logger.info(TAG, "onAdDismiss()");
                AppLogHelper.logEventExtra("信息流", "antiRubbingNet", "防蹭网", "close", null);
            }

            @Override
            public void onAdShow(View view, int type) {
                Logger.info(TAG, "onAdShow()");
                AppLogHelper.logEventV3("信息流", "antiRubbingNet", "防蹭网", null);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Logger.info(TAG, "onRenderFail()");
                AppLogHelper.logEventExtra("信息流", "antiRubbingNet", "防蹭网", "renderFail", null);
            }

            @Override
            public void onRenderSuccess(View view, float v, float v1) {
                Logger.info(TAG, "onRenderSuccess()");
                AppLogHelper.logEventExtra("信息流", "antiRubbingNet", "防蹭网", "success", null);
            }
        });
    }

    /**
     * The ad requests are issued first and run independently of the scan; neither one waits for
     * the other.
     */
    private void startNetworkScan() {
        loadRewardVideoAd();
        loadNativeExpressAd();
        WifiManager wifiManager = (WifiManager) QXApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            if (!TextUtils.isEmpty(wifiInfo.getSSID().trim())) {
                // The platform reports SSIDs wrapped in double quotes when they decode as text,
                // and replace removes every quote character, so a reported "Home" becomes Home.
                ssid = wifiInfo.getSSID().replace("\"", "").replace("\"", "");
            }
            wifiText.setVisibility(View.VISIBLE);
            wifiText.setText(ssid);
        } else {
            // 没有连接wifi
            wifiText.setVisibility(View.INVISIBLE);
        }
        // The task is kept in a field so that onDestroy can cancel it.
        sniffTask = new NetworkSniffTask(this);
        sniffTask.execute();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbarAntiRubbingNet);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no reward video loaded, the screen closes at once. Otherwise the video is
                // shown, and onAdClose in loadRewardVideoAd finishes the activity.
                if (rewardVideoAd == null) {
                    finish();
                } else {
                    showRewardVideoAd();
                }
            }
        });
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.llAntiRubbingNetRoot);
        startLayout = (LinearLayout) findViewById(R.id.llAntiRubbingNetStart);
        loadingImage1 = (ImageView) findViewById(R.id.imgAntiRubbingNetLoading1);
        loadingImage2 = (ImageView) findViewById(R.id.imgAntiRubbingNetLoading2);
        wifiText = (TextView) findViewById(R.id.tvAntiRubbingNetWifi);
        startCountText = (TextView) findViewById(R.id.tvAntiRubbingNetStartCount);

        recyclerView = (RecyclerView) findViewById(R.id.recycleViewAntiRubbingNet);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ActionResultAdapter(this);
        recyclerView.setAdapter(adapter);
        // The list stays hidden until onPostExecute fills it and shows it in place of the scanning
        // layout.
        recyclerView.setVisibility(View.GONE);

        lottieView = (LottieAnimationView) findViewById(R.id.viewAntiRubbingNetLottieAnimationView);
        // The composition arrives asynchronously in onResult, while progress and repeat settings
        // are set on the view right away. INFINITE with RESTART loops the scan animation until
        // onPostExecute cancels it.
        LottieCompositionFactory.fromAsset(this, "scan.json").addListener(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition composition) {
                lottieView.setComposition(composition);
            }
        });
        lottieView.setProgress(0F);
        lottieView.playAnimation();
        lottieView.setRepeatCount(ValueAnimator.INFINITE);
        lottieView.setRepeatMode(ValueAnimator.RESTART);

        // Both spinners share one Animation instance; each one is stopped separately when its step
        // completes.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotaterepeat);
        loadingImage1.startAnimation(operatingAnim);
        loadingImage2.startAnimation(operatingAnim);
    }

    private void loadNativeExpressAd() {
        Logger.info(TAG, "loadCSJAdsData ()");
        // The express ad is requested at the full screen width converted from px to dp, with a
        // height of 0F and a count of 1.
        int dpWidth = CommonUtils.px2dip(this, CommonUtils.getScreenWidth(this));
        ChuanShanJiaManager.getInstance().loadNativeExpressAd(this, dpWidth, 0F, "YOUR_NATIVE_EXPRESS_CODE_ID", 1, new ChuanShanJiaManager.NativeExpressLoadListener() {
            @Override
            public void onError(int code, String message) {
                Logger.info(TAG, "onError() code = " + code + ",message = " + message);
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", code);
                map.put("message", message);
                AppLogHelper.logEventExtra("信息流", "antiRubbingNet", "防蹭网", "error", map);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ttNativeExpressAds) {
                Logger.info(TAG, "onNativeExpressAdLoad() list = " + (ttNativeExpressAds == null ? " is null." : ttNativeExpressAds.size()));
                // Any earlier ad is destroyed before the new result is checked, even when the new
                // list is empty. Only the first ad of the list is used and bound.
                if (nativeExpressAd != null) {
                    nativeExpressAd.destroy();
                }
                if (ttNativeExpressAds == null || ttNativeExpressAds.isEmpty()) {
                    return;
                }
                nativeExpressAd = ttNativeExpressAds.get(0);
                if (nativeExpressAd == null) {
                    return;
                }
                bindNativeExpressAd(nativeExpressAd);
                if (adapter != null) {
                    adapter.setExpressAd(nativeExpressAd);
                }
            }
        });
    }

    private TTNativeExpressAd nativeExpressAd;

    private NetworkSniffTask sniffTask;
    
    /**
     * The ad is cleared right after showing, so a loaded ad is shown at most once; with none
     * loaded, a new load is requested instead.
     */
    private void showRewardVideoAd() {
        Logger.info(TAG, "showRewardVideoAds() mTTRewardVideoAd = " + rewardVideoAd);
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
        setContentView(R.layout.activity_anti_rubbing_net);
        initToolbar();
        initViews();
        startNetworkScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) makes isCancelled true, which ends the probe loop, and interrupts the
        // worker thread. A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the
        // result views are never touched.
        if (sniffTask != null) {
            sniffTask.cancel(true);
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
     * Progress values are (running count, last part of the address just found), and the result is
     * the final count of reachable hosts.
     */
    private class NetworkSniffTask extends AsyncTask<Void, Integer, Integer> {

        private WeakReference<Context> contextRef;

        public NetworkSniffTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        // 后台工作
        @Override
        protected Integer doInBackground(Void... params) {


            Logger.info(TAG, "Let's sniff the network");

            int count = 0;
            try {

                Context context = contextRef.get();

                // If the context has already been collected when the task starts, no probing
                // happens and 0 is returned.
                if (context != null) {

                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(WIFI_SERVICE);
                    String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

                    Logger.info(TAG, "activeNetwork: " + activeNetwork);
                    Logger.info(TAG, "ipString: " + ip);

                    // prefix keeps everything up to and including the last dot: for w.x.y.z it is
                    // w.x.y., and the loop below probes w.x.y.0 through w.x.y.254.
                    String prefix = ip.substring(0, ip.lastIndexOf(".") + 1);
                    Logger.info(TAG, "prefix: " + prefix);

                    // The loop ends early once onDestroy has cancelled the task.
                    for (int i = 0; i < 255 && !isCancelled(); i++) {

                        String testIp = prefix + String.valueOf(i);

                        InetAddress address = InetAddress.getByName(testIp);
                        // Probes run one after another, each waiting up to 1000 ms, so a subnet
                        // where nothing answers can take around 255 seconds to scan.
                        boolean reachable = address.isReachable(1000);
                        String hostName = address.getCanonicalHostName();
                        if (reachable) {
                            count = count + 1;
                            // Sends the running count and the last address part just found;
                            // onProgressUpdate reads them as values[0] and values[1].
                            publishProgress(count, i);
                            Logger.info(TAG, "Host: " + hostName + "(" + testIp + ") is reachable!");
                        }

                    }
                }

            } catch (Throwable t) {

                // Catching Throwable stops the scan at the first failure, whether a lookup, a
                // system service or the probe itself throws.
                Logger.error(TAG, "Well that's not good." + t);
            }

            // 出错时返回已扫描到的数量
            return count;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            Logger.info(TAG, "integer: " + integer);
            // Runs on the main thread after doInBackground returns, so the views can be changed
            // directly here.
            recyclerView.setVisibility(View.VISIBLE);
            startLayout.setVisibility(View.GONE);
            toolbar.setBackgroundColor(Color.parseColor("#2C71F9"));
            rootLayout.setBackgroundColor(Color.parseColor("#2C71F9"));

            loadingImage2.clearAnimation();
            loadingImage2.setImageResource(R.mipmap.icon_action_anti_rubbing_net_ok);

            // Five rows get type ids 0 to 4. Only row 0 also gets a name holding the count and the
            // SSID as its attribute.
            for (int i = 0; i < 5; i++) {
                TypeEntity typeEntity = new TypeEntity();
                if (i == 0) {
                    typeEntity.setTypeName("当前设备连接数：" + integer);
                    typeEntity.setAttr(ssid);
                }
                typeEntity.setTypeId(i);
                entities.add(typeEntity);
            }

            adapter.setData(entities);
            // The animation was set to repeat without end, so it has to be cancelled explicitly
            // once the results are in.
            lottieView.cancelAnimation();

        }

        // 更新进度
        @Override
        protected void onProgressUpdate(Integer... values) {
            int progress = values[0];
            // For example, after three hits values[0] is 3 and the header reads that three devices
            // were found.
            startCountText.setText("当前扫描到" + progress + "个设备连接");

            // The first spinner switches to its done icon only when a reachable host whose last
            // address part is 220 is reported; otherwise it keeps rotating.
            if (values[1] == 220) {
                loadingImage1.clearAnimation();
                loadingImage1.setImageResource(R.mipmap.icon_action_anti_rubbing_net_ok);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * 加载穿山甲激励视频广告
     */
    public void loadRewardVideoAd() {
        Logger.info(TAG, "loadCSJRewardVideoAd()");
        // Only two callbacks do more than log: onRewardVideoAdLoad stores the ad, and onAdClose
        // finishes the screen. onVideoError and onError both log an "error" event, but only
        // onError attaches the code and message.
        ChuanShanJiaManager.getInstance().loadRewardVideoAd(this, "YOUR_REWARD_VIDEO_CODE_ID", "antiRubbingNet", new ChuanShanJiaManager.RewardVideoCallback() {
            @Override
            public void onVideoError() {
                Logger.info(TAG, "onVideoError()");
                AppLogHelper.logEventExtra("激励视频", "antiRubbingNet", "防蹭网", "error", null);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Logger.info(TAG, "onRewardVideoAdLoad() ad = " + ad);
                // Storing the ad is what makes the toolbar's up arrow show it instead of finishing
                // at once.
                rewardVideoAd = ad;
            }

            @Override
            public void onRewardVideoCached() {
                Logger.info(TAG, "onRewardVideoCached()");
            }

            @Override
            public void onRewardVerify(boolean verify, int amount, String name, int errorCode, String errorMsg) {
                Logger.info(TAG, "onRewardVerify() verify = " + verify + ",amount = " + amount + ",name = " + name + ",errorCode = " + errorCode + ",errorMsg = " + errorMsg);
            }

            @Override
            public void onError(int code, String message) {
                Logger.info(TAG, "onAdVideoBarClick() code = " + code + ",message = " + message);
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", code);
                map.put("message", message);
                AppLogHelper.logEventExtra("激励视频", "antiRubbingNet", "防蹭网", "error", map);
            }

            @Override
            public void onAdClose() {
                Logger.info(TAG, "onAdClose()");
                AppLogHelper.logEventExtra("激励视频", "antiRubbingNet", "防蹭网", "close", null);
                // Closing the video ends the screen that the up arrow kept open while the ad was
                // shown.
                finish();
            }

            @Override
            public void onAdShow() {
                Logger.info(TAG, "onAdShow()");
                AppLogHelper.logEventV3("激励视频", "antiRubbingNet", "防蹭网", null);
            }

            @Override
            public void onAdVideoBarClick() {
                Logger.info(TAG, "onAdVideoBarClick()");
                AppLogHelper.logEvent("激励视频", "antiRubbingNet", "防蹭网", null);
            }

            @Override
            public void onSkippedVideo() {
                Logger.info(TAG, "onSkippedVideo()");
                AppLogHelper.logEventExtra("激励视频", "antiRubbingNet", "防蹭网", "skip", null);
            }

            @Override
            public void onVideoComplete() {
                Logger.info(TAG, "onVideoComplete()");
                AppLogHelper.logEventExtra("激励视频", "antiRubbingNet", "防蹭网", "success", null);
            }
        });
    }
}
