/*
 * Hosts the app's main screen: a two-page ViewPager for the home and user tab fragments, with a
 * TabLayout whose custom tab views follow the selected page. onCreate looks up the views, builds
 * the tabs and checks global permissions, starts a location service, requests one interstitial
 * express ad and handles any notification intent. The ad is kept in expressAd, shown after it
 * renders and again on each onResume, and destroyed in onDestroy. Back presses go first to the
 * home tab, then need a second press within two seconds to exit the app.
 */
package com.jaltetix.wifi.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.ads.ChuanShanJiaManager;
import com.jaltetix.wifi.bean.common.MsgEntity;
import com.jaltetix.wifi.log.Logger;
import com.jaltetix.wifi.log.ToastUtils;
import com.jaltetix.wifi.manager.ActivityStackManager;
import com.jaltetix.wifi.manager.AppLogHelper;
import com.jaltetix.wifi.manager.PermissionManager;
import com.jaltetix.wifi.ui.home.tab.HomeTabFragment;
import com.jaltetix.wifi.ui.home.tab.UserTabFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends BaseActivity {
    /**
     * Log tag passed to every Logger call in this activity.
     */
    private String tag = "HomeActivity";

    /**
     * UI
     */
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private HomePagerAdapter pagerAdapter;
    private ImmersionBar immersionBar;

    private static int homeTabIndex = 0;
    private static int secondTabIndex = 1;
    /**
     * Index of the visible page; starts on the home tab and is updated by the tab listener, then
     * read by handleBack and onResume.
     */
    private int currentTab = homeTabIndex;

    /**
     * Filled by initTabs and handed to the adapter, which copies the entries into its own lists.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();

    private HomeTabFragment homeFragment = null;
    private UserTabFragment mineFragment = null;

    /**
     * Set on the first back press on the home tab and cleared by handler message 1 after 2000 ms;
     * while set, the next back press exits.
     */
    private boolean exitPending = false;



    /**
     * Example: on the user tab, back only switches to page 0 and does not arm exit; on the home
     * tab the first press arms exit and shows a toast, and a second press within 2 s finishes and
     * exits the app.
     */
    private void handleBack() {
        if (exitPending) {
            finish();
            ActivityStackManager.getInstance().exitApp(this);
        } else {
            if (this.currentTab != homeTabIndex) {
                viewPager.setCurrentItem(homeTabIndex);
            } else {
                // Cancels any pending reset so the two-second window restarts from this press.
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                }
                exitPending = true;
                handler.sendEmptyMessageDelayed(1, 2000);
                ToastUtils.showToast(this, "请再次按下返回键退出");
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the activity; its only job is to end the exit window.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                exitPending = false;
            }
        }
    };


    /**
     * Needs findViews to have run first, since it uses viewPager and tabLayout directly.
     */
    private void initTabs() {
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), this);

        // Clearing first keeps a second call from stacking duplicate pages or titles.
        fragments.clear();
        tabTitles.clear();
        homeFragment = new HomeTabFragment();
        mineFragment = new UserTabFragment();

        fragments.add(homeFragment);
        fragments.add(mineFragment);
        tabTitles.add("首页");
        tabTitles.add("我的");

        // setFragments does not notify the adapter and setTitles does, so fragments must be set
        // first; both happen before setAdapter.
        pagerAdapter.setFragments(fragments);
        pagerAdapter.setTitles(tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, this keeps both fragments alive while off screen.
        viewPager.setOffscreenPageLimit(2);

        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views below must be
        // attached after this call.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(currentTab);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // The listener is added after the current item is set, so it never sees the first
        // selection; the starting tab's icon and label are marked selected here by hand.
        for (int i = 0; i < tabTitles.size(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            tabAt.setCustomView(pagerAdapter.createTabView(i));
            if (i == currentTab) {
                tabAt.getCustomView().findViewById(R.id.imgHomeTabItem).setSelected(true);
                tabAt.getCustomView().findViewById(R.id.tvHomeTabItem).setSelected(true);
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab == null) {
                    return;
                }
                // The selected state on the custom view's icon and text lets the tab drawables and
                // colors reflect the choice.
                currentTab = tab.getPosition();
                tab.getCustomView().findViewById(R.id.imgHomeTabItem).setSelected(true);
                tab.getCustomView().findViewById(R.id.tvHomeTabItem).setSelected(true);
                if (currentTab == homeTabIndex) {
                    setStatusBarColor(R.color.transparent, false);
                } else {
                    setStatusBarColor(R.color.transparent, false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getCustomView().findViewById(R.id.imgHomeTabItem).setSelected(false);
                tab.getCustomView().findViewById(R.id.tvHomeTabItem).setSelected(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Requests the app-wide permissions only if they are not all granted yet; results arrive
        // in onRequestPermissionsResult.
        if (!PermissionManager.getInstance().isGlobalPermissionsGranted(this)) {
            PermissionManager.getInstance().requestGlobalPermissions(this, false);
        }
    }

    /**
     * Keeps its own copies of the page and title lists; the page count comes from the fragment
     * list alone.
     */
    class HomePagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList = new ArrayList<>();
        private List<String> titleList = new ArrayList<>();

        public HomePagerAdapter(@NonNull FragmentManager fm, Context context) {
            super(fm);
        }

        /**
         * Reads titleList by index, so setTitles must have run with at least two titles. A
         * position other than 0 or 1 returns the layout without an icon or text set.
         */
        public View createTabView(int position) {
            View rootView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.view_home_tab_item, null);
            ImageView imgHomeTabItem = rootView.findViewById(R.id.imgHomeTabItem);
            TextView tvHomeTabItem = rootView.findViewById(R.id.tvHomeTabItem);

            switch (position) {
                case 0:
                    imgHomeTabItem.setImageDrawable(getResources().getDrawable(R.drawable.view_home_tab_home_selector));
                    tvHomeTabItem.setText(titleList.get(0));
                    break;
                case 1:
                    imgHomeTabItem.setImageDrawable(getResources().getDrawable(R.drawable.view_home_tab_user_selector));
                    tvHomeTabItem.setText(titleList.get(1));
                    break;

            }
            return rootView;
        }

        /**
         * A null or empty argument leaves the adapter with zero pages.
         */
        public void setFragments(List<Fragment> fragmentList) {
            this.fragmentList.clear();
            if (fragmentList != null && fragmentList.size() > 0) {
                this.fragmentList.addAll(fragmentList);
            }
        }

        public void setTitles(List<String> titleList) {
            this.titleList.clear();
            if (titleList != null && titleList.size() > 0) {
                this.titleList.addAll(titleList);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The list field is created at construction and only ever cleared, so the result is
            // its size.
            return fragmentList == null ? 0 : fragmentList.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            if (fragmentList != null) {
                return fragmentList.get(position);
            }
            return null;
        }
    }

    private void initImmersionBar() {
        immersionBar = ImmersionBar.with(this);
    }



    /**
     * Sends an action-based intent limited to this app's own package. Any exception from
     * startService is logged, and creation continues.
     */
    private void initLocation() {
        Logger.debug(tag, "initLocation()");
        Intent intent = new Intent();
        intent.setAction("cn.smarthelper.wifi.intent.ACTION_START_LOCATION");
        intent.addCategory("cn.smarthelper.wifi");
        intent.setPackage(getPackageName());
        try {
            startService(intent);
        } catch (Exception e) {
            Logger.error(tag, "CoreService start failed, " + e.toString());
        }
    }

    private void findViews() {
        viewPager = findViewById(R.id.viewpagerHomeContent);
        tabLayout = findViewById(R.id.tablayoutHomeContent);
    }

    private TTNativeExpressAd expressAd;

    /**
     * Only the first ad from a successful load is kept; load errors send their code and message to
     * AppLogHelper as an error event.
     */
    private void loadExpressAd() {
        Logger.debug(tag, "loadInteractionExpressAd ()");
        ChuanShanJiaManager.getInstance().loadInteractionAd(HomeActivity.this,
                300.0F, 450.0F, "YOUR_AD_SLOT_ID", 1, new ChuanShanJiaManager.NativeExpressLoadListener() {
                    @Override
                    public void onError(int code, String message) {
                        Logger.debug(tag, "onError() code = " + code + ",message = " + message);
                        Map<String, Object> map = new HashMap<>();
                        map.put("code", code);
                        map.put("message", message);
                        AppLogHelper.logEventExtra("信息流", "home", "首页", "error", map);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                        Logger.debug(tag, "onNativeExpressAdLoad() list = " + (list == null ? " is null." : list.size()));
                        // An empty or null result leaves expressAd unchanged.
                        if (list == null || list.isEmpty()) {
                            return;
                        }
                        expressAd = list.get(0);
                        bindExpressAdListener(expressAd);
                    }
                });
    }

    /**
     * Each ad callback is logged and reported to AppLogHelper under the same group and page, with
     * a different action label per event.
     */
    private void bindExpressAdListener(TTNativeExpressAd ttNativeExpressAd) {
        Logger.debug(tag, "bindNativeExpressAdListener ()");
        if (ttNativeExpressAd == null) {
            Logger.debug(tag, "bindNativeExpressAdListener () ttNativeExpressAd is null.");
            return;
        }
        ChuanShanJiaManager.getInstance().bindExpressAdListeners(this, "YOUR_AD_SLOT_ID", ttNativeExpressAd, new ChuanShanJiaManager.ExpressAdListener() {
            @Override
            public void onDislikeCancel() {
                Logger.debug(tag, "onDisLikeCancel()");
                AppLogHelper.logEventExtra("信息流", "home", "首页", "disLikeCancel", null);
            }

            @Override
            public void onDislikeSelected(int i, String s) {
                Logger.debug(tag, "onDisLikeSelected()");
                AppLogHelper.logEventExtra("信息流", "home", "首页", "disLike", null);
            }

            @Override
            public void onAdClicked(View view, int i) {
                Logger.debug(tag, "onAdClicked()");
                AppLogHelper.logEvent("信息流", "home", "首页", null);
            }

            @Override
            public void onAdDismiss() {
                Logger.debug(tag, "onAdDismiss()");
                AppLogHelper.logEventExtra("信息流", "home", "首页", "close", null);
            }

            @Override
            public void onAdShow(View view, int i) {
                Logger.debug(tag, "onAdShow()");
                AppLogHelper.logEventV3("信息流", "home", "首页", null);
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                Logger.debug(tag, "onRenderFail()");
                AppLogHelper.logEventExtra("信息流", "home", "首页", "renderFail", null);
            }

            // Shows the ad held in the expressAd field, not the view passed to this callback.
            @Override
            public void onRenderSuccess(View view, float v, float v1) {
                Logger.debug(tag, "onRenderSuccess()");
                if (expressAd != null) {
                    expressAd.showInteractionExpressAd(HomeActivity.this);
                    expressAd.render();
                }

                AppLogHelper.logEventExtra("信息流", "home", "首页", "success", null);
            }
        });
    }

    /**
     * Called from both onCreate and onNewIntent, so a notification opens its detail page both on
     * launch and when the activity already exists.
     */
    private void handleIntent(Intent intent) {
        Logger.debug(tag, "onStartCommand() intent = " + intent);
        if (intent == null) {
            return;
        }
        if (TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        // The action is matched ignoring case. The payload is looked up under MsgEntity's
        // canonical class name and used only if it is a MsgEntity.
        if ("cn.smarthelper.wifi.ACTION_NOTIFY_TASK".equalsIgnoreCase(intent.getAction())) {
            if (intent.hasExtra(MsgEntity.class.getCanonicalName())) {
                Object object = intent.getExtras().get(MsgEntity.class.getCanonicalName());
                if (object != null && object instanceof MsgEntity) {
                    ActivityStackManager.openNotifyDetailsPage(HomeActivity.this, (MsgEntity) object);
                }
            }
        }
    }

    /**
     * 设置状态栏
     * @param color
     */
    private void setStatusBarColor(int color, boolean isDarkFont) {
        // Creates the ImmersionBar lazily in case this runs before initImmersionBar; each call
        // ends with init() so the settings take effect.
        if (immersionBar == null) {
            immersionBar = ImmersionBar.with(this);
        }
        immersionBar.statusBarColor(color).statusBarDarkFont(isDarkFont, 0.3f).init();
    }

    @Override
    public void finish() {
        super.finish();
        Logger.debug(tag, "finish()");
    }

    @Override
    public void onBackPressed() {
        Logger.debug(tag, "onBackPressed() ");
        handleBack();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // supportRequestWindowFeature has to come before setContentView for the window feature to
        // apply.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home);
        Logger.debug(tag, "onCreate()");

        // The order matters: the views must exist before initTabs, and initImmersionBar runs
        // before any tab selection changes the status bar.
        findViews();
        initImmersionBar();
        initTabs();
        initLocation();

        loadExpressAd();

        handleIntent(getIntent());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(tag, "onDestroy()");
        // Frees the loaded ad; expressAd stays null if no ad was ever loaded.
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug(tag, "onNewIntent()");
        handleIntent(intent);

    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(tag, "onPause()");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1001 is inspected. Each denied result is just logged, with no retry
        // and no change in behavior.
        if (requestCode == 1001) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Logger.debug(tag, " onRequestPermissionsResult 授权失败");
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(tag, "onResume()");

        // Reapplies the status bar style on every resume, since another screen may have changed
        // it.
        if (currentTab == homeTabIndex) {
            setStatusBarColor(R.color.transparent, false);
        } else {
            setStatusBarColor(R.color.transparent, false);
        }

        // Any ad already loaded is shown and rendered again each time the activity resumes.
        if (expressAd != null) {
            expressAd.showInteractionExpressAd(HomeActivity.this);
            expressAd.render();
        }
    }
}
