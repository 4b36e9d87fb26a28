/*
 * Scans installed apps for cache size on a worker thread, lists the apps that have any cache so
 * the user can pick some, clears the picked ones through a hidden PackageManager method called by
 * reflection, and then shows a result list with ad slots. A main-thread Handler drives each stage:
 * MSG_UPDATE_LIST polls the shared cacheInfos list that the scan fills, MSG_SHOW_CLEARING switches
 * to the animation, MSG_WAIT_CLEAR polls until clearedPackages matches selectedInfos in count, and
 * MSG_CLEAR_FAILED jumps to the result after a reflection failure. The scan starts only once usage
 * access is granted, either directly in checkUsageAccess or in onActivityResult after the settings
 * screen. A native express ad and a reward video ad are requested at start; the first is handed to
 * the result adapter and the second is shown when the result appears.
 */
package com.jaltetix.wifi.ui.clearmemory;

import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.ads.ChuanShanJiaManager;
import com.jaltetix.wifi.bean.common.AppCacheInfo;
import com.jaltetix.wifi.bean.common.TypeEntity;
import com.jaltetix.wifi.log.CommonUtils;
import com.jaltetix.wifi.log.Logger;
import com.jaltetix.wifi.manager.AppLogHelper;
import com.jaltetix.wifi.ui.adapter.ActionResultAdapter;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The screen has three mutually exclusive states: cacheListLayout (pick apps), startLayout
 * (clearing animation) and mainListView (result), and the Handler and showResult switch between
 * them.
 */
public class ClearMemoryActivity extends BaseActivity {

    private final static String TAG = "ClearMemoryActivity";

    private Toolbar toolbar;
    private LinearLayout rootLayout;
    private LinearLayout startLayout;
    private LinearLayout cacheListLayout;
    private TextView cacheSizeText;
    private RecyclerView appListView;
    private TextView clearButton;
    private RecyclerView mainListView;
    private ClearMemoryCacheAdapter cacheAdapter = null;
    /**
     * Written by the scan thread or the size callbacks and read on the main thread by
     * MSG_UPDATE_LIST, so every add and every read is done while holding this list's own monitor.
     */
    private ArrayList<AppCacheInfo> cacheInfos = new ArrayList<>();
    /**
     * Holds the entries the user ticked in the adapter; the clear thread iterates it,
     * MSG_WAIT_CLEAR compares its size with clearedPackages, and showResult empties it.
     */
    private ArrayList<AppCacheInfo> selectedInfos = new ArrayList<>();
    private ActionResultAdapter typeAdapter = null;
    private ArrayList<TypeEntity> typeEntities = new ArrayList<>();
    private TTNativeExpressAd nativeExpressAd;
    private TTRewardVideoAd rewardVideoAd;
    private LottieAnimationView animationView = null;

    /**
     * Distinct message codes handled only by the handler field below; their values just need to
     * differ from one another.
     */
    private final static int MSG_UPDATE_LIST = 516;
    private final static int MSG_WAIT_CLEAR = 517;
    private final static int MSG_SHOW_CLEARING = 518;
    private final static int MSG_CLEAR_FAILED = 519;
    /**
     * Running sum of every cache size above zero found by the scan, shown in cacheSizeText after
     * each package.
     */
    private long totalCacheSize = 0;
    /**
     * Grows in onPackageCleared by the cache size of each cleared entry and is printed in the
     * first row of the result.
     */
    private long selectedCacheSize = 0;
    /**
     * Size of cacheInfos seen at the last MSG_UPDATE_LIST, used to tell whether the scan has added
     * entries since then.
     */
    private int appCount = 0;
    /**
     * One package name per clear callback, whether it succeeded or not; only its count matters to
     * MSG_WAIT_CLEAR.
     */
    private ArrayList<String> clearedPackages = new ArrayList<>();

    /**
     * Runs the size query off the main thread, using StorageStatsManager on O and later and the
     * reflective getPackageSizeInfo path before that; both append to cacheInfos as they go.
     */
    private void startScan() {

        new Thread(new Runnable() {
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    scanStorageStats(ClearMemoryActivity.this);
                } else {
                    scanPackageSizes(ClearMemoryActivity.this);
                }

            }
        }).start();

        // First list refresh comes one second later; from then on MSG_UPDATE_LIST reschedules
        // itself while the list keeps growing.
        handler.sendEmptyMessageDelayed(MSG_UPDATE_LIST, 1000);
    }

    /**
     * Ads are requested first; checkUsageAccess may leave this screen for the settings screen, and
     * in that case the scan starts later from onActivityResult.
     */
    private void initViews() {
        loadNativeAd();
        loadRewardVideoAd();
        checkUsageAccess();
    }

    /**
     * The title is blanked and the navigation icon just finishes the activity.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbarClearMemory);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Sets up both adapters and opens in the app-list state with the animation and result views
     * hidden; this must run before the scan, because the scan and the handler touch these views
     * and adapters.
     */
    private void bindViews() {
        rootLayout = (LinearLayout) findViewById(R.id.llClearMemoryRoot);
        startLayout = (LinearLayout) findViewById(R.id.llClearMemoryStart);
        cacheListLayout = (LinearLayout) findViewById(R.id.llClearMemoryCacheList);
        cacheSizeText = (TextView) findViewById(R.id.tvClearMemoryCacheSize);
        appListView = (RecyclerView) findViewById(R.id.recycleViewClearMemoryAppList);
        cacheAdapter = new ClearMemoryCacheAdapter();
        appListView.setLayoutManager(new LinearLayoutManager(this));
        appListView.setAdapter(cacheAdapter);

        clearButton = (TextView) findViewById(R.id.tvClearMemoryClear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch to the clearing screen is posted to the handler, which also starts
                // the MSG_WAIT_CLEAR polling, while the reflective calls run on a separate thread.
                handler.sendEmptyMessage(MSG_SHOW_CLEARING);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Local count that shadows the appCount field. For example, with two apps
                        // ticked, two clearAppCache calls are made and MSG_WAIT_CLEAR finishes
                        // once two callbacks have been recorded.
                        int appCount = selectedInfos.size();
                        for (int i = 0; i < appCount; i++) {
                            AppCacheInfo appCacheInfo = selectedInfos.get(i);
                            if (appCacheInfo.isSelect()) {
                                clearAppCache(appCacheInfo.getPackageName());
                            }
                        }
                    }
                }).start();
            }
        });

        animationView = findViewById(R.id.viewClearMemoryLottieAnimationView);

        mainListView = (RecyclerView) findViewById(R.id.recycleViewClearMemory);
        typeAdapter = new ActionResultAdapter(this);
        mainListView.setLayoutManager(new LinearLayoutManager(this));
        mainListView.setAdapter(typeAdapter);

        // Initial state: the cache list is shown and the animation and result views stay hidden
        // until clearing starts.
        startLayout.setVisibility(View.GONE);
        cacheListLayout.setVisibility(View.VISIBLE);
        mainListView.setVisibility(View.GONE);
    }

    /**
     * 加载信息流广告
     */
    private void loadNativeAd() {

        Logger.log(TAG, "loadCSJAdsData ()");
        int width = CommonUtils.getScreenWidth(this);
        int drawWidth = CommonUtils.px2dip(this, width);
        ChuanShanJiaManager.getInstance().loadNativeExpressAd(this, drawWidth, 0.0f, "YOUR_NATIVE_EXPRESS_AD_ID", 1, new ChuanShanJiaManager.NativeExpressLoadListener() {
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                Logger.log(TAG, "onNativeExpressAdLoad() list = " + (list == null?" is null.":list.size()));
                // Any earlier ad is destroyed before the new result is checked, so an empty result
                // still releases it and leaves the field pointing at a destroyed ad.
                if(nativeExpressAd != null) {
                    nativeExpressAd.destroy();
                }
                if (list == null || list.isEmpty()) {
                    return;
                }
                // Only the first ad in the list is used; it gets its listeners bound and is then
                // placed into the result adapter.
                nativeExpressAd = list.get(0);
                if (nativeExpressAd == null) {
                    return;
                }
                bindNativeExpressAd(nativeExpressAd);
                if(typeAdapter != null) {
                    typeAdapter.setExpressAd(nativeExpressAd);
                }
            }

            @Override
            public void onError(int code, String message) {
                Logger.log(TAG, "onError() code = " + code + ",message = " + message);
                // The error code and message are sent as extra fields of the analytics event.
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", code);
                map.put("message", message);
                AppLogHelper.logEventExtra("信息流", "clearMemory", "深度清理","error", map);
            }
        });
    }

    /**
     * Created while the activity is constructed, so it handles messages on that thread's looper,
     * and every view change it makes happens there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_LIST:
                    // Keep polling while the scan is still adding entries
                    if (appCount == 0 || appCount < cacheInfos.size()) {
                        // For example, the first tick sees appCount 0 and reschedules; a later
                        // tick that sees the size grow from 10 to 14 reschedules again; a tick
                        // that sees no change from a nonzero count stops. If the scan finds
                        // nothing, the size stays 0 and polling repeats every two seconds until
                        // onDestroy removes the messages.
                        handler.sendEmptyMessageDelayed(MSG_UPDATE_LIST, 2000);
                    }
                    appCount = cacheInfos.size();
                    synchronized (cacheInfos) {
                        cacheAdapter.setData(cacheInfos);
                    }
                    break;
                case MSG_WAIT_CLEAR:
                    // Compares counts only, not which packages answered: with three apps selected
                    // and two callbacks in, it checks again in two seconds, and at three it shows
                    // the result.
                    if (selectedInfos.size() != clearedPackages.size()) {
                        handler.sendEmptyMessageDelayed(MSG_WAIT_CLEAR, 2000);
                    } else {
                        showResult();
                    }
                    break;
                case MSG_SHOW_CLEARING:
                    // Enters the clearing state, starts the looping animation and begins the
                    // two-second completion polling.
                    startLayout.setVisibility(View.VISIBLE);
                    cacheListLayout.setVisibility(View.GONE);
                    mainListView.setVisibility(View.GONE);
                    playAnimation();
                    handler.sendEmptyMessageDelayed(MSG_WAIT_CLEAR, 2000);
                    break;
                case MSG_CLEAR_FAILED:
                    // Reached five seconds after the last reflective failure, so the result shows
                    // even though the callbacks never came.
                    showResult();
                    break;
            }
        }
    };

    /**
     * Callback target for each clear; it counts the package as done even when succeeded is false,
     * and adds the cache size of every selected entry whose package name matches.
     */
    private void onPackageCleared(String packageName, boolean succeeded) {
        Logger.log(TAG, "onClearCacheRemoveCompleted() packageName = " + packageName + ",succeeded = " + succeeded);
        clearedPackages.add(packageName);
        for (int i = 0; i < selectedInfos.size(); i++) {
            AppCacheInfo appCacheInfo = selectedInfos.get(i);
            if (appCacheInfo != null && appCacheInfo.getPackageName().equals(packageName)) {
                selectedCacheSize += appCacheInfo.getCacheSize();
            }
        }
    }

    /**
     * A loaded ad is shown once and then dropped, so it is never shown twice; if none is ready, a
     * load is started for a later call.
     */
    private void showRewardVideoAd() {
        Logger.log(TAG, "showRewardVideoAds() mTTRewardVideoAd = " + rewardVideoAd);
        if (rewardVideoAd != null) {
            rewardVideoAd.showRewardVideoAd(ClearMemoryActivity.this);
            rewardVideoAd = null;
        } else {
            loadRewardVideoAd();
        }
    }

    /**
     * The composition is parsed asynchronously and attached when ready, while playback, restart
     * mode and infinite repeat are set right away on the view.
     */
    private void playAnimation() {
        LottieCompositionFactory.fromAsset(this, "qinglilaji.json").addListener(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition result) {
                //Animation动画解析完成，得到LottieComposition
                animationView.setComposition(result);
            }
        });

        //动画相关设置
        animationView.setProgress(0.0f);
        animationView.playAnimation();
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        animationView.setRepeatMode(LottieDrawable.RESTART);
    }

    /**
     * Clears the selection and the callback record so a later clearing round starts from empty,
     * switches to the result state and shows the reward ad.
     */
    private void showResult() {
        clearedPackages.clear();
        selectedInfos.clear();
        startLayout.setVisibility(View.GONE);
        cacheListLayout.setVisibility(View.GONE);
        mainListView.setVisibility(View.VISIBLE);
        rootLayout.setBackgroundColor(Color.parseColor("#2C71F9"));
        toolbar.setBackgroundColor(Color.parseColor("#2C71F9"));
        showRewardVideoAd();
        typeEntities.clear();
        // Builds five rows with type ids 0 to 4; only row 0 carries text, which combines the
        // human-readable form of selectedCacheSize with a fixed message.
        for (int i = 0; i < 5; i++) {
            TypeEntity typeEntity = new TypeEntity();
            if (i == 0) {
                String size = Formatter.formatFileSize(this, selectedCacheSize);
                typeEntity.setTypeName("内存清理" + size);
                typeEntity.setAttr("恭喜！手机已达到最佳状态");
            }
            typeEntity.setTypeId(i);
            typeEntities.add(typeEntity);
        }
        typeAdapter.setData(typeEntities);
    }

    /**
     * Binds the SDK's event listeners to the given ad; every callback logs an analytics event, and
     * a dislike also removes the ad from the result adapter.
     */
    private void bindNativeExpressAd(TTNativeExpressAd ttNativeExpressAd) {
        Logger.log(TAG, "bindNativeExpressAdListener ()");
        if (ttNativeExpressAd == null) {
            Logger.log(TAG, "bindNativeExpressAdListener () ttNativeExpressAd is null.");
            return;
        }
        ChuanShanJiaManager.getInstance().bindExpressAdListeners(this, "YOUR_NATIVE_EXPRESS_AD_ID", ttNativeExpressAd, new ChuanShanJiaManager.ExpressAdListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Logger.log(TAG, "onAdClicked()");
                AppLogHelper.logEvent("信息流",  "clearMemory", "深度清理",  null);
            }

            @Override
            public void onAdShow(View view, int type) {
                Logger.log(TAG, "onAdShow()");
                AppLogHelper.logEventV3("信息流",  "clearMemory" , "深度清理",  null);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Logger.log(TAG, "onRenderFail()");
                AppLogHelper.logEventExtra("信息流",  "clearMemory", "深度清理", "renderFail", null);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Logger.log(TAG, "onRenderSuccess()");
                AppLogHelper.logEventExtra("信息流",  "clearMemory", "深度清理", "success",null);
            }

            @Override
            public void onAdDismiss() {
                Logger.log(TAG, "onAdDismiss()");
                AppLogHelper.logEventExtra("信息流", "clearMemory", "深度清理", "close",null);
            }

            @Override
            public void onDislikeSelected(int position, String value) {
                if(typeAdapter != null) {
                    // Removes the same ad instance that was passed to setExpressAd in
                    // loadNativeAd.
                    typeAdapter.removeExpressAd(ttNativeExpressAd);
                }
                Logger.log(TAG, "onDisLikeSelected()");
                AppLogHelper.logEventExtra("信息流", "clearMemory", "深度清理", "disLike",null);
            }

            @Override
            public void onDislikeCancel() {
                Logger.log(TAG, "onDisLikeCancel()");
                AppLogHelper.logEventExtra("信息流", "clearMemory", "深度清理", "disLikeCancel",null);
            }
        });

    }

    /**
     * From KitKat on, usage access is read from AppOpsManager; when it is not allowed, the usage
     * access settings screen opens with request code 1, which onActivityResult matches. Below
     * KitKat the scan starts at once.
     */
    private void checkUsageAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            boolean isOpen = appOps.checkOpNoThrow("android:get_usage_stats",
                    android.os.Process.myUid(), getPackageName()) == AppOpsManager.MODE_ALLOWED;
            if (!isOpen) {
                Intent settingsIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                startActivityForResult(settingsIntent, 1);
            } else {
                startScan();
            }
        } else {
            startScan();
        }

    }

    /**
     * Both branches find deleteApplicationCacheFiles(String, IPackageDataObserver) on the runtime
     * PackageManager class and call it, passing an observer whose completion calls
     * onPackageCleared.
     */
    private void clearAppCache(String packageName) {
        Logger.log(TAG, "clearAppSize() packageName = " + packageName);
        try {
            // Hidden framework methods, reached via reflection
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PackageManager pm = getPackageManager();

                // getMethod needs these exact parameter types to find the overload.
                Class[] clazz = new Class[]{String.class, android.content.pm.IPackageDataObserver.class};
                Method method = pm.getClass().getMethod("deleteApplicationCacheFiles", clazz);
                method.invoke(pm, packageName, new IPackageDataObserver() {
                    @Override
                    public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
                        onPackageCleared(packageName, succeeded);
                    }

                    @Override
                    public IBinder asBinder() {
                        return null;
                    }
                });
            } else {
                PackageManager pm = getPackageManager();

                Class<?> c = Class.forName(pm.getClass().getName());
                Method method = c.getMethod("deleteApplicationCacheFiles", new Class[]{String.class, android.content.pm.IPackageDataObserver.class});
                Logger.log(TAG, "clearApp: " + method.getName());

                method.invoke(pm, packageName, new IPackageDataObserver() {
                    @Override
                    public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
                        onPackageCleared(packageName, succeeded);
                    }

                    @Override
                    public IBinder asBinder() {
                        return null;
                    }
                });
            }
        } catch (Exception e) {
            Logger.log(TAG, "Exception: " + e.toString());

            // Keeps at most one pending failure message: for example, failures at 0, 100 and 200
            // ms leave a single MSG_CLEAR_FAILED at 5200 ms.
            if(handler.hasMessages(MSG_CLEAR_FAILED)){
                handler.removeMessages(MSG_CLEAR_FAILED);
            }
            handler.sendEmptyMessageDelayed(MSG_CLEAR_FAILED, 5000);
        }

    }

    /**
     * Shows one row per app with icon, label and formatted cache size, plus a toggle that edits
     * both the item's select flag and the activity's selectedInfos.
     */
    private class ClearMemoryCacheAdapter extends BaseQuickAdapter<AppCacheInfo, BaseViewHolder> {
        private ArrayList<AppCacheInfo> cacheList = new ArrayList<>();

        public ClearMemoryCacheAdapter() {
             super(R.layout.view_clear_memory_cache_list_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, AppCacheInfo item) {
            if (item == null) {
                return;
            }
            ImageView appIcon = (ImageView) helper.getView(R.id.imageClearMemoryCacheListItemLogo);
            ImageView selectImage = (ImageView) helper.getView(R.id.imgClearMemoryCacheListItemSelect);
            appIcon.setImageDrawable(item.getAppIcon());
            helper.setText(R.id.tvClearMemoryCacheListItemName, item.getLableName());
            helper.setText(R.id.tvClearMemoryCacheListItemSize, Formatter.formatFileSize(ClearMemoryActivity.this, item.getCacheSize()));
            // Selection state is reapplied on every bind, because row views are recycled between
            // items.
            if (item.isSelect()) {
                selectImage.setSelected(true);
            } else {
                selectImage.setSelected(false);
            }
            selectImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // contains and remove go by AppCacheInfo.equals, and the item's own flag is
                    // kept in step with list membership so the clear thread's isSelect check
                    // agrees.
                    if (selectedInfos.contains(item)) {
                        selectedInfos.remove(item);
                        item.setSelect(false);
                        selectImage.setSelected(false);
                    } else {
                        selectedInfos.add(item);
                        item.setSelect(true);
                        selectImage.setSelected(true);
                    }
                    // Rebinds every row after a toggle rather than only the touched one.
                    ClearMemoryCacheAdapter.this.notifyDataSetChanged();
                }
            });
        }

        /**
         * Copies the given list into the adapter's own list, so entries the scan adds later appear
         * only at the next setData call; a null or empty input leaves the adapter empty.
         */
        public void setData(ArrayList<AppCacheInfo> list) {
            Logger.log(BaseQuickAdapter.TAG, "setData() list = " + list);
            if (cacheList == null) {
                cacheList = new ArrayList<>();
            }
            cacheList.clear();
            if (list != null && list.size() > 0) {
                cacheList.addAll(list);
            }
            setNewData(cacheList);
        }

    }


    /**
     * Queries StorageStats for each installed package by its app uid and storage volume; a uid
     * shared by several packages reports their combined bytes. Only getCacheBytes decides whether
     * an entry is added.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void scanStorageStats(Context context) {

        StorageStatsManager statsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);

        PackageManager pm = getPackageManager();
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfoList) {
            int uid = packageInfo.applicationInfo.uid;
            UUID uuid = packageInfo.applicationInfo.storageUuid;
            try {
                StorageStats storageStats = statsManager.queryStatsForUid(uuid, uid);
                long appSize = storageStats.getAppBytes();
                long dataSize = storageStats.getDataBytes();
                long cacheSize = storageStats.getCacheBytes();

                String formattedAppSize = Formatter.formatFileSize(this, appSize);
                String formattedDataSize = Formatter.formatFileSize(this, dataSize);
                String formattedCacheSize = Formatter.formatFileSize(this, cacheSize);
                String lableName = packageInfo.applicationInfo.loadLabel(pm).toString();
                // Packages with zero cache are skipped, so the list holds only apps that have
                // something to clear.
                if (cacheSize > 0) {
                    totalCacheSize += cacheSize;
                    AppCacheInfo cacheInfo = new AppCacheInfo();
                    cacheInfo.setCacheSize(cacheSize);
                    cacheInfo.setPackageName(packageInfo.packageName);
                    cacheInfo.setLableName(lableName);
                    cacheInfo.setSelect(false);
                    cacheInfo.setAppIcon(packageInfo.applicationInfo.loadIcon(pm));
                    synchronized (cacheInfos) {
                        cacheInfos.add(cacheInfo);
                    }
                }
                // The running total is posted to the main thread once per package, including
                // packages that added nothing.
                runOnUiThread(new Runnable() {
                    public void run() {
                        cacheSizeText.setText(Formatter.formatFileSize(ClearMemoryActivity.this, totalCacheSize));
                    }
                });
            } catch (IOException e) {
                Logger.log(TAG, "e = " + e);
            }
        }
    }

    /**
     * Pre-O path: calls the hidden getPackageSizeInfo once per package, and the results arrive
     * later in observer callbacks, each of which may append to cacheInfos. A single try wraps the
     * loop, so the first exception stops all later requests.
     */
    public void scanPackageSizes(Context mContext) {
        Logger.log(TAG, "getAppsize() ");
        try {
            PackageManager pm = getPackageManager();
            List<PackageInfo> packInfos = pm.getInstalledPackages(0);
            for (PackageInfo packageInfo : packInfos) {
                Method method = PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                method.invoke(mContext.getPackageManager(), packageInfo.packageName, new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                        Logger.log(TAG, "appSize : " + stats.codeSize);
                        Logger.log(TAG, "dataSize : " + stats.dataSize);
                        Logger.log(TAG, "cacheSize : " + stats.cacheSize);
                        Logger.log(TAG, "lableName : " + packageInfo.applicationInfo.loadLabel(pm).toString());
                        String lableName = packageInfo.applicationInfo.loadLabel(pm).toString();
                        // Same rule as the StorageStats path: only a cache size above zero makes
                        // an entry and adds to the total.
                        if (stats.cacheSize > 0) {
                            totalCacheSize += stats.cacheSize;
                            AppCacheInfo cacheInfo = new AppCacheInfo();
                            cacheInfo.setCacheSize(stats.cacheSize);
                            cacheInfo.setPackageName(packageInfo.packageName);
                            cacheInfo.setLableName(lableName);
                            cacheInfo.setSelect(false);
                            cacheInfo.setAppIcon(packageInfo.applicationInfo.loadIcon(pm));
                            synchronized (cacheInfos) {
                                cacheInfos.add(cacheInfo);
                            }
                        }
                        // Each callback posts the new total to the main thread, because it may
                        // arrive off the main thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                cacheSizeText.setText(Formatter.formatFileSize(ClearMemoryActivity.this, totalCacheSize));
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests a reward video ad and stores it for showRewardVideoAd; the other callbacks only log
     * and send analytics events.
     */
    public void loadRewardVideoAd() {
        Logger.log(TAG, "loadCSJRewardVideoAd()");
        ChuanShanJiaManager.getInstance().loadRewardVideoAd(this, "YOUR_REWARD_VIDEO_AD_ID", "clearMemory", new ChuanShanJiaManager.RewardVideoCallback() {
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Logger.log(TAG, "onRewardVideoAdLoad() ad = " + ad);
                // Replaces any earlier unshown ad; showRewardVideoAd clears this field after
                // showing it.
                rewardVideoAd = ad;
            }

            @Override
            public void onRewardVideoCached() {
                Logger.log(TAG, "onRewardVideoCached()");
            }

            @Override
            public void onAdShow() {
                Logger.log(TAG, "onAdShow()");
                AppLogHelper.logEventV3("激励视频",  "clearMemory", "深度清理", null);
            }

            @Override
            public void onAdVideoBarClick() {
                Logger.log(TAG, "onAdVideoBarClick()");
                AppLogHelper.logEvent("激励视频", "clearMemory", "深度清理",null);
            }

            @Override
            public void onAdClose() {
                Logger.log(TAG, "onAdClose()");
                AppLogHelper.logEventExtra("激励视频", "clearMemory", "深度清理", "close", null);
            }

            @Override
            public void onVideoComplete() {
                Logger.log(TAG, "onVideoComplete()");
                AppLogHelper.logEventExtra("激励视频", "clearMemory", "深度清理", "success",null);
            }

            @Override
            public void onVideoError() {
                Logger.log(TAG, "onVideoError()");
                AppLogHelper.logEventExtra("激励视频", "clearMemory", "深度清理", "error", null);
            }

            // Reward verification is only logged; it grants nothing here.
            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,
                                       int errorCode, String errorMsg) {
                Logger.log(TAG, "onRewardVerify() verify = " + rewardVerify + ",amount = " + rewardAmount
                        + ",name = " + rewardName + ",errorCode = " + errorCode + ",errorMsg = " + errorMsg);
            }

            @Override
            public void onSkippedVideo() {
                Logger.log(TAG, "onSkippedVideo()");
                AppLogHelper.logEventExtra("激励视频",   "clearMemory", "深度清理", "skip", null);
            }

            @Override
            public void onError(int code, String message) {
                Logger.log(TAG, "onAdVideoBarClick() code = " + code + ",message = " + message);
                // The error code and message are attached as extra fields of the analytics event.
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", code);
                map.put("message", message);

                AppLogHelper.logEventExtra("激励视频", "clearMemory","深度清理", "error", map);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from checkUsageAccess; resultCode is not consulted, and the op is
        // read again to see whether access was actually granted.
        if (requestCode == 1) {
            AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            boolean isOpen = appOps.checkOpNoThrow("android:get_usage_stats",
                    android.os.Process.myUid(), getPackageName()) == AppOpsManager.MODE_ALLOWED;
            if (!isOpen) {
                // With access still off, only a toast appears and no scan starts, so the list
                // stays empty.
                Toast.makeText(ClearMemoryActivity.this, "请开启相关权限", Toast.LENGTH_SHORT).show();
            } else {
                startScan();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews must run before initViews, because the scan, the handler and the native ad
        // callback all use the views and adapters it creates.
        setContentView(R.layout.activity_clearmemory);
        initToolbar();
        bindViews();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the list polling and the clearing checks, and releases the loaded native ad.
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
}
