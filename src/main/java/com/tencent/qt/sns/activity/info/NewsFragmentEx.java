/*
 * Shows one news category as a paged pull-to-refresh list, with an optional floating button that
 * scrolls back to the top. The category id and title come from the fragment arguments; after the
 * activity is created a full-page loading overlay is shown and the first refresh runs 200 ms
 * later. Loads go through NewsLoader with NewsLoadCallback, which posts results to the main looper
 * where the refreshing flag decides between replacing and appending rows. A network listener,
 * registered only between onResume and onPause, reloads when connectivity returns. Subclasses hook
 * onTitleSet, onAdsLoaded and refreshNews.
 */
package com.tencent.qt.sns.activity.info;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.component.base.CFFragment;
import com.tencent.qt.alg.util.AndroidNewApi;
import com.tencent.qt.base.net.NetworkHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.data.NewsAdsInfo;
import com.tencent.qt.sns.activity.info.data.NewsLoader;
import com.tencent.qt.sns.activity.info.data.NewsResult;
import com.tencent.qt.sns.activity.info.views.PageHelper;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.qt.sns.ui.common.util.UIUtil;

import java.util.List;

public class NewsFragmentEx extends CFFragment {
    protected QTListView listView;
    protected NewsAdapter adapter;
    public String title;
    String newsId;
    QTListViewHeader refreshHeader;

    private NewsLoader loader;
    private NewsLoadCallback loadCallback;
    private ImageView cursorView;
    /**
     * Starts true so the very first result, cached or not, replaces the (empty) rows.
     */
    private boolean refreshing = true;

    /**
     * True while the full-page loading overlay is up; the first result or failure clears it and
     * hides the overlay exactly once.
     */
    private boolean pageLoadPending = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_list;
    }

    @Override
    protected void onContentViewCreated(View view) {
        listView = (QTListView) view.findViewById(R.id.xListView);
        cursorView = (ImageView) view.findViewById(R.id.iv_cursor);
        cursorView.setVisibility(View.VISIBLE);
        // The back-to-top button starts fully transparent; the scroll listener fades it in.
        AndroidNewApi.setAlphaCompat(cursorView, 0);
    }

    @Override
    protected void setupContent() {
        refreshHeader = listView.getRefreshHeader();
        refreshHeader.setHint("释放刷新", "向下拉刷新", "加载中...");
        refreshHeader.reset();
        refreshHeader.setTime(System.currentTimeMillis());
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setXListViewListener(refreshListener);
        listView.setOnScrollListener(scrollListener);
        cursorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setSelection(0);
            }
        });

        final Bundle arg = getArguments();
        if (arg != null) {
            newsId = arg.getString("id");
            title = arg.getString("title");
        }
        // onTitleSet runs only for a non-empty title and before the adapter is attached, so
        // subclasses can add list headers there.
        if (!TextUtils.isEmpty(title)) {
            onTitleSet(title);
            if (title.equals("活动")) {
                listView.setDivider(null);
            }
        }

        adapter = new NewsAdapter(getActivity(), title);
        listView.setOnItemClickListener(adapter);
        listView.setAdapter(adapter);
        loader = new NewsLoader();
        loadCallback = new NewsLoadCallback();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The empty view's action retries with the overlay, but only when the network is
        // reachable.
        this.setEmptyAction("刷新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadWithLoading();
            }
        });
        pageLoadPending = true;
        PageHelper.showLoading(getView());
        // The first load uses the cache and is posted 200 ms later rather than run inline.
        MainLooper.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshNews(true);
            }
        }, 200);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves id and title under the same keys the arguments use.
        if (newsId != null) {
            outState.putString("id", newsId);
        }
        if (title != null) {
            outState.putString("title", title);
        }
        super.onSaveInstanceState(outState);
    }

    protected void onTitleSet(String title) {
    }

    private void reloadWithLoading() {
        // Without a network the call does nothing, leaving the current empty or list state on
        // screen.
        if (isNetworkAvailable()) {
            pageLoadPending = true;
            PageHelper.showLoading(getView());
            refreshNews(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NetworkHelper.sharedHelper().addNetworkInductor(networkListener);
        hideKeyboard();
    }

    @Override
    public void onPause() {
        NetworkHelper.sharedHelper().removeNetworkInductor(networkListener);
        super.onPause();
    }

    private void stopLoadingView() {
        TLog.log("NewsFragmentEx", "stopLoadingView");
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void loadNews(boolean useCache, boolean isRefresh) {
        this.refreshing = isRefresh;
        TLog.log("NewsFragmentEx", "loadNews isRefresh" + isRefresh);
        if (listView != null) {
            if (loader != null) {
                hideEmptyView();
                // A refresh resets the loader to page 1; a load-more keeps the loader's current
                // page.
                if (isRefresh)
                    loader.setPage(1);
                // A false return means no request was started, so the failure path runs at once
                // instead of waiting for a callback.
                if (!loader.queryNewsList(newsId, useCache, loadCallback)) {
                    onLoadFailed();
                }
            }
        }
    }

    private void onLoadFailed() {
        TLog.log("NewsFragmentEx", "loadFailed");
        if (pageLoadPending) {
            pageLoadPending = false;
            PageHelper.hideLoading(getView());
        }
        stopLoadingView();
        // With no rows the empty view replaces the list; with rows a network error toast appears
        // only if the fragment is visible, resumed and the loader's page is above 1.
        if (adapter.getCount() == 0) {
            showEmptyView();
            listView.setVisibility(View.GONE);
        } else if (adapter.getCount() > 0 && isVisible() && isResumed()) {
            if (loader != null && loader.getPage() > 1) {
                UIUtil.showNetworkError(getActivity());
            }
        }
    }

    /**
     * 加载广告信息 子类可重写
     *
     * @param adsList
     */
    protected void onAdsLoaded(List<NewsAdsInfo> adsList) {
    }

    /**
     * 子类可重写
     */
    protected void refreshNews(boolean useCache) {
        TLog.log("NewsFragmentEx", "refreshNews " + title);
        loadNews(useCache, true);
    }

    private class NewsLoadCallback implements NewsLoader.LoadCallback {
        @Override
        public void onNewsLoaded(final Downloader.ResultCode code, final long newCursor, final NewsResult result) {
            TLog.log("NewsFragmentEx", title + " onLoaded code:" + code);
            // Both a cache hit and a network success go through the same UI update; only a network
            // result stops the pull header and footer.
            if (Downloader.ResultCode.FROM_LOCAL == code || Downloader.ResultCode.SUCCESS == code) {
                final boolean fromNetwork = Downloader.ResultCode.SUCCESS == code;

                postToMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        if (pageLoadPending) {
                            pageLoadPending = false;
                            PageHelper.hideLoading(getView());
                        }
                        if (fromNetwork) {
                            stopLoadingView();
                            // A network result with neither ads nor news counts as a failure,
                            // which shows the empty view if no rows are already shown.
                            if (result == null || ((result.adsList == null || result.adsList.size() == 0) && (result.newsList == null
                                    || result.newsList.size() == 0))) {
                                onLoadFailed();
                                return;
                            }
                        }
                        if (result != null) {
                            hideEmptyView();
                            listView.setVisibility(View.VISIBLE);
                            // refreshing stays true after a cache result, so the network result
                            // that follows replaces the rows rather than appending them. A cached
                            // copy that comes after its network result is not appended.
                            if (refreshing) {
                                refreshHeader.setTime(newCursor);
                                onAdsLoaded(result.adsList);
                                adapter.setEntries(result.newsList);
                                if (fromNetwork) {
                                    refreshing = false;
                                }
                            } else if (fromNetwork) {
                                adapter.appendEntries(result.newsList);
                            }
                            // The loader's hasMore flag alone decides whether pull-to-load is
                            // offered.
                            listView.setPullLoadEnable(result.hasMore);
                        }
                    }
                });
            } else {
                postToMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        onLoadFailed();
                    }
                });
            }
        }
    }


    private QTListView.IXListViewListener refreshListener = new QTListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            // Goes through refreshNews so subclass overrides such as ad refreshing also run on
            // pull-down; the cache is skipped.
            refreshNews(false);
        }

        @Override
        public void onLoadMore() {
            loadNews(false, false);
        }
    };

    /**
     * hide the soft keyboard
     */
    public void hideKeyboard() {
        try {
            // Exceptions are caught, so a call while the fragment is detached (getActivity null)
            // only prints a stack trace.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive() && listView != null) {
                imm.hideSoftInputFromWindow(listView.getWindowToken(), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Item counts for the back-to-top fade: it starts at item 10 and is fully opaque 5 items
     * later.
     */
    private float threshold = 10F;
    private float fadeRange = 5F;
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        float alpha = 0;
        boolean cursorShown = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: firstVisibleItem 12 gives (12 - 10) / 5 = 0.4, and 17 gives 1.4 clamped to
            // 1; once at 1 no further work is done above the threshold.
            if (firstVisibleItem >= threshold) {
                if (alpha != 1) {
                    alpha = (firstVisibleItem - threshold) / fadeRange;
                    if (alpha > 1) {
                        alpha = 1;
                    }

                    AndroidNewApi.setAlphaCompat(cursorView, alpha);
                }
            } else {
                if (alpha != 0) {
                    // Example scrolling back: firstVisibleItem 8 gives 1 - (10 - 8) / 5 = 0.6, and
                    // 4 gives -0.2 clamped to 0.
                    alpha = 1 - (threshold - firstVisibleItem) / fadeRange;
                    if (alpha < 0) {
                        alpha = 0;
                    }

                    AndroidNewApi.setAlphaCompat(cursorView, alpha);
                }
            }

            // Visibility changes only on crossing 0, so a fully transparent button stops taking
            // taps and reappears with the first positive alpha.
            if (alpha == 0 && cursorShown) {
                cursorView.setVisibility(View.GONE);
                cursorShown = false;
            } else if (!cursorShown && alpha > 0) {
                cursorView.setVisibility(View.VISIBLE);
                cursorShown = true;
            }
        }
    };

    NetworkHelper.NetworkInductor networkListener = new NetworkHelper.NetworkInductor() {
        @Override
        public void onNetworkChanged(NetworkHelper.NetworkStatus status) {
            // Every status change other than unreachable triggers a full reload with the overlay.
            if (status != NetworkHelper.NetworkStatus.NetworkNotReachable) {
                postToMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        reloadWithLoading();
                    }
                });
            }
        }
    };

    private boolean isNetworkAvailable() {
        return !NetworkHelper.sharedHelper().getNetworkStatus().equals(NetworkHelper.NetworkStatus.NetworkNotReachable);
    }
}
