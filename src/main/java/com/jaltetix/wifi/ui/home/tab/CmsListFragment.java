/*
 * Shows one channel's article list in a RecyclerView with pull-to-refresh and load-more, as a page
 * inside the home tabs. onCreateView calls initView and then initData. initData needs the adapter
 * from initView to set the loading view, and then calls loadData. loadData sends a request only
 * when isPrepared, the base class's userVisible flag and isFirstLoad are all true, then clears
 * isFirstLoad. Refresh and load-more set pageNum and isFirstLoad again before calling loadData,
 * and isLoading blocks both while a request is marked as running. Tapping a row opens the
 * article's URL in a web page.
 */
package com.jaltetix.wifi.ui.home.tab;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.LazyFragment;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.bean.common.ArticleEntity;
import com.jaltetix.wifi.bean.common.TypeEntity;
import com.jaltetix.wifi.log.DateUtil;
import com.jaltetix.wifi.log.Logger;
import com.jaltetix.wifi.manager.ActivityStackManager;
import com.jaltetix.wifi.manager.ImageLoader;
import com.jaltetix.wifi.manager.RequestManager;
import com.jaltetix.wifi.widget.QXEmptyView;

import java.util.ArrayList;

public class CmsListFragment extends LazyFragment {
    private String logTag = "CMSListFragment";
    /**
     * Bundle key under which newInstance stores the channel and initData reads it back.
     */
    public static final String ARG_CHANNEL = "ChannelEntity";
    private BaseActivity activity;

    private RecyclerView recyclerView;
    private QXEmptyView emptyView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Gate for loadData: cleared after each request and set again by refresh and load-more, so
     * repeated loadData calls send nothing in between.
     */
    protected boolean isFirstLoad = true;
    /**
     * Set only in initData, after the adapter exists, so loadData cannot run against unbound
     * views.
     */
    private boolean isPrepared = false;
    private RequestManager repository;
    private TypeEntity channel;
    /**
     * Page requested next. Refresh resets it to 1 and each load-more adds one, so two load-mores
     * after a refresh request page 3.
     */
    private int pageNum = 1;
    private ArrayList<ArticleEntity> articles = new ArrayList<>();
    private ArticleAdapter adapter;

    private boolean isLoading = false;

    /**
     * A public no-argument constructor lets the framework recreate the fragment; the channel then
     * comes back from the arguments Bundle.
     */
    public CmsListFragment() {

    }

    /**
     * Reuses a single QXEmptyView across calls and only swaps its text.
     */
    private View createEmptyView(String content) {
        if (emptyView == null) {
            emptyView = new QXEmptyView(activity);
        }
        emptyView.setContent(content);
        return emptyView;
    }

    /**
     * Reads the channel from the arguments, marks the fragment prepared and shows the loading
     * view, then calls loadData. The first page is therefore requested here if the page is already
     * visible.
     */
    private void initData() {
        repository = new RequestManager();
        Bundle bundle = getArguments();
        if (bundle != null) {
            channel = (TypeEntity) bundle.getSerializable(ARG_CHANNEL);
        }
        isPrepared = true;
        adapter.setEmptyView(createEmptyView("加载中..."));
        loadData();
    }

    private void initView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.cmsListSwipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorApp);
        recyclerView = view.findViewById(R.id.cmsListRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ArticleAdapter();
        adapter.bindToRecyclerView(recyclerView);
        // Ignored while a request is marked running. Otherwise it restarts from page 1 and re-arms
        // isFirstLoad so loadData does not skip the request.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger.info(logTag, "onRefresh() mPageNum = " + pageNum);
                if (isLoading) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(true);
                pageNum = 1;
                isFirstLoad = true;
                loadData();
            }
        });

        // Advances one page only when the adapter still has load-more enabled. isFirstLoad is set
        // again because loadData refuses to request without it.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                Logger.info(logTag, "onLoadMoreRequested() mPageNum = " + pageNum + "," + adapter.isLoadMoreEnable());
                if (isLoading) {
                    return;
                }
                if (adapter.isLoadMoreEnable()) {
                    pageNum++;
                    isFirstLoad = true;
                    loadData();
                }
            }
        }, recyclerView);

        // The listener's adapter parameter hides the adapter field. Rows whose item is not an
        // ArticleEntity are ignored, and the page opens with an empty title.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (adapter != null) {
                    Object item = adapter.getItem(position);
                    if (item != null && item instanceof ArticleEntity) {
                        ArticleEntity articleEntity = (ArticleEntity) item;
                        ActivityStackManager.openWebViewPage(activity, "", articleEntity.getUrl());
                    }
                }
            }
        });
    }

    /**
     * The channel goes into the arguments Bundle as a Serializable, which the fragment manager
     * restores when it recreates the fragment.
     */
    public static CmsListFragment newInstance(TypeEntity channelEntity) {
        CmsListFragment fragment = new CmsListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CHANNEL, channelEntity);
        fragment.setArguments(args);
        return fragment;
    }

    // Marks a request as running; no request is sent from here, so it ends at once: the mark is
    // cleared and the pull spinner stops, and later pulls and load-mores run again
    private void requestArticles(Context context, int channelId, int pageNum) {
        isLoading = true;
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
    }


    @Override
    protected void loadData() {
        Logger.info(logTag, "lazyLoad()" + "isVisible = " + userVisible + ",isFirstLoad = " + isFirstLoad
                + ",isPrepared = " + isPrepared);
        // All three flags must hold. channel comes from the arguments, so a fragment created
        // without them has no channel to read the id from.
        if (isPrepared && userVisible && isFirstLoad) {
            requestArticles(activity, channel.getTypeId(), pageNum);
            // Cleared after the request so further visibility changes do not reload until refresh
            // or load-more set it again.
            isFirstLoad = false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.info(logTag, "onAttach()");
        // Stored before super so the reference is set by the time the base class's attach handling
        // runs; the host must be a BaseActivity.
        this.activity = (BaseActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info(logTag, "onCreateView()");
        View view = inflater.inflate(R.layout.fragment_cms_list, container, false);
        // initView must come first because initData uses the adapter it creates.
        initView(view);
        initData();
        return view;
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
     * Binds each ArticleEntity to a row of view_cms_tab_item. It shows the title, the publish time
     * formatted as a year-month-day date, and the icon loaded into the logo image.
     */
    private class ArticleAdapter extends BaseQuickAdapter<ArticleEntity, BaseViewHolder> {

        /**
         * This list is separate from the fragment's own articles field. Every setData call hands
         * this same list instance to the adapter.
         */
        private ArrayList<ArticleEntity> articles = new ArrayList<>();

        public ArticleAdapter() {
            super(R.layout.view_cms_tab_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, ArticleEntity articleEntity) {
            Logger.info(BaseQuickAdapter.TAG, "convert() articleEntity = " + articleEntity + ",helper = " + helper);
            // Null entries leave the recycled row showing whatever it was last bound to.
            if (articleEntity != null) {
                helper.setText(R.id.cmsTabItemTvTitle, articleEntity.getTitle());
                helper.setText(R.id.cmsTabItemTvDesc, DateUtil.format(articleEntity.getPublishTime(), "yyyy年MM月dd日"));
                ImageView imageView = helper.getView(R.id.cmsTabItemImgLogo);
                ImageLoader.displayImage(activity, imageView, articleEntity.getIcon());
            }
        }

        /**
         * A null or empty list leaves the copy empty, and setNewData then shows the empty view,
         * for example the loading text set in initData.
         */
        public void setData(ArrayList<ArticleEntity> list) {
            Logger.info(BaseQuickAdapter.TAG, "setData() list = " + list);
            if (articles == null) {
                articles = new ArrayList<>();
            }
            articles.clear();
            if (list != null && list.size() > 0) {
                articles.addAll(list);
            }
            setNewData(articles);
        }
    }
}
