/*
 * Shows a friend's hero-moment videos in a pull-to-refresh list and switches between the list and
 * an empty or error view. Loading starts only once both a FriendVideoDataLoader (built by
 * loadFriendVideos for a uin) and a game profile (from setGameProfile) exist, so callers may
 * supply them in either order and the later call triggers the first request. setupContent also
 * requests once the list is built. requestVideos picks a load type and, on each non-intermediate
 * result, fills FriendHeroVideoAdapter, reports the latest-read flag to HeroTabListener and
 * settles the refresh header. finishLoading and updateEmptyState keep pull-load and pull-refresh
 * in line with the loader's hasMore() and the adapter's row count.
 */
package com.tencent.qt.sns.activity.user.hero;

import android.view.View;

import com.tencent.common.log.TLog;
import com.tencent.component.base.CFFragment;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.loader.FriendVideoDataLoader;
import com.tencent.qt.sns.db.user.HeroVideo;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.zone.AccountRole;

import java.util.List;

public class FriendHeroTimeFragment extends CFFragment {
    @InjectView(viewId = R.id.lv_videos)
    private QTListView listView;
    private QTListViewHeader refreshHeader;

    private FriendHeroVideoAdapter adapter = null;

    private FriendVideoDataLoader dataLoader = null;
    private AccountRole.GameProfile gameProfile;

    /**
     * Receives requests to open the recommend page and changes to the latest-read flag; every use
     * checks it for null, so it may stay unset.
     */
    HeroTabListener listener;

    public void setListener(HeroTabListener listener) {
        this.listener = listener;
    }

    /**
     * Runs when the loader reports a network error: the list is hidden and the empty view shows
     * the network hint in its place.
     */
    private DataLoader.NetworkExceptionListener networkExceptionListener = new DataLoader.NetworkExceptionListener() {
        @Override
        public void onNetworkError() {
            if (listView != null) {
                listView.setVisibility(View.INVISIBLE);
            }
            showEmptyView();
            resetEmptyView();
            setEmptyHint("网络连接错误，请检查设置");
        }
    };

    private QTListView.IXListViewListener xListViewListener = new QTListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // Stops any running refresh and load-more animation and resets pull-load from
            // hasMore() before asking for a fresh remote load.
            finishLoading();
            requestVideos(false, true);
        }

        @Override
        public void onLoadMore() {
            // Load-more is ignored while the list is empty, before a loader exists, or while
            // hasMore() is false, the same flag finishLoading uses to enable pull-load.
            if (adapter == null || adapter.getCount() < 1 || dataLoader == null || !dataLoader.hasMore())
                return;
            requestVideos(true, false);
        }
    };
    private long uin;

    /**
     * Stores the uin and builds a new loader for it, wiring network-error and timeout handling
     * before the first request; that request is skipped while no game profile has been set.
     */
    public void loadFriendVideos(final long uin) {
        this.uin = uin;
        this.dataLoader = new FriendVideoDataLoader(this.uin);

        dataLoader.setNetworkExceptionListener(networkExceptionListener);
        dataLoader.setTimeoutListener(new DataLoader.DataTimeoutListner() {
            // On timeout the progress dialog and pull indicators are cleared and the list is
            // hidden behind an error text, the same hint the network-error path uses.
            @Override
            public void onTimeout() {
                dismissProgressDialog();
                finishLoading();
                if (listView != null) {
                    listView.setVisibility(View.INVISIBLE);
                }
                showEmptyText("网络连接错误，请检查设置");
                resetEmptyView();
                TLog.info("FriendHeroTimeLoader", "onTimeout");
            }
        });
        requestVideos(false, true);
    }

    /**
     * Forwards the flag to the loader; calls made before loadFriendVideos are dropped.
     */
    public void setLatestRead(boolean read) {
        if (dataLoader != null) {
            dataLoader.setLatestRead(read);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_friend_hero_time;
    }

    @Override
    protected void onContentViewCreated(View view) {
        InjectUtil.injectViews(this, view);
    }

    /**
     * Builds the adapter and list before requesting, so a result fills an existing adapter; the
     * list stays invisible until the first non-intermediate result makes it visible.
     */
    @Override
    protected void setupContent() {
        super.setupContent();

        adapter = new FriendHeroVideoAdapter(getActivity());
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(xListViewListener);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setAdapter(adapter);

        refreshHeader = listView.getRefreshHeader();
        refreshHeader.setHint("释放刷新", "向下拉刷新", "加载中...");
        refreshHeader.reset();
        refreshHeader.setTextColor(getResources().getColor(R.color.xlistview_head_text_color_2));
        refreshHeader.setTime(System.currentTimeMillis());

        listView.setVisibility(View.INVISIBLE);
        requestVideos(false, true);
    }

    /**
     * Disables pull-refresh so a pull cannot replace the message, then shows msg in the empty
     * view.
     */
    public void showErrorMessage(String msg) {
        if (listView != null) {
            listView.setPullRefreshEnable(false);
        }
        showEmptyText(msg);
    }

    /**
     * loadMore wins over remoteFirst: (true, any) gives LOAD_MORE, (false, true) gives REMOTE and
     * (false, false) gives HYBRID. Nothing happens unless both dataLoader and gameProfile are set.
     */
    private void requestVideos(final boolean loadMore, boolean remoteFirst) {
        if (dataLoader != null && gameProfile != null) {
            dataLoader.setAreaId(gameProfile.getAreaId());

            final AccountRole.PlatProfile platProfile = AuthorizeSession.getInstance().getSelectedPlatProfile();
            // With no selected platform profile the loader is given -1 as the user uin.
            long userUin = -1;
            if (platProfile != null) {
                userUin = platProfile.uin;
            }

            this.dataLoader.setUserUin(userUin);


            DataLoader.LoadType loadType;
            if (loadMore) {
                loadType = DataLoader.LoadType.LOAD_MORE;
            } else if (remoteFirst) {
                loadType = DataLoader.LoadType.REMOTE;
            } else {
                loadType = DataLoader.LoadType.HYBRID;
            }
            dataLoader.load(loadType, new DataLoader.DataListner<List<HeroVideo>>() {
                @Override
                public void onResult(DataLoader.ResultType resultType, List<HeroVideo> data) {
                    // Intermediate results are skipped, so the list, header time and loading state
                    // change only on the other result types.
                    if (resultType != DataLoader.ResultType.INTERMEDIATE) {

                        // Only a first-page load reports the latest-read flag; load-more pages
                        // leave it untouched.
                        if (!loadMore && FriendHeroTimeFragment.this.listener != null) {
                            FriendHeroTimeFragment.this.listener.onLatestReadChanged(dataLoader.isLatestRead());
                        }

                        hideEmptyView();

                        listView.setVisibility(View.VISIBLE);

                        showVideos(data);

                        // The header's last-refresh time moves only for first-page loads.
                        if (!loadMore && refreshHeader != null) {
                            refreshHeader.setTime(System.currentTimeMillis());
                        }
                        finishLoading();
                    }
                }
            });
        }
    }

    /**
     * Stores the profile and requests the first page; remoteFirst false asks for a HYBRID load,
     * true for a REMOTE one.
     */
    public void setGameProfile(boolean remoteFirst, AccountRole.GameProfile gameProfile) {
        this.gameProfile = gameProfile;
        requestVideos(false, remoteFirst);
    }

    /**
     * A null list leaves the adapter's rows as they were, but the empty state is still rechecked
     * against the current count.
     */
    private void showVideos(List<HeroVideo> data) {
        if (data != null && adapter != null) {
            adapter.setData(data);
        }
        updateEmptyState();
    }

    /**
     * Does nothing until both listView and the loader exist. Pull-load stays enabled only while
     * hasMore() is true.
     */
    private void finishLoading() {
        if (listView != null && dataLoader != null) {
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setPullLoadEnable(dataLoader.hasMore());
        }
    }


    /**
     * With no loader, no adapter or zero rows the list cannot be pulled to refresh and the empty
     * view offers an action that asks the listener for recommend page 0; otherwise the empty view
     * is hidden and pull-refresh returns.
     */
    private void updateEmptyState() {
        if (dataLoader == null || adapter == null || adapter.getCount() == 0) {
            listView.setPullRefreshEnable(false);
            showEmptyText("您的好友还没有录制过火线时刻的视频呢");
            setEmptyAction("去推荐看看其他大神吧", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.showRecommendPage(0);
                    }
                }
            });
        } else {
            hideEmptyView();
            listView.setPullRefreshEnable(true);
        }
    }

    /**
     * Callbacks to the hosting screen: showRecommendPage comes from the empty-view action with
     * index 0, and onLatestReadChanged carries the loader's isLatestRead() after each first-page
     * result.
     */
    interface HeroTabListener {
        void showRecommendPage(int index);

        void onLatestReadChanged(boolean read);
    }

}
