/*
 * Drives the home tab: a header that shows the current network state, shortcut buttons that open
 * other pages, and a list of nearby named Wi-Fi networks with up to three native express ads
 * placed among them. onCreateView registers the network event listener, gets the WifiManager and
 * binds the views, then reads the starting network type, draws the header, fills the list and
 * requests ads. Later network events update networkState and redraw the header. Tapping a row's
 * "more" view builds or reuses a network config, enables it, and queues a header-and-list refresh
 * ten seconds later on the handler. networkState is shared between the click guards and the
 * header; scanResults is copied into the adapter's own list, where null entries mark ad slots.
 */
package com.jaltetix.wifi.ui.home.tab;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.BaseFragment;
import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.QXCoreService;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.ads.ChuanShanJiaManager;
import com.jaltetix.wifi.log.CommonUtils;
import com.jaltetix.wifi.log.Logger;
import com.jaltetix.wifi.log.ToastUtils;
import com.jaltetix.wifi.manager.ActivityStackManager;
import com.jaltetix.wifi.manager.EventBusHelper;
import com.jaltetix.wifi.event.EventEntity;
import com.jaltetix.wifi.event.EventSubscriber;
import com.jaltetix.wifi.event.EventType;

import java.util.ArrayList;
import java.util.List;

public class HomeTabFragment extends BaseFragment {

    /**
     * Tag passed to every Logger call in this fragment.
     */
    private static final String TAG = "HomeTabFragment";

    /**
     * Internal network codes. networkState always holds one of them and starts at NETWORK_NONE
     * until initNetworkState or a bus event sets it.
     */
    private static final int NETWORK_NONE = 0;
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_MOBILE = 2;

    /**
     * The only message id the handler acts on. It is posted after a connect attempt.
     */
    private static final int MSG_REFRESH = 0x110;

    private ImageView permissionIcon;

    private TextView wifiName;
    private TextView wifiNameDesc;
    private ImageView wifiLogo;

    private LinearLayout speedStartLayout;
    private TextView speedStartText;
    private TextView speedOpenText;

    private LinearLayout detailsLayout;
    private LinearLayout detailsXhqdLayout;
    private LinearLayout detailsDjcsLayout;
    private LinearLayout detailsFcwLayout;

    private LinearLayout clearLayout;
    private LinearLayout batteryLayout;
    private LinearLayout coolingLayout;

    private RecyclerView wifiListView;
    private WifiListAdapter wifiListAdapter;

    private BaseActivity activity;
    private ImmersionBar immersionBar;

    private WifiManager wifiManager;

    /**
     * Filled only in the NETWORK_WIFI branch of refreshNetworkStatus, from getConnectionInfo.
     */
    private WifiInfo wifiInfo;

    private int networkState = NETWORK_NONE;

    /**
     * Ads from the latest load. They are destroyed both before a newer load replaces them and in
     * onDestroy.
     */
    private ArrayList<TTNativeExpressAd> adList = new ArrayList<>();

    /**
     * Filtered scan results without ad placeholders. The adapter copies them into its own list, so
     * the ad callback can merge ads into the same data again later.
     */
    private ArrayList<ScanResult> scanResults = new ArrayList<>();

    /**
     * A Handler built without a Looper is bound to the Looper of the thread that constructs the
     * fragment, and messages are handled on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Both the header and the list are redrawn, because after a connect attempt the
            // current SSID and the scan results can both have changed.
            if (msg.what == MSG_REFRESH){
                refreshNetworkStatus();
                refreshWifiList();
            }
        }
    };

    /**
     * Registered in onCreateView and unregistered in onDestroy.
     */
    private EventSubscriber networkListener = new EventSubscriber() {
        @Override
        public void handleEvent(EventEntity eventEntity) {
            if (eventEntity == null)
                return;

            // Only status events that carry a NetState are handled; every other event on the bus
            // is ignored.
            if (eventEntity.getClassType() == QXCoreService.NetState.class
                    && eventEntity.getType() == EventType.NERWORK_STATUS){
                Object object = eventEntity.getData();
                // The instanceof test also rejects null and guards the cast in the switch.
                if (object == null || !(object instanceof QXCoreService.NetState))
                    return;
                // Any NetState other than the three mapped here leaves networkState unchanged, but
                // the header is still redrawn.
                switch ((QXCoreService.NetState) object){
                    case NET_STATIC:
                        networkState = NETWORK_WIFI;
                        break;
                    case MOBILE_NORMAL:
                        networkState = NETWORK_MOBILE;
                        break;
                    case NO_NETWORK:
                        networkState = NETWORK_NONE;
                        break;
                    default:
                        break;
                }
                Logger.debug(TAG,"onReceived() mCurrentNetWork = " + networkState);
                // Only the header is redrawn here; the Wi-Fi list is not rescanned on a network
                // change.
                refreshNetworkStatus();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, or this cast throws ClassCastException. The stored
        // activity is the context for toasts, page navigation and ad calls.
        activity = (BaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.info(TAG, "onCreateView()");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home_tab, container, false);

        // 注册网络状态监听
        EventBusHelper.register(networkListener);

        // The service is taken from the application context, so the manager is not bound to the
        // activity.
        wifiManager = (WifiManager) QXApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        // initViews must run before initNetworkState, which writes to the views and to the adapter
        // that initViews creates.
        initViews(view);

        // 初始化网络状态
        initNetworkState();

        initImmersionBar();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Logger.info(TAG, "onActivityCreated()");

    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.info(TAG, "onResume()");

    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.info(TAG, "onPause()");

    }

    @Override
    public void onStart() {
        super.onStart();

        Logger.info(TAG, "onStart()");

    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info(TAG, "onStop()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Logger.info(TAG, "onDestroyView()");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in onCreateView.
        EventBusHelper.unregister(networkListener);

        Logger.info(TAG, "onDestroy()");
        // Dropping queued messages keeps a pending refresh from touching views after the fragment
        // is destroyed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        // The loaded ads are released with the fragment.
        for (TTNativeExpressAd ad : adList) {
            ad.destroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Logger.info(TAG, "onDetach()");

    }

    private void initImmersionBar(){
        // Status bar setup is bound to this fragment through the ImmersionBar library.
        immersionBar = ImmersionBar.with(this);
        immersionBar.init();
    }

    private void initViews(View view) {
        // Each id must exist in fragment_home_tab; a missing view throws NullPointerException at
        // its setOnClickListener call below.
        permissionIcon = view.findViewById(R.id.imgHomeTabPermission);

        wifiName = view.findViewById(R.id.tvHomeTabWifiName);
        wifiNameDesc = view.findViewById(R.id.tvHomeTabWifiNameDesc);
        wifiLogo = view.findViewById(R.id.imgHomeTabWifiLogo);

        speedStartLayout = view.findViewById(R.id.llHomeTabWifiSpeedStart);
        speedStartText = view.findViewById(R.id.tvHomeTabWifiSpeedStart);
        speedOpenText = view.findViewById(R.id.tvHomeTabWifiSpeedOpen);

        detailsLayout = view.findViewById(R.id.llHomeTabWifiDetails);
        detailsXhqdLayout = view.findViewById(R.id.llHomeTabWifiDetailsXHQD);
        detailsDjcsLayout = view.findViewById(R.id.llHomeTabWifiDetailsDJCS);
        detailsFcwLayout = view.findViewById(R.id.llHomeTabWifiDetailsFCW);

        clearLayout = view.findViewById(R.id.llHomeTabActionClear);
        batteryLayout = view.findViewById(R.id.llHomeTabActionBattery);
        coolingLayout = view.findViewById(R.id.llHomeTabActionCooling);

        // The shortcuts hand the host activity to ActivityStackManager, which opens the target
        // page.
        permissionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStackManager.openPermissionPage(activity);
            }
        });

        wifiLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ActivityStackManager.openWifiDetailsPage(activity);
            }
        });

        // The speed-up page is blocked only when there is no network; mobile data is allowed. The
        // toast asks the user to connect first.
        speedStartText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断网络连接状态
                if (networkState == NETWORK_NONE){
                    ToastUtils.showToast(activity,"请先链接网络");
                    return;
                }

                ActivityStackManager.openKillProgressPage(activity);
            }
        });

        speedOpenText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This only switches Wi-Fi on. The header waits for the next network event before
                // it changes.
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
            }
        });

        detailsXhqdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ActivityStackManager.openWifiDetailsPage(activity);
            }
        });

        detailsDjcsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ActivityStackManager.openNetSpeedPage(activity);
            }
        });

        // Same no-network guard as the speed-up button.
        detailsFcwLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断网络连接状态
                if (networkState == NETWORK_NONE){
                    ToastUtils.showToast(activity,"请先链接网络");
                    return;
                }

                ActivityStackManager.openAntiRubbingNetPage(activity);
            }
        });

        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStackManager.openClearMemoryPage(activity);
            }
        });

        batteryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStackManager.openBatteryPage(activity);
            }
        });

        coolingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStackManager.openCoolingDownPage(activity);
            }
        });

        // The adapter is set here so initNetworkState can fill it right away.
        wifiListView = view.findViewById(R.id.rvHomeTabWifiList);
        wifiListView.setLayoutManager(new LinearLayoutManager(activity));
        wifiListAdapter = new WifiListAdapter();
        wifiListView.setAdapter(wifiListAdapter);
    }

    /**
     * Any other NetworkType value leaves networkState unchanged, at NETWORK_NONE on first use.
     */
    private void initNetworkState() {
        // 初始化网络状态
        CommonUtils.NetworkType state = CommonUtils.getNetworkType(activity);
        switch (state){
            case TYPE_WIFI:
                networkState = NETWORK_WIFI;
                break;
            case TYPE_MOBILE:
                networkState = NETWORK_MOBILE;
                break;
            case TYPE_NET_WORK_DISABLED:
                networkState = NETWORK_NONE;
                break;
            default:break;
        }

        // Order matters: header first, then the list, then the ad request. The ad callback merges
        // ads into a list that is already filled.
        refreshNetworkStatus();

        refreshWifiList();

        loadAds();
    }

    /**
     * 获取WiFi列表。
     */
    public List<ScanResult> getFilteredScanResults() {

        // This local manager shadows the field. Both come from the application context.
        WifiManager wifiManager = (WifiManager) QXApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // getScanResults returns the results of the last scan; it does not start a new one.
        List<ScanResult> results = wifiManager.getScanResults();

        List<ScanResult> filteredResults = new ArrayList<>();

        // A null or empty system list gives an empty list here, never null.
        if (results != null && results.size() > 0) {
            for (int i = 0; i < results.size(); i++) {
                ScanResult result = results.get(i);
                // 过滤掉SSID为空的AP(设置成隐藏模式的AP)
                if (!result.SSID.isEmpty()) {
                    filteredResults.add(result);
                }
            }
        }

        // A new list is built on each call, so callers may change it freely.
        return filteredResults;
    }

    /**
     * Only NETWORK_WIFI shows the speed-up row. No network and mobile data both show the
     * open-Wi-Fi button instead.
     */
    private void refreshNetworkStatus() {
        Logger.debug(TAG, "refreshNetWorkStatus() mCurrentNetWork = " + networkState);
        switch (networkState) {
            case NETWORK_NONE:
                wifiName.setText("WiFi已关闭");
                wifiNameDesc.setText("请打开WiFi开关，获取更多免费WiFi");
                wifiLogo.setImageResource(R.mipmap.icon_home_wifi_no);

                speedStartLayout.setVisibility(View.GONE);
                speedOpenText.setVisibility(View.VISIBLE);

                break;
            case NETWORK_WIFI:
                wifiName.setText("WiFi已连接");

                wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    String ssid = "";
                    // getSSID wraps a UTF-8 name in double quotes, and the replace strips them, so
                    // "\"Home\"" is shown as Home. A blank SSID gives empty text.
                    if (!TextUtils.isEmpty(wifiInfo.getSSID().trim())){
                        ssid = wifiInfo.getSSID().replace("\"","").replace("\"","");
                    }
                    wifiNameDesc.setText(ssid);
                } else {
                    wifiNameDesc.setText("未获取到WiFi名称");
                }

                wifiLogo.setImageResource(R.mipmap.icon_home_wifi_ok);

                speedStartLayout.setVisibility(View.VISIBLE);
                speedOpenText.setVisibility(View.GONE);

                break;
            case NETWORK_MOBILE:
                wifiName.setText("网络已连接");
                wifiNameDesc.setText("4G信号加速中");
                wifiLogo.setImageResource(R.mipmap.icon_home_wifi_mobile);

                speedStartLayout.setVisibility(View.GONE);
                speedOpenText.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void refreshWifiList(){
        // The same scanResults object is kept and refilled. The adapter copies it, so clearing it
        // later does not change the adapter's data.
        scanResults.clear();
        scanResults.addAll(getFilteredScanResults());
        // setWifiItems also inserts a placeholder for each ad slot that is already set.
        wifiListAdapter.setWifiItems(scanResults);
    }

    private void loadAds(){
        Logger.debug(TAG, "loadCSJAdsData ()");
        // The screen width is converted from pixels to dp for the ad width. Three ads are
        // requested, one for each adapter slot.
        int dpValue = CommonUtils.px2dip(activity, CommonUtils.getScreenWidth(activity));
        ChuanShanJiaManager.getInstance().loadNativeExpressAd(activity, dpValue, 0.f,
                "YOUR_CSJ_CODE_ID", 3, new ChuanShanJiaManager.NativeExpressLoadListener() {
            @Override
            public void onError(int code, String message) {
                Logger.debug(TAG, "onError() code = " + code + ",message = " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Logger.debug(TAG, "onNativeExpressAdLoad() list = " + ((ads == null) ? " is null."
                        : ads.size()));

                // The previous batch is destroyed before it is replaced, so a reload does not
                // leave the old ads alive.
                if (adList != null && adList.size() > 0) {
                    for (int i = 0; i < adList.size(); i++) {
                        TTNativeExpressAd nativeExpressAd = adList.get(i);
                        nativeExpressAd.destroy();
                    }
                }

                // The list is cleared before the empty check, so it never holds old and new ads
                // together.
                adList.clear();

                if (ads == null || ads.isEmpty())
                    return;

                // 数据保存
                adList.addAll(ads);

                // 绑定监听
                for (int i = 0, size = adList.size(); i < size; i++){
                    TTNativeExpressAd ttNativeExpressAd = adList.get(i);
                    if (ttNativeExpressAd == null)
                        continue;

                    bindAdListener(ttNativeExpressAd);
                }

                // setAds must come before setWifiItems, because placeholders are inserted only for
                // slots that hold an ad. In the other order the ads would stay out of the list
                // until the next refresh.
                if (wifiListAdapter != null){
                    wifiListAdapter.setAds(adList);
                    wifiListAdapter.setWifiItems(scanResults);
                }

            }
        });
    }

    /**
     * Wires the ad's callbacks. Apart from logging, only a dislike has an effect: it removes the
     * ad from the list.
     */
    private void bindAdListener(TTNativeExpressAd ttNativeExpressAd){
        Logger.debug(TAG, "bindNativeExpressAdListener ()");
        if (ttNativeExpressAd == null){
            Logger.debug(TAG, "bindNativeExpressAdListener () ttNativeExpressAd is null.");
            return;
        }

        ChuanShanJiaManager.getInstance().bindExpressAdListeners(activity, "YOUR_CSJ_CODE_ID",
                ttNativeExpressAd, new ChuanShanJiaManager.ExpressAdListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Logger.debug(TAG, "onAdClicked()");
            }

            @Override
            public void onAdShow(View view, int type) {
                Logger.debug(TAG, "onAdShow()");
            }

            @Override
            public void onRenderFail(View view, String message, int code) {
                Logger.debug(TAG, "onRenderFail()");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Logger.debug(TAG, "onRenderSuccess()");
            }

            @Override
            public void onDislikeSelected(int position, String value) {
                // The adapter drops this ad's placeholder and shifts the later slots.
                if (wifiListAdapter != null)
                    wifiListAdapter.removeAd(ttNativeExpressAd);
                Logger.debug(TAG, "onDisLikeSelected()");
            }

            @Override
            public void onDislikeCancel() {
                Logger.debug(TAG, "onDisLikeCancel()");
            }

            @Override
            public void onAdDismiss() {
                Logger.debug(TAG, "onAdDismiss()");
            }

        });
    }

    // 适配器
    private class WifiListAdapter extends BaseQuickAdapter<ScanResult, BaseViewHolder> {

        /**
         * Row types. TYPE_AD is given to the null placeholders in wifiItems.
         */
        private final int TYPE_NORMAL = 0;
        private final int TYPE_AD = 1;

        /**
         * The adapter's own data list, given to setNewData. A null element is an ad slot; every
         * other element is a network.
         */
        private ArrayList<ScanResult> wifiItems = new ArrayList<>();

        /**
         * Slot indices in wifiItems, counted after earlier inserts. With networks A to E and three
         * ads the list becomes [ad,A,B,ad,C,D,ad,E].
         */
        private int firstAdPosition = 0;
        private int secondAdPosition = 3;
        private int thirdAdPosition = 6;
        private TTNativeExpressAd firstAd = null;
        private TTNativeExpressAd secondAd = null;
        private TTNativeExpressAd thirdAd = null;

        public WifiListAdapter() {
            // The layout given here is not the only one used: onCreateDefViewHolder inflates a
            // layout for each row type.
            super(R.layout.view_home_tab_wifi_list_item);
            setNewData(wifiItems);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {

            // Ad rows use a layout whose container flCSJAdsAdsItem receives the ad's express view.
            if (viewType == TYPE_AD){
                View view = LayoutInflater.from(mContext).inflate(R.layout.view_chuanshanjia_ads_item, parent, false);
                return new AdViewHolder(view);
            }

            View view = LayoutInflater.from(mContext).inflate(R.layout.view_home_tab_wifi_list_item, parent, false);
            return new WifiItemViewHolder(view);
        }

        @Override
        protected void convert(BaseViewHolder holder, ScanResult item) {
            if (holder == null || wifiItems == null || wifiItems.isEmpty())
                return;

            int viewType = holder.getItemViewType();
            if (viewType == TYPE_AD){
                // The ad is chosen by comparing the row's layout position with the slot indices.
                int currentPosition = holder.getLayoutPosition();
                ViewGroup container = (ViewGroup) holder.getView(R.id.flCSJAdsAdsItem);

                if (currentPosition == firstAdPosition){
                    View expressAdView = firstAd.getExpressAdView();
                    // The view is attached and rendered only when it has no parent, so rebinding a
                    // row that already shows its ad leaves it alone and does not render again.
                    if (expressAdView != null && expressAdView.getParent() == null){
                        container.removeAllViews();
                        container.addView(expressAdView);
                        firstAd.render();
                    }
                } else if (currentPosition == secondAdPosition){
                    View expressAdView = secondAd.getExpressAdView();
                    if (expressAdView != null && expressAdView.getParent() == null){
                        container.removeAllViews();
                        container.addView(expressAdView);
                        secondAd.render();
                    }
                } else if (currentPosition == thirdAdPosition){
                    View expressAdView = thirdAd.getExpressAdView();
                    if (expressAdView != null && expressAdView.getParent() == null){
                        container.removeAllViews();
                        container.addView(expressAdView);
                        thirdAd.render();
                    }
                }

                return;
            }

            // Network rows start here; ad rows have already returned above.
            if (item == null)
                return;
            // Wifi列表项
            holder.setText(R.id.tvHomeTabWifiListItemName,item.SSID);
            holder.getView(R.id.tvHomeTabWifiListItemMore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The key is always the empty string, so only saved or open networks can
                    // connect without the settings fallback below.
                    WifiConfiguration wifiConfig = createWifiConfiguration(activity, item.SSID, "", getType(item));

                    // A config found among the saved networks carries its own id. A new one has
                    // networkId -1 and is added first. If addNetwork also returns -1 (a secured
                    // network refuses the empty key), the system Wi-Fi settings open to ask for it.
                    int netId = wifiConfig.networkId;
                    if (netId == -1) {
                        //无此网络配置，新建WiFi连接
                        int networkId = wifiManager.addNetwork(wifiConfig);
                        if (networkId != -1 ) {
                            netId = networkId;
                        }
                    }
                    if (netId == -1) {
                        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        return;
                    }

                    // Passing true asks the system to disable the other configured networks while
                    // it connects to this one.
                    wifiManager.enableNetwork(netId, true);

                    // Any pending refresh is replaced, so several taps within ten seconds give one
                    // refresh, ten seconds after the last tap.
                    if (handler.hasMessages(MSG_REFRESH))
                        handler.removeMessages(MSG_REFRESH);
                    handler.sendEmptyMessageDelayed(MSG_REFRESH,10 * 1000);
                }
            });
        }

        /**
         * Maps the first three ads, in order, to the three slots. All slots are reset first, so
         * with two ads thirdAd stays null and no third placeholder is inserted.
         */
        public void setAds(ArrayList<TTNativeExpressAd> ads){
            // 重置数据
            firstAd = null;
            secondAd = null;
            thirdAd = null;

            if (ads == null || ads.isEmpty()){
                return;
            }

            if (ads.size() > 0){
                firstAd = ads.get(0);
            }

            if (ads.size() > 1){
                secondAd = ads.get(1);
            }

            if (ads.size() > 2){
                thirdAd = ads.get(2);
            }
        }

        /**
         * The items are copied into wifiItems, then a null placeholder is inserted at each slot
         * that holds an ad. The >= test allows an insert at the end.
         */
        public void setWifiItems(ArrayList<ScanResult> items){
            if (wifiItems == null){
                wifiItems = new ArrayList<>();
            }

            wifiItems.clear();
            if (items != null && items.size() > 0){
                wifiItems.addAll(items);
            }

            // Example: networks A and B with three ads. [ad,A,B] has size 3, which is at least 3,
            // so it becomes [ad,A,B,ad]. Size 4 is below 6, so the third slot is skipped.
            if (wifiItems.size() >= firstAdPosition && firstAd != null){
                wifiItems.add(firstAdPosition,null);
            }

            if (wifiItems.size() >= secondAdPosition && secondAd != null){
                wifiItems.add(secondAdPosition,null);
            }

            if (wifiItems.size() >= thirdAdPosition && thirdAd != null){
                wifiItems.add(thirdAdPosition,null);
            }

            // Hands the same list object back to the adapter and refreshes the rows.
            setNewData(wifiItems);
        }

        @Override
        protected int getDefItemViewType(int position) {

            // An empty list falls back to the base class's type.
            if (wifiItems == null || wifiItems.isEmpty())
                return super.getItemViewType(position);

            ScanResult scanResult = wifiItems.get(position);
            if (scanResult == null)
                return TYPE_AD;

            return TYPE_NORMAL;
        }

        /**
         * Removes the placeholder of the matching ad and lowers the later slot indices by one, so
         * they still point at their null entries. Removing the first ad from slots 0, 3 and 6
         * leaves the others at 2 and 5. These reduced indices persist into later setWifiItems
         * calls.
         */
        public void removeAd(TTNativeExpressAd ttNativeExpressAd){
            if (wifiItems.isEmpty() || ttNativeExpressAd == null)
                return;

            // Ads are matched with equals against the three slots. An ad in no slot leaves the
            // list as it is, but the rows are still refreshed.
            if (ttNativeExpressAd.equals(firstAd)){
                firstAd = null;
                wifiItems.remove(firstAdPosition);
                secondAdPosition--;
                thirdAdPosition--;
            } else if (ttNativeExpressAd.equals(secondAd)){
                secondAd = null;
                wifiItems.remove(secondAdPosition);
                thirdAdPosition--;
            } else if (ttNativeExpressAd.equals(thirdAd)){
                thirdAd = null;
                wifiItems.remove(thirdAdPosition);
            }

            // Both calls redraw the rows after the removal.
            setNewData(wifiItems);
            notifyDataSetChanged();
        }
    }

    // Wifi列表项
    private class WifiItemViewHolder extends BaseViewHolder {

        /**
         * Adds nothing to BaseViewHolder. It only marks the holders that onCreateDefViewHolder
         * creates for network rows.
         */
        private WifiItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    // 广告Item
    private class AdViewHolder extends BaseViewHolder {

        /**
         * Adds nothing to BaseViewHolder. It only marks the holders that onCreateDefViewHolder
         * creates for ad rows.
         */
        private AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    // 获取网络连接type
    private int getType(ScanResult result) {
        // WPA is tested first, so "[WPA2-PSK-CCMP]" gives 2, "[WEP]" gives 1 and "[ESS]" gives 0.
        // Only the values 0 to 2 are returned.
        if (result.capabilities.contains("WPA")) {
            return 2;
        } else if (result.capabilities.contains("WEP")) {
            return 1;
        } else {
            return 0;
        }
    }

    //连接需要调用的方法
    private WifiConfiguration createWifiConfiguration(Context context,String ssid,
                                                      String password,int type) {
        // The manager comes from the given context here, not from the application context as in
        // the field.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration tempConfig = null;
        if (wifiManager != null){
            List<WifiConfiguration> wcgList = wifiManager.getConfiguredNetworks();
            // A null list (e.g. Wi-Fi off) or an empty one means no match, and a fresh config is
            // built below.
            for (WifiConfiguration tempWec : wcgList != null ? wcgList : new ArrayList<WifiConfiguration>()) {
                // Saved configs keep the SSID in quotes, so the name is quoted before the compare.
                // The first match wins.
                if (tempWec != null && tempWec.SSID.equals("\"" + ssid + "\"")) {
                    tempConfig = tempWec;
                    break;
                }
            }
        }

        if (tempConfig == null){
            tempConfig = new WifiConfiguration();
        }

        // The auth, cipher, key and protocol sets are cleared so that a reused saved config keeps
        // only what the chosen type sets below.
        tempConfig.allowedAuthAlgorithms.clear();
        tempConfig.allowedGroupCiphers.clear();
        tempConfig.allowedKeyManagement.clear();
        tempConfig.allowedPairwiseCiphers.clear();
        tempConfig.allowedProtocols.clear();
        // The quoted form is the one WifiConfiguration expects for a plain-text SSID.
        tempConfig.SSID = "\"" + ssid + "\"";

        // 0 is an open network with no key management. 1 puts the key in WEP slot 0, and 2 uses it
        // as the WPA pre-shared key. Any other type keeps only the cleared sets and the SSID.
        if (type == 0) {
            //没有密码
            tempConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == 1) {
            //wep加密
            tempConfig.hiddenSSID = true;
            tempConfig.wepKeys[0] = "\"" + password + "\"";
            tempConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            tempConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            tempConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            tempConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            tempConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            tempConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            tempConfig.wepTxKeyIndex = 0;
        } else if (type == 2) {
            //wpa加密
            tempConfig.preSharedKey = "\"" + password + "\"";
            tempConfig.hiddenSSID = true;
            tempConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            tempConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            tempConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            tempConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            tempConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            tempConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            // The status is set only in the WPA branch.
            tempConfig.status = WifiConfiguration.Status.ENABLED;
        }

        // A saved config is returned with its networkId set. A new one keeps WifiConfiguration's
        // default networkId, and the caller adds it.
        return tempConfig;
    }
}
