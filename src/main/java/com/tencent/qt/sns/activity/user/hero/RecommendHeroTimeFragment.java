/*
 * Shows a pull-to-refresh list of recommended hero videos, headed by a scrolling ad banner. Two
 * RecommendVideoDataLoader instances report to onVideosLoaded, which fills the banner. A
 * VideoHeroItemRecommendListDataLoader feeds onHeroVideosLoaded and the loadHeroItems callbacks,
 * which keep a "首页推荐" section ahead of a "综合推荐" one in the shared sections list and hand that list
 * to SectionAdapter. Each batch of items also goes to prefetchUsers; when UsersLoadHelper reports
 * success, onLoaded redraws the list so avatars can be found in the local DataCenter.
 * onContentViewCreated must inject the views before setupContent starts the first loads.
 */
package com.tencent.qt.sns.activity.user.hero;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.component.base.CFFragment;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.UsersLoadHelper;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.loader.RecommendVideoDataLoader;
import com.tencent.qt.sns.datacenter.ex.loader.VideoHeroItemRecommendListDataLoader;
import com.tencent.qt.sns.db.user.HeroVideo;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is the listener for the user helper and for both recommend-video loaders. The
 * constructor builds all of them, so they exist before any view does.
 */
public class RecommendHeroTimeFragment extends CFFragment
        implements UsersLoadHelper.OnUserLoadListener, RecommendVideoDataLoader.LoaderListener {

    UsersLoadHelper usersLoadHelper;

    @InjectView(viewId = R.id.lv_outer)
    QTListView listView;
    QTListViewHeader refreshHeader;

    HeroAdsView adsView = null;

    SectionAdapter adapter = null;

    private RecommendVideoDataLoader recommendVideoLoader = null;
    private RecommendVideoDataLoader recommendVideoCacheLoader = null;

    private VideoHeroItemRecommendListDataLoader heroItemLoader = null;

    // 服务器网络异常
    private DataLoader.NetworkExceptionListener networkExceptionListener = new DataLoader.NetworkExceptionListener() {
        @Override
        public void onNetworkError() {
            // Hides the list and shows the empty view with a network-error hint. The constructor
            // attaches this listener to heroItemLoader only.
            if (listView != null) {
                listView.setVisibility(View.INVISIBLE);
            }
            showEmptyView();
            setEmptyHint("网络连接错误，请检查设置");
        }
    };

    /**
     * Pull-down reloads page one of the hero items and both banner feeds. Pull-up fetches only the
     * next page of hero items.
     */
    private QTListView.IXListViewListener listViewListener = new QTListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // The indicator is stopped at once instead of when data returns; showVideoList stops
            // it again when the data arrives.
            stopListRefresh();
            loadHeroItems(false);
            loadRecommendData();
        }

        @Override
        public void onLoadMore() {
            if (listView != null)
                listView.stopRefresh();
            loadHeroItems(true);
        }
    };
    /**
     * Holds at most two sections in display order, which the capacity of 2 matches. showVideoList
     * and showHomeRecommend both edit this list and pass it to the adapter.
     */
    List<Section> sections = new ArrayList<Section>(2);

    public RecommendHeroTimeFragment() {
        recommendVideoCacheLoader = new RecommendVideoDataLoader();
        recommendVideoCacheLoader.setListener(this);

        recommendVideoLoader = new RecommendVideoDataLoader();
        recommendVideoLoader.setListener(this);

        heroItemLoader = new VideoHeroItemRecommendListDataLoader(CFContext.getContext());
        usersLoadHelper = new UsersLoadHelper(CFContext.getContext());
        usersLoadHelper.setListener(this);
        heroItemLoader.setNetworkExceptionListener(networkExceptionListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend_hero_time;
    }

    @Override
    protected void onContentViewCreated(View view) {
        // Injection fills listView from the layout. The banner is added as a header before
        // setAdapter, so it sits above every section.
        InjectUtil.injectViews(this, view);
        adsView = new HeroAdsView(getActivity());
        listView.addHeaderView(adsView);
        adapter = new SectionAdapter();
        adapter.setFragment(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setupContent() {
        super.setupContent();
        // Load-more stays off until showVideoList gets its first non-null list, so the footer
        // cannot ask for a next page before page one exists.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(listViewListener);
        listView.setFooterDividersEnabled(false);
        refreshHeader = listView.getRefreshHeader();
        refreshHeader.setHint("释放刷新", "向下拉刷新", "加载中...");
        refreshHeader.reset();
        refreshHeader.setTextColor(this.getResources().getColor(
                R.color.xlistview_head_text_color_2));
        refreshHeader.setTime(System.currentTimeMillis());
        // Until a result arrives, the list stays hidden behind the empty view and a progress
        // dialog. onVideosLoaded and showVideoList undo all three.
        listView.setVisibility(View.INVISIBLE);
        showEmptyView();
        setEmptyHint("暂未获取到数据");
        showProgressDialog();
        loadRecommendData();
        loadHeroItems(false);
        heroItemLoader.setTimeoutListener(new DataLoader.DataTimeoutListner() {
            @Override
            public void onTimeout() {
                dismissProgressDialog();
                UIUtil.showToast(getContext(), "网络连接超时", false);
            }
        });
    }

    @Override
    public void onDestroy() {
        if (adsView != null) adsView.stopAutoScroll();
        super.onDestroy();
    }

    @Override
    public void onVideosLoaded(int code, Downloader.ResultCode resultCode, List<RecommendVideoDataLoader.RecommendVideo> videos) {
        final int _code = code;
        final List<RecommendVideoDataLoader.RecommendVideo> _videos = videos;
        final Downloader.ResultCode _resultCode = resultCode;
        // The loader's values are copied into finals, and all view work is posted to the main
        // looper.
        postToMainLooper(new Runnable() {
            @Override
            public void run() {
                // Any result reveals the list. The banner gets data only when code is 0, videos is
                // non-null and the result came from local cache or success. Both loaders report
                // here, and each qualifying call passes a fresh copy to adsView.setData.
                dismissProgressDialog();
                hideEmptyView();
                listView.setVisibility(View.VISIBLE);

                if (_resultCode == Downloader.ResultCode.FROM_LOCAL || _resultCode == Downloader.ResultCode.SUCCESS) {
                    if (_code == 0 && _videos != null) {
                        List list = new ArrayList<>(_videos);
                        adsView.setData(list);
                    }
                }
            }
        });
    }

    @Override
    public void onHeroVideosLoaded(final DataLoader.ResultType type, final List<HeroVideo.Item> items) {
        postToMainLooper(new Runnable() {
            @Override
            public void run() {
                // Only LOAD_SUCCESS builds the "首页推荐" section. showHomeRecommend trims the list to
                // six in place, so prefetchUsers then sees the trimmed list.
                if (type == DataLoader.ResultType.LOAD_SUCCESS) {
                    showHomeRecommend(items);
                    prefetchUsers(items);
                }
            }
        });
    }

    private void stopListRefresh() {
        if (listView != null) {
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }

    /**
     * Each loader's request is answered through onVideosLoaded.
     */
    private void loadRecommendData() {
        if (recommendVideoLoader != null)
            recommendVideoLoader.loadVideoList14496(true);
        if (recommendVideoCacheLoader != null)
            recommendVideoCacheLoader.loadVideoList14851(true);
    }

    /**
     * loadMore selects LOAD_MORE for the next page; otherwise REMOTE fetches page one. Either way
     * INTERMEDIATE results are ignored, and the final list replaces the "综合推荐" section.
     */
    protected void loadHeroItems(boolean loadMore) {
        if (heroItemLoader == null) return;
        if (loadMore) {
            heroItemLoader.load(DataLoader.LoadType.LOAD_MORE, new DataLoader.DataListner<List<HeroVideo.Item>>() {
                @Override
                public void onResult(DataLoader.ResultType type, List<HeroVideo.Item> data) {
                    if (type != DataLoader.ResultType.INTERMEDIATE) {
                        showVideoList(data);
                        prefetchUsers(data);
                    }
                }
            });
        } else {
            heroItemLoader.load(DataLoader.LoadType.REMOTE, new DataLoader.DataListner<List<HeroVideo.Item>>() {
                @Override
                public void onResult(DataLoader.ResultType type, List<HeroVideo.Item> data) {
                    if (type != DataLoader.ResultType.INTERMEDIATE) {
                        showVideoList(data);
                        prefetchUsers(data);
                        if (refreshHeader != null)
                            refreshHeader.setTime(System.currentTimeMillis());
                    }
                }
            });

            // Items the loader already holds are shown at once without waiting for the callback,
            // which later overwrites them.
            List<HeroVideo.Item> items = (List<HeroVideo.Item>) heroItemLoader.getData();
            if (items != null && items.size() > 0) {
                showVideoList(items);
            }
        }
    }

    /**
     * Even null data dismisses the dialog and reveals the list. Non-null data enables load-more,
     * stops both indicators and rebuilds the "综合推荐" section.
     */
    private void showVideoList(List<HeroVideo.Item> data) {
        dismissProgressDialog();
        hideEmptyView();
        listView.setVisibility(View.VISIBLE);
        if (data != null && sections != null) {
            listView.setPullLoadEnable(true);
            stopListRefresh();
            TLog.info("RecommendVideoLoader", "set data to UI, size" + data.size());
            List<HeroVideo.Item> list = new ArrayList<>(data);
            // keep an even count for the two-column grid
            if (list.size() % 2 == 1) list.remove(list.size() - 1);
            // With one section, it is reused when its title is "综合推荐"; otherwise a new section is
            // appended after it. With two sections, index 1 becomes "综合推荐". For example, 7 items
            // that arrive while only "首页推荐" exists are cut to 6 and placed in a new second
            // section.
            if (sections.size() == 1) {
                Section hot = sections.get(0);
                if (hot.title == "综合推荐") {
                    hot.videos = list;
                } else {
                    Section recom = new Section();
                    recom.title = "综合推荐";
                    recom.videos = list;
                    sections.add(recom);
                }
            } else if (sections.size() == 2) {
                sections.get(1).title = "综合推荐";
                sections.get(1).videos = list;
            } else if (sections.size() == 0) {
                Section recom = new Section();
                recom.title = "综合推荐";
                recom.videos = list;
                sections.add(recom);
            }
            adapter.setData(sections);
        }
    }

    /**
     * Null or empty input changes nothing. Longer lists lose their tail through subList().clear(),
     * which edits the caller's list too, so 10 items become items 0–5.
     */
    private void showHomeRecommend(List<HeroVideo.Item> data) {
        if (data != null && data.size() != 0) {
            if (data.size() > 6) {
                data.subList(6, data.size()).clear();
            }
            Section hot = new Section();
            hot.title = "首页推荐";
            hot.videos = data;
            // Index 0 is overwritten, unless it holds a lone "综合推荐" section, which then moves to index 1.
            if (sections.size() == 0) {
                sections.add(hot);
            } else if (sections.size() == 1 && sections.get(0).title == "综合推荐") {
                sections.add(0, hot);
            } else {
                sections.set(0, hot);
            }
            adapter.setData(sections);
        }
    }

    /**
     * Requests users for items whose uuid has no locally cached user, or whose cached user has no
     * head URL at index 0. Empty uuids are skipped, and duplicates are sent as they are. Nothing
     * is requested if every user is already cached.
     */
    private void prefetchUsers(List<HeroVideo.Item> data) {
        if (data == null) return;
        List<String> vuids = new ArrayList<>(data.size());
        for (HeroVideo.Item item : data) {
            User user = DataCenter.getInstance().getUser(item.uuid, null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
            if (user == null || TextUtils.isEmpty(user.getHeadUrl(0))) {
                if (!TextUtils.isEmpty(item.uuid))
                    vuids.add(item.uuid);
            }
        }
        if (vuids.size() > 0)
            usersLoadHelper.loadUsers(vuids);
    }

    /**
     * On success the sections are rebound, so RecommendVideoItemAdapter looks each user up in
     * DataCenter again. On failure the list is left as it is.
     */
    @Override
    public void onLoaded(boolean result) {
        if (result) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * One titled row of the outer list. The title is the key that showVideoList and
     * showHomeRecommend use to find their section.
     */
    static class Section {
        String title;
        List<HeroVideo.Item> videos;
    }

    @ContentView(layoutId = R.layout.listitem_recommend_category)
    public static class DataViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.gv_videos)
        private GridView videoGrid;
        @InjectView(viewId = R.id.tv_type)
        private TextView typeText;
        @InjectView(viewId = R.id.divider)
        private View divider;
        /**
         * SectionAdapter.bindView creates this lazily and keeps it with the holder, so a recycled
         * row reuses its inner grid adapter.
         */
        RecommendVideoItemAdapter adapter = null;
    }

    static class SectionAdapter extends com.tencent.qt.sns.ui.common.util.ListAdapter<DataViewHolder, Section> {
        CFFragment fragment;

        public void setFragment(CFFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Every bind reapplies all inner-adapter settings and the section's videos. The "首页推荐"
         * title gets that source tag, and any other title gets "综合推荐". The divider is hidden only
         * on the first row, and the grid is sized as cover height plus 69dp per row.
         */
        @Override
        public void bindView(DataViewHolder holder, Section data, int position) {
            if (data != null) {
                holder.typeText.setText(data.title);
                if (holder.adapter == null)
                    holder.adapter = new RecommendVideoItemAdapter();
                if (holder.videoGrid.getAdapter() == null)
                    holder.videoGrid.setAdapter(holder.adapter);
                holder.adapter.setUseOriginalImage(false);
                holder.adapter.setSourceTag(data.title == "首页推荐" ? "首页推荐" : "综合推荐");
                holder.adapter.setShowDate(true);
                holder.adapter.setFragment(fragment);
                holder.adapter.setShowTitle(true);
                holder.adapter.setData(data.videos);
                if (position == 0) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
                int itemHeight = 0;
                int videoItemHeight = holder.adapter.getItemHeight();
                itemHeight = DeviceManager.dpToPx(CFContext.getContext(), 69.0F) + videoItemHeight;
                setGridViewHeight(holder.videoGrid, itemHeight);
            }
        }
    }

    /**
     * Sizes the grid to show every cell without scrolling inside the outer list, using one row per
     * two items, rounded up. Spacing starts at 14dp and is replaced by the grid's own value if
     * that call succeeds. With itemHeight 400, spacing 20 and 5 items: 420 × 3 rows = 1260, plus
     * 13dp. An empty adapter gets only the 13dp.
     */
    public static void setGridViewHeight(GridView lv, int itemHeight) {
        ListAdapter listAdapter = lv.getAdapter();
        if (listAdapter != null) {
            int mVerticalSpaing = DeviceManager.dpToPx(CFContext.getContext(), 14.0F);
            try {
                mVerticalSpaing = lv.getVerticalSpacing();
            } catch (Throwable t) {
            }
            int totalHeight = 0;
            if (listAdapter.getCount() > 0) totalHeight += (itemHeight + mVerticalSpaing);
            totalHeight = totalHeight * ((listAdapter.getCount() + 1) / 2);
            ViewGroup.LayoutParams params = lv.getLayoutParams();
            params.height = totalHeight + DeviceManager.dpToPx(CFContext.getContext(), 13.0F);
            lv.setLayoutParams(params);
        }
    }
}
