/*
 * Shows details of the current Wi-Fi connection (name, signal percentage, link speed, IP address
 * and an encryption label taken from a matching scan result) and offers a button that removes the
 * connected network's saved configuration, or opens the system Wi-Fi settings when no
 * configurations are returned. onCreate sets up the toolbar and views, starts loading a reward
 * video ad, then queries WifiManager and fills the views. The back button and the ad callbacks
 * share rewardVideoAd: with an ad loaded, back shows it and the activity finishes when the ad
 * closes; with none loaded, back finishes at once.
 */
package com.jaltetix.wifi.ui.wifi;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.ads.ChuanShanJiaManager;
import com.jaltetix.wifi.log.Logger;
import com.jaltetix.wifi.manager.AppLogHelper;

import java.util.HashMap;
import java.util.List;

/**
 * wifi详情页
 */
public class WifiDetailsActivity extends BaseActivity {
    /**
     * Log tag passed to every Logger.log call in this activity.
     */
    private static final String TAG = "WifiDetailsActivity";
    //工具栏
    private Toolbar toolbar;

    //wifi名称
    private TextView tvName;
    //wifi信号
    private TextView tvSignal;
    //wifi加密模式
    private TextView tvEncryption;
    //当前连接速率
    private TextView tvSpeed;
    //IP地址
    private TextView tvIp;
    //忘记当前连接
    private TextView tvForget;

    //wifi
    private WifiManager wifiManager;
    //配置过的网络
    private List<WifiConfiguration> configuredNetworks;
    /**
     * Set by onRewardVideoAdLoad and cleared right after the ad is shown, so null means no ad is
     * ready and back simply finishes.
     */
    private TTRewardVideoAd rewardVideoAd;

    //获取加密方式
    public static String getEncryptionType(ScanResult scanResult) {
        //capabilities用来描述接入点的加密方式
        String capabilities = scanResult.capabilities;
        // WPA is tested before WEP, so a string holding both reports WPA. For example,
        // "[WPA2-PSK-CCMP][ESS]" gives "WPA", while "[ESS]" has neither and gives the no-password
        // label. Only the all-upper and all-lower spellings are matched.
        if (!TextUtils.isEmpty(capabilities)) {
            if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
                return "WPA";
            } else if (capabilities.contains("WEP") || capabilities.contains("wep")) {
                return "WEP";
            } else {
                return "没密码";
            }
        } else {
            return "获取失败";
        }
    }

    /**
     * 初始化工具栏
     */
    private void initToolbar() {
        //找到工具栏
        toolbar = findViewById(R.id.toolbarWifiDetails);
        //设置标题为空
        toolbar.setTitle("");
        //设置工具栏
        setSupportActionBar(toolbar);
        //设置左上角的按钮为返回样式
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //设置返回监听
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            // Back navigation: with a loaded ad, the ad is shown instead of finishing, and
            // onAdClose then finishes the activity.
            @Override
            public void onClick(View v) {
                if (rewardVideoAd == null) {
                    finish();
                } else {
                    // rewardVideoAd is non-null here, so showRewardVideoAd takes its show branch.
                    showRewardVideoAd();
                }
            }
        });
    }

    /**
     * 初始化View
     */
    private void initViews() {
        //找到wifi名称控件
        tvName = findViewById(R.id.tvWifiDetailsName);
        //找到wifi信号控件
        tvSignal = findViewById(R.id.tvWifiDetailsXInhao);
        //找到wifi加密方式控件
        tvEncryption = findViewById(R.id.tvWifiDetailsJiami);
        //找到当前连接速率控件
        tvSpeed = findViewById(R.id.tvWifiDetailsSpeed);
        //找到IP地址控件
        tvIp = findViewById(R.id.tvWifiDetailsIP);
        //找到忘记当前连接按钮
        tvForget = findViewById(R.id.tvWifiDetailsForget);
        //设置忘记当前按钮点击事件
        tvForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read again on each tap, so a network forgotten by an earlier tap is not in it.
                configuredNetworks = wifiManager.getConfiguredNetworks();
                //判断获取到的网络列表不为空
                if (configuredNetworks != null && !configuredNetworks.isEmpty()) {
                    //遍历所有配置过的SSID
                    for (int i = 0; i < configuredNetworks.size(); i++) {
                        // Every configured entry is logged, not only the one being removed.
                        Logger.log(TAG, "i = " + i + "SSID = " + configuredNetworks.get(i).SSID + " netId = " + configuredNetworks.get(i).networkId);
                        // getConnectionInfo is queried again on each pass, and entries are matched
                        // by networkId rather than by SSID.
                        if (configuredNetworks.get(i).networkId == wifiManager.getConnectionInfo().getNetworkId()) {
                            // Only the entry of the current connection is removed and saved. The
                            // rest are only logged.
                            wifiManager.removeNetwork(configuredNetworks.get(i).networkId);
                            wifiManager.saveConfiguration();
                        }
                    }
                } else {
                    //跳转到系统设置界面
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    // Reached when the configured list is null or empty, so the user can manage
                    // networks in system settings instead.
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 显示激励视频广告
     */
    private void showRewardVideoAd() {
        // The network state is not touched here; this only decides between showing a ready ad and
        // starting a load.
        Logger.log(TAG, "showRewardVideoAds() mTTRewardVideoAd = " + rewardVideoAd);
        if (rewardVideoAd != null) {
            //展示广告
            rewardVideoAd.showRewardVideoAd(this);
            // Cleared after showing so the field no longer holds the shown ad; a later back tap
            // then finishes directly.
            rewardVideoAd = null;
        } else {
            // With no ad ready, a new load is started and the activity stays open.
            loadRewardVideoAd();
        }
    }

    /**
     * 加载激励视频广告
     */
    public void loadRewardVideoAd() {
        // Called from onCreate and from showRewardVideoAd when no ad is ready; each call starts a
        // new load through the manager's singleton.
        Logger.log(TAG, "loadCSJRewardVideoAd()");
        //拉取激励视频广告
        ChuanShanJiaManager.getInstance().loadRewardVideoAd(this, "YOUR_CSJ_CODE_ID", "WifiDetails", new ChuanShanJiaManager.RewardVideoCallback() {
            // Storing the ad is what makes the next back tap show it instead of finishing.
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Logger.log(TAG, "onRewardVideoAdLoad() ad = " + ad);
                rewardVideoAd = ad;
            }

            // Finishing here is how the screen closes after an ad was shown from the back button.
            @Override
            public void onAdClose() {
                Logger.log(TAG, "onAdClose()");
                AppLogHelper.logEventExtra("激励视频", "WifiDetails", "网络详情", "close", null);
                finish();
            }

            // Playback errors share the "error" label with onError below, but send no extra map.
            @Override
            public void onVideoError() {
                Logger.log(TAG, "onVideoError()");
                AppLogHelper.logEventExtra("激励视频", "WifiDetails", "网络详情", "error", null);
            }

            @Override
            public void onVideoComplete() {
                Logger.log(TAG, "onVideoComplete()");
                AppLogHelper.logEventExtra("激励视频", "WifiDetails", "网络详情", "success", null);
            }

            @Override
            public void onSkippedVideo() {
                Logger.log(TAG, "onSkippedVideo()");
                AppLogHelper.logEventExtra("激励视频", "WifiDetails", "网络详情", "skip", null);
            }

            // Show, click and close/result events go through three different AppLogHelper methods:
            // logEventV3, logEvent and logEventExtra.
            @Override
            public void onAdShow() {
                Logger.log(TAG, "onAdShow()");
                AppLogHelper.logEventV3("激励视频", "WifiDetails", "网络详情", null);
            }

            @Override
            public void onAdVideoBarClick() {
                Logger.log(TAG, "onAdVideoBarClick()");
                AppLogHelper.logEvent("激励视频", "WifiDetails", "网络详情", null);
            }

            @Override
            public void onError(int code, String message) {
                Logger.log(TAG, "onAdVideoBarClick() code = " + code + ",message = " + message);
                // Unlike the other callbacks, the error code and message are attached as extra
                // data.
                HashMap<String, Object> map =new HashMap<>();
                map.put("code", code);
                map.put("message", message);
                AppLogHelper.logEventExtra("激励视频", "WifiDetails", "网络详情", "error", map);
            }

            // Caching is only logged; the ad becomes usable once onRewardVideoAdLoad has stored
            // it.
            @Override
            public void onRewardVideoCached() {
                Logger.log(TAG, "onRewardVideoCached()");
            }

            //激励视频广告发放奖励后在执行回调方法
            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                //此方法可以获取广告发放奖励的详细信息
                Logger.log(TAG, "onRewardVerify() verify = " + rewardVerify + ",amount = " + rewardAmount + ",name = " + rewardName
                        + ",errorCode = " + errorCode + ",errorMsg = " + errorMsg);
            }
        });
    }


    /**
     * The ad load starts before wifiManager is assigned; the forget listener set in initViews uses
     * wifiManager only when tapped, by which time it is set.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置界面内容
        setContentView(R.layout.activity_wifi_details);
        //初始化工具栏
        initToolbar();
        //初始化View
        initViews();
        //开始拉取激励视频
        loadRewardVideoAd();
        //获取WifiManager
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        //获取所有已配置的网络
        configuredNetworks = wifiManager.getConfiguredNetworks();
        //获取连接中的wifi信息
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The views are filled only when connection info is returned; otherwise they keep their
        // layout text.
        Logger.log(TAG, "wifiInfo = " + wifiInfo);
        // Signal example: calculateSignalLevel returning 3 shows "75%", and 4 shows "100%".
        if (wifiInfo != null) {
            //Android源码中SSID加了引号" "
            String SSID = !TextUtils.isEmpty(wifiInfo.getSSID().trim()) ? wifiInfo.getSSID().replace("\"", "").replace("\"", "") : "";
            //设置名称
            tvName.setText(SSID);
            //计算信号 总格数为5格
            int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
            //设置连接中wifi的信号强度
            // The level runs from 0 to 4 (5 bars), so each bar is 25%.
            tvSignal.setText(level * 25 + "%");
            //设置连接速率
            tvSpeed.setText(wifiInfo.getLinkSpeed() + "Mbps");
            //int的32位里，最后8位是ip的第一段，前8位是最后一段 所以利用移位运算得到ip的每一位
            int ipAddress = wifiInfo.getIpAddress();//获得IP地址的INT值
            String ip = (ipAddress & 0xFF) + "." +
                    ((ipAddress >> 8) & 0xFF) + "." +
                    ((ipAddress >> 16) & 0xFF) + "." +
                    (ipAddress >> 24 & 0xFF);
            //设置IP地址
            tvIp.setText(ip);
        }

        //获取加密模式
        ScanResult connectedResult = null;
        // Scan results are fetched separately for the null test and for the loop.
        if (wifiManager.getScanResults() != null && wifiInfo != null) {
            // The label comes from the capabilities of the scan result whose SSID or BSSID is the
            // connection's. None found, or a null or empty list, shows the failure label.
            for (ScanResult scanResult : wifiManager.getScanResults()) {
                // The null test keeps the first matching result; later matches on SSID (quotes
                // removed) or BSSID are ignored.
                if (connectedResult == null && (TextUtils.equals(scanResult.SSID, wifiInfo.getSSID().replace("\"", ""))
                        || TextUtils.equals(scanResult.BSSID, wifiInfo.getBSSID()))) {
                    connectedResult = scanResult;
                }
            }
        }
        // The fallback uses the same label that getEncryptionType returns for empty capabilities.
        if (connectedResult != null) {
            tvEncryption.setText(getEncryptionType(connectedResult));
        } else {
            tvEncryption.setText("获取失败");
        }

        //判读手机版本是否大于安卓6以上，
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //沒有获取到权限
            if (!Settings.canDrawOverlays(this)) {
                //用于直接跳转到那个权限管理页面
                try {
                    // Opens the overlay permission screen when drawing over other apps is not
                    // allowed. Any exception from startActivity is caught so onCreate still
                    // completes.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    startActivity(intent);
                } catch (Exception ignored) {
                }
            }
        }

    }

    /**
     * onDestroy, onPause and onResume only call through to the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
