/*
 * Process entry point that stores itself as a static instance and then starts the app's managers
 * in a fixed order: Realm database, cache, device uuid and system info, statistics, app log,
 * third-party SDKs and ads. getInstance and getContext both return that instance, so they are null
 * until onCreate has run.
 */
package com.jaltetix.wifi;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.jaltetix.wifi.ads.ChuanShanJiaManager;
import com.jaltetix.wifi.log.Logger;
import com.jaltetix.wifi.manager.AppLogHelper;
import com.jaltetix.wifi.manager.CacheDataManager;
import com.jaltetix.wifi.manager.DbManager;
import com.jaltetix.wifi.manager.DeviceInfoManager;
import com.jaltetix.wifi.manager.StatisticsManager;
import com.jaltetix.wifi.manager.ThirdPartManager;

/**
 * 应用入口,初始化数据库、缓存、设备信息、统计与广告
 */
public class QXApplication extends Application {

    private static final String TAG = "QXApplication";

    /**
     * 渠道号,随请求头 x-cl 与统计上报,只能是 ASCII
     */
    private static final String CHANNEL = "official";

    private static QXApplication instance;

    /**
     * 是否关闭广告
     */
    private boolean adDisabled = false;

    public static QXApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any manager init, since helpers such as CommonUtils reach the app through
        // getContext.
        instance = this;
        Logger.i(TAG, "onCreate() channel = " + CHANNEL + ", version = " + getVersionName());
        DbManager.getInstance().initRealm(this);
        CacheDataManager.getInstance().init(this);
        // uuid 与系统信息先备好,请求头 x-info 才有内容
        DeviceInfoManager.getInstance().initUuid(this);
        DeviceInfoManager.getInstance().getSysInfo();
        StatisticsManager.getInstance().init(this);
        AppLogHelper.getInstance().init();
        ThirdPartManager.getInstance().init(this);
        ChuanShanJiaManager.getInstance().init(this);
    }

    public String getChannel() {
        return CHANNEL;
    }

    /**
     * A NameNotFoundException is logged as a warning and turns into an empty string, so callers
     * such as the onCreate log never see an exception.
     */
    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w(TAG, "getVersionName() e = " + e.toString());
            return "";
        }
    }

    public boolean isAdDisabled() {
        return adDisabled;
    }

    /**
     * 停止后台服务
     */
    public void stopServices() {
        // Only QXCoreService is stopped; its onDestroy unregisters the network receiver and clears
        // the running flag that ServiceManager reads.
        Logger.i(TAG, "stopServices()");
        stopService(new Intent(this, QXCoreService.class));
    }
}
