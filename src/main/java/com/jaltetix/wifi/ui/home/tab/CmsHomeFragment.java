/*
 * Hosts the home screen's channel tabs: a TabLayout bound to a ViewPager whose pages are
 * CmsListFragment instances, one per channel. onCreateView inflates the layout, finds the views,
 * creates the pager adapter on the child fragment manager and applies ImmersionBar to the top
 * view, in that order, since each step uses fields set by the one before. setTabData turns a
 * channel list into pages, hands pages and titles to TabPagerAdapter, links the tabs to the pager
 * and picks fixed or scrollable tabs. It then posts a pass that resizes each tab view to its text.
 * showEmptyOrContent switches between the placeholder area and the tab content depending on
 * whether the channels field is empty.
 */
package com.jaltetix.wifi.ui.home.tab;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.BaseFragment;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.bean.common.TypeEntity;
import com.jaltetix.wifi.log.CommonUtils;
import com.jaltetix.wifi.log.Logger;
import com.jaltetix.wifi.manager.RequestManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CmsHomeFragment extends BaseFragment {

    private String logTag = "CMSHomeFragment";
    private BaseActivity activity;
    private RequestManager repository;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private ImmersionBar immersionBar;
    private TabPagerAdapter pagerAdapter = null;
    /**
     * Pages built by setTabData. It appends without clearing, so a second call hands the adapter
     * the earlier pages plus the new ones.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    private LinearLayout contentLayout;
    /**
     * Read by showEmptyOrContent, where an empty list selects the placeholder instead of the tabs.
     */
    private List<TypeEntity> channels = new ArrayList<>();
    /**
     * Page the pager opens on once setTabData has linked tabs and pages.
     */
    private int selectedIndex = 0;
    private View tabTopView;

    /**
     * Must run after initView, because it sets the adapter on viewPager. Using the child fragment
     * manager scopes the page fragments to this fragment rather than to the activity.
     */
    private void initAdapter() {
        repository = new RequestManager();
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    private void initImmersionBar() {
        // tabTopView is passed as the title bar so the bar is offset below the status bar, which
        // is why initView has to find that view first.
        immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(tabTopView).init();
    }

    private void initView(View view) {
        tabTopView = view.findViewById(R.id.viewCMSTabTop);
        swipeRefreshLayout = view.findViewById(R.id.cmsTabSwipeRefreshLayout);
        emptyImage = view.findViewById(R.id.cmsTabEmptyViewImg);
        emptyText = view.findViewById(R.id.tvCMSTabEmptyViewContent);
        contentLayout = view.findViewById(R.id.cmsTabNomalLin);

        tabLayout = view.findViewById(R.id.cmsTabTabLayout);
        viewPager = view.findViewById(R.id.cmsTabViewpager);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorApp);
        // This listener only keeps the spinner showing; it starts no reload of channels.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }


    /**
     * Does nothing for a null or empty list. Otherwise it builds one CmsListFragment per non-null
     * channel, passes pages and titles to the adapter, links the tabs and chooses the tab mode.
     * Finally it selects selectedIndex and resizes the tab views.
     */
    private void setTabData(List<TypeEntity> channelList) {
        Logger.info(logTag, "setTabData() channelList = " + (channelList == null ? " is null." : channelList.size()));
        if (channelList == null || channelList.isEmpty()) {
            return;
        }
        // A limit equal to the channel count keeps every created page alive, so moving between
        // tabs does not rebuild their lists.
        viewPager.setOffscreenPageLimit(channelList.size());
        int tabsize = channelList.size();
        for (int i = 0; i < tabsize; i++) {
            TypeEntity channel = channelList.get(i);
            // Null channels get no page; the full list, nulls included, still goes to setChannels
            // below.
            if (channel == null) {
                continue;
            }
            CmsListFragment fragment = CmsListFragment.newInstance(channel);
            fragments.add(fragment);
        }

        // Titles are set before setupWithViewPager because that call builds the tabs from the
        // adapter's count and getPageTitle; setChannels does not notify the adapter on its own.
        pagerAdapter.setFragments(fragments);
        pagerAdapter.setChannels(channelList);
        tabLayout.setupWithViewPager(viewPager);

        // With more than four channels each tab gets a custom TextView a quarter of the screen
        // wide and 45dp high. On a 1080px wide screen that is 270px per tab, so four tabs fill the
        // width and the rest are reached by scrolling. With four or fewer the tabs share the width
        // in fixed mode.
        if (channelList.size() > 4) {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                TextView textView = new TextView(activity);
                textView.setGravity(Gravity.CENTER);
                int screenWidth = CommonUtils.getScreenWidth(activity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 4, CommonUtils.dip2px(activity, 45.0F));
                params.gravity = Gravity.CENTER;
                textView.setLayoutParams(params);
                textView.setText(channelList.get(i).getTypeName());
                tab.setCustomView(textView);
            }
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        viewPager.setCurrentItem(selectedIndex);

        initTabLayoutBottomLine(tabLayout);
    }

    /**
     * Shows the placeholder (swipeRefreshLayout with image and text) only while channels is empty;
     * otherwise it hides the placeholder and shows contentLayout. type 1 sets a loading message
     * and type 3 a no-content message.
     */
    private void showEmptyOrContent(int type) {
        Logger.info(logTag, "showEmptView() " + "type = " + type);
        if (channels != null && channels.size() < 1) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            // Any other type leaves the current text and image as they are and only changes
            // visibility.
            switch (type) {
                //  正在加载中。。
                case 1:
                    emptyText.setText("玩命加载中。。。");
                    emptyImage.setBackgroundResource(R.mipmap.icon_empty);
                    break;
                case 3:
                    emptyText.setText("页面暂无内容");
                    emptyImage.setBackgroundResource(R.mipmap.icon_empty);
                    break;
            }
            return;
        }
        swipeRefreshLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sizes every tab view to the width of its text (read via reflection) and
     * gives it a fixed left and right margin.
     */
    public void initTabLayoutBottomLine(final TabLayout tabLayout) {
        if (tabLayout == null) {
            return;
        }
        // Posted so it runs after layout, when the tab text views usually have a real width.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Relies on the TabLayout's first child being the LinearLayout that holds the
                    // tab views; the casts assume this.
                    LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    int padding = CommonUtils.dip2px(tabLayout.getContext(), 15.0F);
                    for (int i = 0; i < tabStrip.getChildCount(); i++) {
                        View tabView = tabStrip.getChildAt(i);
                        // getDeclaredField only looks at fields declared on the tab view's own
                        // class, not inherited ones; if it is absent the catch below logs it and
                        // the remaining tabs are left unsized.
                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);
                        TextView mTextView = (TextView) mTextViewField.get(tabView);
                        // Padding is cleared so the tab's width equals the text width, with the
                        // 15dp margins set below as the only spacing (45px per side at density 3).
                        tabView.setPadding(0, 0, 0, 0);
                        int width = mTextView.getWidth();
                        // A width of 0 means the text view has not been laid out yet; measure(0,
                        // 0) passes UNSPECIFIED specs, which yields the text's natural width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        params.width = width;
                        params.leftMargin = padding;
                        params.rightMargin = padding;
                        tabView.setLayoutParams(params);
                        tabView.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    Logger.error(logTag, "initTabLayoutBottomLine" + e.toString());
                } catch (IllegalAccessException e) {
                    Logger.error(logTag, "initTabLayoutBottomLine" + e.toString());
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.info(logTag, "onAttach()");
        // The hosting context must be a BaseActivity or this cast throws. The stored activity is
        // used later to inflate the layout and build the custom tab views.
        activity = (BaseActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(logTag, "onCreate()");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.info(logTag, "onCreateView()");
        // With a null parent the root view's layout_* attributes from the XML are not applied.
        View rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_cms_tab, null);
        initView(rootView);
        initAdapter();
        initImmersionBar();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(logTag, "onDestroy()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.info(logTag, "onDestroyView()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.info(logTag, "onDetach()");
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.info(logTag, "hidden() hidden = " + hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(logTag, "onPause()");

    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(logTag, "onResume()");
    }

    /**
     * Keeps its own copies of the page and title lists, filled through the two setters.
     * FragmentPagerAdapter calls getItem only for positions whose fragment is not already held by
     * the fragment manager.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();
        private List<TypeEntity> channels = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Replaces the pages with a copy of the given list (empty for null) and notifies the pager
         * so it picks up the new count.
         */
        public void setFragments(List<Fragment> fragments) {
            this.fragments.clear();
            if (fragments != null && fragments.size() > 0) {
                this.fragments.addAll(fragments);
            }
            notifyDataSetChanged();
        }

        /**
         * Replaces the titles used by getPageTitle; it does not notify, so callers must set titles
         * before the tabs are built.
         */
        public void setChannels(List<TypeEntity> channels) {
            this.channels.clear();
            if (channels != null && channels.size() > 0) {
                this.channels.addAll(channels);
            }
        }

        /**
         * Delegates unchanged; FragmentPagerAdapter detaches the page's fragment rather than
         * removing it, so its state is kept.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return (fragments == null) ? 0 : fragments.size();
        }

        /**
         * position comes from the pager and is within getCount, so get does not go out of range.
         */
        @Override
        public Fragment getItem(int position) {
            if (fragments != null) {
                return fragments.get(position);
            }
            return null;
        }

        /**
         * Returns the channel's type name when position is inside the title list and an empty
         * string otherwise, including when there are no titles.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if (channels == null || (channels != null && channels.size() < 1)) {
                return "";
            }
            if (channels != null && channels.size() > 0) {
                if (channels.size() > position) {
                    return channels.get(position).getTypeName();
                }
            }
            return "";
        }
    }

}
