/*
 * Shows one user's recorded videos in a two-column grid inside a pull-to-refresh scroll view,
 * under a header with the user's name, avatar and signature. setupContent wires the click handlers
 * and refresh labels, then loadVideos asks the VideoHeroDataLoader for a remote page or the next
 * page. Each final result goes through onVideosLoaded, which marks where a new day starts and
 * hands a copy of the list to the adapter. refreshView redraws everything: it fetches the user on
 * demand, picks between the empty state and the total count, and sets the pull mode. The
 * loader-state listener and the user fetch both lead back to refreshView.
 */
package com.tencent.qt.sns.activity.user.hero;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tencent.component.base.CFFragment;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qt.sns.activity.info.WebUtils;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.user.UserInfoActivity;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.ShareDataListner;
import com.tencent.qt.sns.datacenter.ex.loader.VideoHeroDataLoader;
import com.tencent.qt.sns.db.user.HeroVideo;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class UserVideoFragment2 extends CFFragment {
    @InjectView(viewId = R.id.head_icon)
    public RoundedImageView headIcon;

    @InjectView(viewId = R.id.tv_name_descrption)
    public TextView descriptionView;

    @InjectView(viewId = R.id.tv_name)
    public TextView nameView;

    @InjectView(viewId = R.id.pull_refresh_scrollview)
    private PullToRefreshScrollView pullRefreshScrollView;

    @InjectView(viewId = R.id.empty_layout)
    private EmptyView emptyView10;

    @InjectView(viewId = R.id.tv_total_count)
    private TextView totalCountView;


    @InjectView(viewId = R.id.gv_list)
    private GridView gridView;

    @InjectView(viewId = R.id.layout_herotime_top)
    private View heroTimeTopLayout;

    @InjectView(viewId = R.id.layout_herotime_bottom)
    private View heroTimeBottomLayout;

    @InjectView(viewId = R.id.img_arrow_right)
    private View arrowRightView;

    @InjectView(viewId = R.id.btn_goto_base)
    private View gotoBaseButton;
    private long pendingId = -1;
    private String userId = null;
    private User user = null;
    private VideoHeroDataLoader videoLoader = null;
    private HeroVideo heroVideo = null;
    /**
     * Created with the fragment so it is non-null from the start; refreshView and the pull-up
     * handler read its count before any data arrives.
     */
    private UserVideoItemAdapter adapter = new UserVideoItemAdapter();


    /**
     * Only read when the empty state is shown; the non-empty path always makes the top layout
     * visible.
     */
    private boolean hideTopLayout = false;
    private boolean visible = true;
    /**
     * Applied to the bottom layout on every showEmptyState call, whichever state is being shown.
     */
    private boolean showBottom = false;

    /**
     * Stores the flag even when the arrow is not injected yet; setupContent calls this again
     * so the arrow catches up. The same flag also gates the header click.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;

        if (this.arrowRightView != null) {
            if (!visible) {
                this.arrowRightView.setVisibility(View.GONE);
            } else {
                this.arrowRightView.setVisibility(View.VISIBLE);
            }
        }

    }

    private int pageIndex = 0;
    private int pageSize = 0;

    @Override
    protected int  getLayoutId() {
        return R.layout.fragment_hero_video_user2;
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        InjectUtil.injectViews(this, contentView);
    }

    /**
     * Bound to the loader in loadVideos so that the end of a load, a timeout or a network error
     * stops the refresh spinner and redraws through onLoadFinished.
     */
    private class RefreshDataListener extends ShareDataListner {
        @Override
        public void onNetworkError() {
            // The toast and the redraw are skipped once the fragment is detached, since the toast
            // needs a live activity.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                UIUtil.showToast(activity, "当前网络不可用，请检查您的网络设置", false);
                onLoadFinished();
            }
        }

        @Override
        public void onLoadingState(boolean isLoading) {
            // Only the change to not-loading matters; the start of a load is ignored.
            if (!isLoading) {
                onLoadFinished();
            }
        }

        @Override
        public void onTimeout() {
            onLoadFinished();
        }
    }

    private RefreshDataListener dataListener = new RefreshDataListener();

    /**
     * Any exception from opening the page is swallowed, so a tap on the empty-state action does
     * nothing when it fails.
     */
    private void openPromotionPage() {
        try {
            String url = "http://promo.example/act/a20150522jxsp/index.htm";
            WebUtils.openWebPageUrl(getActivity(), url);
        } catch (Exception e) {
        }
    }

    @Override
    protected void setupContent() {
        super.setupContent();

        // A header tap opens the user's profile only while visible is true and a userId is known.
        heroTimeTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!visible) {
                    return;
                }
                if (userId != null) {
                    UserInfoActivity.startUserInfoByUuidAndSource(getActivity(), userId, "火线时刻");
                }
            }
        });

        gridView.setAdapter(adapter);
        // BOTH is set first because the library's label proxy covers only the ends the current
        // mode shows, so the end labels below need it. The mode is narrowed to pull-from-start
        // after the first load, and refreshView widens it again when more pages exist.
        pullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = pullRefreshScrollView
                .getLoadingLayoutProxy(true, false);
        startLabels.setRefreshingLabel("加载");// 刷新时
        startLabels.setPullLabel("向下拉刷新");// 下来拉的时候
        startLabels.setReleaseLabel("释放刷新");

        ILoadingLayout endLabels = pullRefreshScrollView
                .getLoadingLayoutProxy(false, true);
        endLabels.setRefreshingLabel("加载");// 刷新时
        endLabels.setPullLabel("上拉加载更多");
        endLabels.setReleaseLabel("释放加载");// 上拉到屏幕底部松开的时候


        // Opens the general hero-video screen; the getActivity check ignores taps after the
        // fragment is detached.
        gotoBaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    HeroVideoActivity.start(getActivity());
                }
            }
        });

        pullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> scrollViewPullToRefreshBase) {
                // Pull-down asks the remote source for the first page again.
                loadVideos(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> scrollViewPullToRefreshBase) {

                // Pull-up asks for another page only when at least one row is shown and the loader
                // reports more pages through hasMore.
                if (adapter != null && adapter.getCount() >= 1) {
                    boolean noMore = videoLoader == null || !videoLoader.hasMore();
                    if (!noMore) {
                        loadVideos(true);
                    }
                }
            }
        });

        setVisible(visible);

        // Lets the grid show emptyView10 by itself when the adapter has no rows, alongside the
        // explicit toggling in showEmptyState.
        gridView.setEmptyView(emptyView10);

        // The load starts before the mode is narrowed; refreshView at the end reopens pull-up when
        // rows exist and the loader reports more pages.
        loadVideos(false);
        pullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        refreshView();
    }

    //判断是否是同一天
    private static boolean isSameDay(long time1, long time2) {
        // Counts whole days since the epoch by integer division of milliseconds, so days roll over
        // at UTC midnight, not at local midnight; 0 and 86,399,999 both give day 0.
        long day1 = time1 / (24 * 3600 * 1000);
        long day2 = time2 / (24 * 3600 * 1000);

        return day1 == day2;
    }

    public void onVideosLoaded(HeroVideo video) {
        this.heroVideo = video;
        // A null result or a null item list leaves the adapter's old rows in place but still
        // redraws.
        if (heroVideo != null && heroVideo.items != null) {
            // The list is copied, but the Item objects are shared, so the prefix flags set below
            // are also written onto the items held by heroVideo.
            List<HeroVideo.Item> items = new ArrayList<HeroVideo.Item>(heroVideo.items);
            long last_game_time = 0;
            // last_game_time moves only when a new day starts. Take game_times 172,800,000,
            // 180,000,000 and 260,000,000, which fall on days 2, 2 and 3: the first is compared
            // with 0 (day 0) and gets a prefix, the second matches day 2 and gets none, and the
            // third starts day 3 and gets one.
            for (HeroVideo.Item item : items) {
                if (isSameDay(last_game_time, item.game_time)) {
                    item.isPrefixForListItem = false;
                } else {
                    item.isPrefixForListItem = true;
                    last_game_time = item.game_time;
                }
            }

            adapter.setData(items);
        }
        refreshView();
    }

    private void refreshView() {
        if (gridView == null || getActivity() == null) {
            return;
        }
        // The context is refreshed on every redraw so that thumbnail taps in the adapter have
        // something to launch the player from.
        adapter.setContext(getActivity());

        if (userId != null) {
            // With no user held yet, this pass only starts the fetch; the header is filled on the
            // refreshView that the listener triggers, or on a later redraw.
            if (user == null) {
                user = DataCenter.getInstance().getUser(userId, new DataCenter.DataListener() {
                    @Override
                    public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
                        // Null data leaves user null, so the next refreshView starts another
                        // fetch.
                        user = (User) data;
                        if (user != null) {
                            refreshView();
                        }
                    }

                    @Override
                    public void onError(int errId) {

                    }
                }, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);
            } else {
                // Defaults are set first so that a user with no signature or name shows the
                // default text and an empty name instead of stale values.
                descriptionView.setText(getString(R.string.default_signature));
                this.nameView.setText("");
                if (user != null) {
                    this.nameView.setText(user.getShowName());
                    try {
                        TGPImageLoader.displayImage(user.getHeadUrl(0), this.headIcon, R.drawable.image_default_icon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    descriptionView.setText(TextUtils.isEmpty(user.userTips) ? getString(R.string.default_signature) : user.userTips);
                }
            }
        }


        // With no loader or no rows the empty state wins and pull-up is forced off whatever
        // hasMore says.
        boolean noMoreData = videoLoader == null || adapter.getCount() == 0;
        boolean hasMoreData = videoLoader != null && videoLoader.hasMore();
        if (noMoreData) {
            hasMoreData = false;
        }

        if (noMoreData) {
            totalCountView.setVisibility(View.GONE);
            // Comparing the session id with userId tells the viewer's own profile from another
            // user's; only the wording of the hint changes.
            if (AuthorizeSession.getInstance().getSessionId().equals(userId)) {
                showEmptyState(true, "你还没有录制过火线时刻的视频呢，\n快来看看教程吧！");
            } else {
                showEmptyState(true, "TA还没有录制过火线时刻的视频呢，\n快来看看教程吧！");
            }
        } else {
            totalCountView.setVisibility(View.VISIBLE);
            // Shows the server's total, not the number of rows loaded; a null heroVideo shows 0.
            int totalCount = heroVideo != null ? heroVideo.total : 0;
            SpannableStringBuilder ssb = new SpannableStringBuilder("共计 ");
            // "共计 " is three characters long, so with a total of 12 the span runs from 3 to 5 and
            // colours only the digits.
            int start = ssb.length();
            ssb.append("" + totalCount);
            int end = ssb.length();
            ssb.append(" 部视频");
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#EA6437")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            totalCountView.setText(ssb);


            if (pullRefreshScrollView != null) {
                // Pull-up is offered only while more pages remain; otherwise only pull-down
                // refresh is available.
                pullRefreshScrollView.setMode(hasMoreData ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
            }
            showEmptyState(false, null);
        }
    }

    protected void onLoadFinished() {
        if (pullRefreshScrollView != null) {
            // Ends the pull animation in either direction, then redraws to pick up the loader's
            // new hasMore state.
            pullRefreshScrollView.onRefreshComplete();
        }
        refreshView();
    }

    protected void loadVideos(boolean loadMore) {
        // Does nothing until a loader exists and the views have been injected.
        if (videoLoader == null || gridView == null) {
            return;
        }
        // Binding again on each load keeps the loading-state callbacks tied to the current loader.
        dataListener.bindLoader(videoLoader);

        if (loadMore) {
            videoLoader.load(DataLoader.LoadType.LOAD_MORE, new DataLoader.DataListner<HeroVideo>() {
                @Override
                public void onResult(DataLoader.ResultType resultType, HeroVideo heroVideo) {
                    // Intermediate results are ignored, so the grid is replaced only by a final
                    // result.
                    if (resultType != DataLoader.ResultType.INTERMEDIATE) {
                        onVideosLoaded(heroVideo);
                    }
                }
            });
        } else {
            videoLoader.load(DataLoader.LoadType.REMOTE, new DataLoader.DataListner<HeroVideo>() {
                @Override
                public void onResult(DataLoader.ResultType resultType, HeroVideo heroVideo) {
                    if (resultType != DataLoader.ResultType.INTERMEDIATE) {
                        onVideosLoaded(heroVideo);
                    }
                }
            });

            // After the remote load starts, any data the loader already holds is shown at once,
            // before the network answers.
            HeroVideo video = (HeroVideo) videoLoader.getData();
            if (video != null) {
                onVideosLoaded(video);
            }
        }
    }

    /**
     * Switches between the hint and the grid, and returns early until the views are injected.
     */
    private void showEmptyState(boolean state, String message) {
        if (emptyView10 == null || gridView == null) {
            return;
        }
        if (state) {
            emptyView10.setVisibility(View.VISIBLE);
            emptyView10.showHint(message);
            gridView.setVisibility(View.GONE);

            if (hideTopLayout) {
                heroTimeTopLayout.setVisibility(View.GONE);
            } else {
                heroTimeTopLayout.setVisibility(View.VISIBLE);
            }

            // The hint carries a tutorial action only on the viewer's own profile; for other users
            // the action view is hidden.
            if (AuthorizeSession.getInstance().getSessionId().equals(userId)) {
                emptyView10.setActionView("查看如何录制火线时刻", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPromotionPage();
                    }
                });
            } else {
                emptyView10.hideActionView();
            }
        } else {
            heroTimeTopLayout.setVisibility(View.VISIBLE);
            emptyView10.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }


        heroTimeBottomLayout.setVisibility(showBottom ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
