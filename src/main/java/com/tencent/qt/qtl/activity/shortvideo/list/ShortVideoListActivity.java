/*
 * Shows a list of short videos that loads more pages on pull-up and plays one video at a time in a
 * single floating player container. The container sits over whichever item crosses a fixed
 * horizontal play line. parseIntent supplies the config, video type, auto-play flag and first
 * videos; loadVideos then fetches more pages through a view model chosen by the config, using the
 * cursor returned with each page. Scroll callbacks move the container, fade item overlays, pause
 * playback when another item reaches the line, and restart play when scrolling stops. playVideo
 * opens videos through the UI controller, and the listener it installs drives titles, next-video
 * tips and auto-advance. Per-video state, saved position and tip progress live on the ShortVideo
 * objects shared with the adapter, and positions are posted over EventBus on pause.
 */
package com.tencent.qt.qtl.activity.shortvideo.list;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LifecycleRegistryOwner;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.common.base.title.TitleView;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.ui.FloatingHeaderScrollPriorityRelativeLayout;
import com.tencent.common.util.NetWorkHelper;
import com.tencent.module.shortvideo.R;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.base.EnvVariable;
import com.tencent.qt.base.util.StringUtil;
import com.tencent.qt.base.video.LoLUIController;
import com.tencent.qt.qtl.activity.LolActivity;
import com.tencent.qt.qtl.activity.shortvideo.list.bean.ShortVideo;
import com.tencent.qt.qtl.activity.shortvideo.list.bean.ShortVideoListResult;
import com.tencent.qt.qtl.activity.shortvideo.list.model.ShortVideoViewModel;
import com.tencent.qt.qtl.activity.shortvideo.list.view.ShortVideoItemViewHolder;
import com.tencent.qt.qtl.activity.shortvideo.list.view.ShortVideoListAdapter;
import com.tencent.qt.qtl.activity.shortvideo.list.view.VideoViewClickListener;
import com.tencent.qt.qtl.ui.UiUtil;
import com.tencent.uicomponent.common.VideoFrameLayout;
import com.tencent.video.player.PlayerManager;
import com.tencent.video.player.uicontroller.LolMediaPlayerListener;
import com.tencent.video.player.uicontroller.SynVideoPositionEvent;
import com.tencent.wegame.common.utils.DeviceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements LifecycleRegistryOwner so this activity can be passed as the owner to
 * ViewModelProviders.of and LiveData.observe in loadVideos.
 */
public class ShortVideoListActivity extends LolActivity implements LifecycleRegistryOwner {

    /**
     * The underlying ListView from getRefreshableView holds a header as tall as the title bar and
     * a footer spacer whose height can change.
     */
    protected PullToRefreshListView listView;

    private ShortVideoViewModel viewModel;

    private LoLUIController uiController;

    private ShortVideoListAdapter adapter;

    /**
     * Holder most recently handled by playVideo or refreshVideoState. Pausing saves the player
     * position into its video, and restoreTitle reads its title.
     */
    private ShortVideoItemViewHolder currentHolder;

    /**
     * One-pixel footer view that adjustFooterHeight enlarges so the last item can scroll up to the
     * play line.
     */
    private View footerSpacer;

    private TextView emptyView;

    private ShortVideoListConfig config;

    private String videoType;

    /**
     * The same list instance is handed to the adapter and pages are appended to it, so adapter
     * items and this list share their ShortVideo objects.
     */
    private List<ShortVideo> videos;

    /**
     * Adapter position of the item whose video was last opened. It stays -1 until the first open,
     * which forces playVideo to open a new video.
     */
    private int playingPosition = -1;

    /**
     * Paging cursor sent to the view model. An empty value after a page disables pull-up loading.
     */
    private String nextCursor;

    /**
     * Set by markPlayRequested on the first play attempt and not cleared in this class. Scroll
     * handling ignores position and idle events until it is set.
     */
    private boolean playRequested = false;

    private boolean autoPlay;

    /**
     * Video state restored by onResume. It is recorded in portrait onPause and by onVideoSwitched;
     * -1 means nothing to restore.
     */
    private int stateBeforePause = -1;

    /**
     * Container the player view is attached to. It floats over the list and moves to the Y of the
     * item on the play line.
     */
    private FrameLayout floatContainer;

    /**
     * True from onSwitchComplete until 100 ms after a later onVideoSwitched for the current vid.
     * While it is true, scroll-driven overlay updates and scroll-away pausing are skipped.
     */
    private boolean videoReady;

    private VideoViewClickListener itemClickListener;

    private FloatingHeaderScrollPriorityRelativeLayout scrollLayout;

    LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    @Override
    public LifecycleRegistry getLifecycle() {
        return getLifecycleRegistry();
    }

    public LifecycleRegistry getLifecycleRegistry() {
        return lifecycleRegistry;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_news_videolist;
    }

    @Override
    protected int getNavigationBarMode() {
        return 1;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitle("短视频");
        applyTitleBarStyle();
        bindBackButton(false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });
        getTitleView().setBackgroundDrawable(getResources().getDrawable(R.drawable.title_transparent_bg));
    }

    @Override
    protected void initContentView() {
        super.initContentView();

        TLog.info(logTag, "onCreate ");

        // parseIntent returns true only when a newsVideos extra is present. Without it the
        // activity finishes here, before registering with EventBus.
        if (!parseIntent()) {
            TLog.error(logTag, "parseIntent failed");
            finish();
            return;
        }

        scrollLayout = (FloatingHeaderScrollPriorityRelativeLayout) findViewById(R.id.scroll_contentview);
        floatContainer = (FrameLayout) findViewById(R.id.float_video_containt);
        if (Build.VERSION.SDK_INT >= 26 && floatContainer instanceof VideoFrameLayout) {
            ((VideoFrameLayout) floatContainer).setHeightWidthRatio(0.5f);
        }

        uiController = createUiController();

        initListView();

        if (autoPlay) {
            scheduleAutoPlay();
        }

        // The first call seeds the cursor from the passed-in videos and creates the view model
        // together with its observer.
        loadVideos(true, false);

        EventBus.getDefault().register(this);
    }

    /**
     * Reads the config, the video type (null becomes an empty string), the auto-play flag and
     * optional initial videos. Passed-in videos are set to STATE_RESET so no playing or paused
     * state carries over. Returns true only with a valid config and a newsVideos extra; a valid
     * config without videos still gets an empty list but returns false.
     */
    public boolean parseIntent() {
        Intent intent = getIntent();
        Serializable extra = intent.getSerializableExtra("config");
        boolean hasVideos = false;
        if (extra instanceof ShortVideoListConfig) {
            config = (ShortVideoListConfig) extra;
            videoType = intent.getStringExtra("videoType");
            if (videoType == null) {
                videoType = "";
            }
            autoPlay = getIntent().getBooleanExtra("isAutoPlay", false);
            if (intent.hasExtra("newsVideos")) {
                videos = (ArrayList<ShortVideo>) intent.getSerializableExtra("newsVideos");

                // 重置播放状态
                if (!CollectionUtils.isEmpty(videos)) {
                    for (ShortVideo video : videos) {
                        video.setState(ShortVideo.STATE_RESET);
                    }
                }

                hasVideos = true;
            } else {
                videos = new ArrayList<>();
            }
        } else {
            TLog.error(logTag, "parseIntent ShortVideoListConfig is empty");
        }
        return hasVideos;
    }

    /**
     * Builds the list: a header spacer, pull-up-only paging, a footer spacer, the empty view, an
     * adapter sharing the videos list, item click routing, and scroll listeners that drive the
     * floating player.
     */
    private void initListView() {
        listView = (PullToRefreshListView) findViewById(R.id.list);
        listView.setVisibility(View.VISIBLE);
        // 头部占位，高度与标题栏相同
        LinearLayout headerView = new LinearLayout(this);
        // Because this spacer is a list header, list positions are offset from adapter positions
        // by the header count; findChildViewByPosition adds it back.
        headerView.addView(new View(this), new LinearLayout.LayoutParams(1, TitleView.getTitleBarHeightWithStatus(this)));
        listView.getRefreshableView().addHeaderView(headerView);
        // Only pulling from the end is enabled. The load callback switches to DISABLED once no
        // cursor remains.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // do nothing
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadVideos(false, true);
            }
        });

        LinearLayout footerContainer = new LinearLayout(this);
        footerSpacer = new View(this);
        footerContainer.addView(footerSpacer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        listView.getRefreshableView().addFooterView(footerContainer);

        View emptyViewContainer = createEmptyView(this, 0);
        listView.setEmptyView(emptyViewContainer);
        // updateEmptyState writes its tip and retry messages into this text view.
        emptyView = (TextView) listView.findViewById(R.id.empty_view);

        adapter = new ShortVideoListAdapter(this, config.getShortVideoItemStyle());
        adapter.setVideos(videos);

        // Tapping the video area calls playVideo, which acts on whatever item is on the play line.
        // The play button and auto-next go through playByPosition, which scrolls the holder's
        // position, or the next one, to the line first.
        itemClickListener = new VideoViewClickListener() {
            @Override
            public void onVideoViewClick(ShortVideoItemViewHolder holder) {
                playVideo(true);
            }

            @Override
            public void onPlayClick(ShortVideoItemViewHolder holder) {
                playByPosition(holder.position, true);
            }

            @Override
            public void onPlayNext(ShortVideoItemViewHolder holder) {
                TLog.debug(logTag, "onPlayNext holder.position:" + holder.position);
                playByPosition(holder.position + 1, true);
            }

        };
        adapter.setClickListener(itemClickListener);

        listView.setAdapter(adapter);
        // Sized here for the initial videos; the load callback calls it again after appending a
        // page.
        adjustFooterHeight();

        listView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                TLog.info(logTag, "onScrollStateChanged scrollState:" + scrollState);
                // Once play was requested, a stopped scroll plays the item on the line. The
                // exception is a mobile connection with a non-null controller that is not playing:
                // then nothing starts until a tap.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && playRequested) {
                    TLog.debug(logTag, "onScrollStateChanged scrollState == SCROLL_STATE_IDLE");
                    if (!NetWorkHelper.isMobileConnected(activity) || uiController == null || uiController.isPlaying()) {
                        playVideo(true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // On every scroll frame, keep the floating player over the line item and pause it
                // if a different item reached the line.
                if (playRequested) {
                    updateFloatingVideoPosition();

                    pauseIfScrolledAway();
                }

                // Overlays follow the play line while auto-play or a play request is active and no
                // switch has completed.
                if (autoPlay || playRequested) {
                    if (!isVideoReady()) {
                            updateItemMasks();
                    }
                }
            }

        });
    }

    /**
     * Inflates the shared empty-list layout and pushes its content down by offsetY pixels; this
     * class passes 0.
     */
    public static View createEmptyView(Context context, int offsetY) {
        FrameLayout emptyViewContainer = (FrameLayout) LayoutInflater.from(context).inflate(com.tencent.gpcd.framework.lol.R.layout.list_empty_view_layout, null);
        emptyViewContainer.setPadding(0, offsetY, 0, 0);
        return emptyViewContainer;
    }

    /**
     * Scans visible children top to bottom and uses the first tagged holder whose view straddles
     * the play line. In portrait the container moves to that child's Y; in landscape it stays at
     * 0. It is shown only when that child is at playingPosition. When no child straddles the line,
     * nothing changes.
     */
    private void updateFloatingVideoPosition() {
        ListView refreshableView = listView.getRefreshableView();
        int integer = refreshableView.getChildCount();
        for (int i = 0; i < integer; i++) {
            View childAt = refreshableView.getChildAt(i);
            boolean isAble = isAblePlayPosition(childAt, getPlayLine());
            ShortVideoItemViewHolder parent = (ShortVideoItemViewHolder) getHolder(childAt);
            if (parent != null) {
                if (isAble) {
                    if (UiUtil.isLandscape(this)){
                        floatContainer.setY(0);
                    }else {
                        floatContainer.setY(childAt .getY());
                    }
                    if (playingPosition != parent.position) {
                        floatContainer.setVisibility(View.INVISIBLE);
                    } else {
                        floatContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns the tag stored under view_hold_tag_key. Callers cast it to ShortVideoItemViewHolder,
     * and the header and footer views added in initListView carry no tag.
     */
    public static Object getHolder(View view) {
        return view.getTag(R.id.view_hold_tag_key);
    }

    /**
     * Adapter position of the item whose overlay was last faded out by updateItemMasks; -1 when
     * none.
     */
    private int blackPosition = -1;

    /**
     * Holder at blackPosition. Its overlay fades back in once another item reaches the line.
     */
    private ShortVideoItemViewHolder blackHolder = null;

    /**
     * The first pass finds the first holder straddling the line. The second sets moreView visible
     * on every other holder except the one at blackPosition. When the line item changes, its
     * overlay fades out, the previous one fades in, and blackPosition and blackHolder move.
     * Example: the line moves from position 2 to 3, so 3 fades out, 2 fades in, and 0, 1 and 4
     * become visible at once. With no item on the line, findRight is -1 and the old item's overlay
     * fades back in.
     */
    private void updateItemMasks() {
        ListView refreshableView = listView.getRefreshableView();
        int integer = refreshableView.getChildCount();
        int findRight = -1;
        ShortVideoItemViewHolder currentHolder = null;
        for (int i = 0; i < integer; i++) {
            View childAt = refreshableView.getChildAt(i);
            boolean isAble = isAblePlayPosition(childAt, getPlayLine());
            ShortVideoItemViewHolder parent = (ShortVideoItemViewHolder) getHolder(childAt);
            if (parent != null) {
                if (isAble) {
                    findRight = parent.position;
                    currentHolder = parent;
                    break;
                }
            }
        }

        for (int i = 0; i < integer; i++) {
            View childAt = refreshableView.getChildAt(i);
            ShortVideoItemViewHolder parent = (ShortVideoItemViewHolder) getHolder(childAt);
            if (parent != null) {
                if (parent.position != blackPosition && parent.position != findRight) {
                    parent.moreView.setVisibility(View.VISIBLE);
                }
            }
        }

        if (findRight != blackPosition) {
            if (currentHolder != null) {
                hideTransparentBlack(currentHolder.moreView);
            }
            if (blackHolder != null) {
                showTransparentBlack(blackHolder.moreView);
            }
            blackPosition = findRight;
            blackHolder = currentHolder;
        }
    }

    /**
     * Posts playVideo 400 ms later on the main looper, and only when videos exist. The delay lets
     * the list lay out children first, because playVideo looks for an on-screen child crossing the
     * play line.
     */
    private void scheduleAutoPlay() {
        if (!CollectionUtils.isEmpty(videos)) {
            MainLooper.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playVideo(true);
                }
            }, 400);
        }
    }

    /**
     * With passed-in videos, the first call uses the create date of the last one as the cursor.
     * The first call also obtains the view model class named by the config and observes its
     * LiveData with this activity as owner. Later calls only ask the existing view model to load
     * with the current cursor and attach no new observer.
     */
    private void loadVideos(boolean isInit, final boolean isLoadMore) {
        if (isInit && !CollectionUtils.isEmpty(videos)) {
            // 初始化
            nextCursor = videos.get(videos.size() - 1).getCreateDate();
        }

        if (viewModel != null) {
            viewModel.loadVideos(nextCursor, videoType);
            return;
        } else {
            viewModel = ViewModelProviders.of(this).get(config.getShortVideoViewModel());
        }

        viewModel.loadVideos(nextCursor, videoType).observe(this, new Observer<ShortVideoListResult>() {
            @Override
            public void onChanged(@Nullable ShortVideoListResult result) {
                // A result counts as data only when it is non-null with code "0"; anything else
                // goes down the failure path in updateEmptyState.
                boolean hasData = result != null && "0".equals(result.code);

                if (hasData) {
                    // 在加载第一页的适合自动滚动
                    boolean needScroll = isInit && CollectionUtils.isEmpty(videos) && autoPlay;

                    videos.addAll(result.shortVideos);
                    adapter.setVideos(videos);

                    nextCursor = result.next;

                    if (needScroll) {
                        scheduleAutoPlay();
                    }

                    adjustFooterHeight();
                }

                // Runs on success and on failure, so the pull-up spinner always stops. Paging
                // stays enabled only while the last known cursor is non-empty.
                listView.onRefreshComplete();
                if (StringUtil.isNotEmpty(nextCursor)) {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                } else {
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
                updateEmptyState(hasData);
            }
        });
    }

    /**
     * Success with no items shows the empty tip, failure with no items shows the retry text, and
     * any non-empty list hides the text. Every failure also shows a toast, even while earlier
     * pages are displayed.
     */
    protected void updateEmptyState(boolean hasData) {
        // 根据是否有数据来显示空图
        if (hasData) {
            if (CollectionUtils.isEmpty(adapter.getItems())) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(getString(R.string.empty_tip_msg));
            } else {
                emptyView.setVisibility(View.GONE);
                emptyView.setText("");
            }
        } else {
            if (CollectionUtils.isEmpty(adapter.getItems())) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(getString(R.string.data_fail_try));
            } else {
                emptyView.setVisibility(View.GONE);
                emptyView.setText("");
            }
            UiUtil.showToast(this, getString(R.string.data_fail));
        }
    }

    /**
     * Builds a fresh view for the last adapter item without a convert view and measures it with
     * unspecified specs (0, 0). Returns its natural height, or 0 when no view comes back. Needs at
     * least one item; adjustFooterHeight checks for that.
     */
    private int getLastItemHeight() {
        View lastItemView = adapter.getView(adapter.getCount() - 1, null, listView.getRefreshableView());
        if (lastItemView == null) {
            TLog.error(logTag, "lastItemView is null");
            return 0;
        }
        lastItemView.measure(0, 0);
        return lastItemView.getMeasuredHeight();
    }

    private boolean footerSized = false;

    /**
     * Sizes the footer so the last item can scroll up to just below the title bar. Example: screen
     * 1920, title bar 200 and last item 600 give a 1120 px spacer, and the size is then fixed. If
     * the item fills the remaining space, the spacer becomes 200 dp and footerSized stays false,
     * so later calls retry. Does nothing with no videos or a failed measurement.
     */
    private void adjustFooterHeight() {
        if (footerSized || CollectionUtils.isEmpty(videos)) {
            return;
        }

        int lastItemHeight = getLastItemHeight();
        if (lastItemHeight == 0) {
            return;
        }

        int screenHeight = DeviceUtils.getScreenHeight(this);
        int titleBarHeight = TitleView.getTitleBarHeightWithStatus(this);
        int padding = screenHeight - titleBarHeight - lastItemHeight;

        ViewGroup.LayoutParams layoutParams = footerSpacer.getLayoutParams();
        if (padding <= 0) {
            // 这个时候要改变当前最后一个listitem的位置
            layoutParams.height = DeviceUtils.dp2px(this, 200);
            footerSpacer.setLayoutParams(layoutParams);
        } else {
            layoutParams.height = padding;
            footerSpacer.setLayoutParams(layoutParams);
            footerSized = true;
        }
    }

    /**
     * Returns the tag of the first visible child straddling the play line, or null. Untagged
     * children are not skipped, so a header or footer on the line yields null.
     */
    private ShortVideoItemViewHolder getPlayingHolder() {
        ShortVideoItemViewHolder holder = null;
        ListView refreshableView = listView.getRefreshableView();
        int integer = refreshableView.getChildCount();

        for (int i = 0; i < integer; i++) {
            View childAt = refreshableView.getChildAt(i);
            boolean isAble = isAblePlayPosition(childAt, getPlayLine());
            if (isAble) {
                holder = (ShortVideoItemViewHolder) getHolder(childAt);
                break;
            }
        }
        return holder;
    }

    public static boolean isAblePlayPosition(View view, int playLine) {
        boolean isAble = true;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int viewTop = location[1];
        int viewBottom = location[1] + view.getMeasuredHeight();
        if (viewTop >= playLine || viewBottom <= playLine) {
            isAble = false;
        }
        if (isAble) {
            TLog.debug("isAblePlayPosition", " viewTop:" + viewTop + " viewBottom:" + viewBottom + " playLine:" + playLine);
        }
        return isAble;
    }

    //<editor-fold desc="播放逻辑控制">

    private void playVideo(boolean isCheckWifi) {
        // Stops once the activity is finishing or destroyed, because delayed posts such as
        // scheduleAutoPlay can still arrive afterwards.
        if (isFinishingOrDestroyed()) {
            return;
        }

        // When isCheckWifi is true and no network is available, only a toast is shown. With false,
        // play proceeds regardless, and the flag is later passed to handleNetworkChoice.
        if (isCheckWifi && !NetWorkHelper.isNetworkAvailable(this)) {
            UiUtil.showNetworkInvalidToast(this);
        } else {
            TLog.info(logTag, "playVideo isCheckWifi:" + isCheckWifi);

            // The container is positioned and the request marked before the holder lookup, so
            // scroll tracking starts even if no item is on the line.
            updateFloatingVideoPosition();
            markPlayRequested();

            ShortVideoItemViewHolder playingHolder = getPlayingHolder();

            if (playingHolder == null) {
                TLog.error(logTag, "playVideo playingNewsVideoViewHolder is null");
                return;
            }

            int rightPosition = playingHolder.position;

            TLog.debug(logTag, "playVideo playingPosition:" + playingPosition + " rightPosition:" + rightPosition + " getName:" + playingHolder.video.getName());
            // A new video opens when nothing was opened yet or the line item differs from the last
            // opened position; otherwise a paused player is only resumed. Example: playingPosition
            // 2 with item 3 on the line stops the player and opens item 3's vid.
            if (rightPosition == -1 || playingPosition == -1 || playingPosition != rightPosition) {
                TLog.info(logTag, "jdoe stopMediaPlayer getVid:" + uiController.getVid() + " isPlaying:" + uiController.getMediaPlayer().isPlaying());
                uiController.stopToIdle();

                // A fresh listener is installed on each open. Its callbacks tie player events back
                // to the list's ShortVideo objects and the title bar.
                uiController.setMediaPlayerListener(new LolMediaPlayerListener() {

                    @Override
                    public void onVideoSwitched(String vid, boolean isPlaying, long seekPos) {
                        // The scroll layout intercepts touches during a switch; onSwitchComplete
                        // releases this.
                        scrollLayout.setIntercept(true);

                        resetPlaybackUi();

                        // Saves the reported position on the first video with this vid so a later
                        // open seeks there. With an empty list the callback stops here.
                        if (!CollectionUtils.isEmpty(videos)) {
                            for (ShortVideo video : videos) {
                                if (vid.equals(video.getVid())){
                                    video.setVideoPlayPosition(seekPos);
                                    break;
                                }
                            }
                        } else {
                            return;
                        }

                        // For the controller's current vid, the reported playing flag becomes the
                        // state onResume restores. videoReady is cleared 100 ms later, but only if
                        // the controller still holds the same vid.
                        if (vid.equals(uiController.getVid())) {
                            stateBeforePause = isPlaying ? ShortVideo.STATE_PLAYING : ShortVideo.STATE_PAUSE;
                            uiController.setSeekPosition(seekPos);
                            MainLooper.getInstance().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (vid.equals(uiController.getVid())) {
                                        videoReady = false;
                                    }
                                }
                            }, 100);
                        }
                    }

                    @Override
                    public void onSwitchComplete(String vid, boolean isPlaying, long seekPos) {
                        // Ends a switch: releases touch interception, pins the container to the
                        // top, shows the current item's title and sets videoReady.
                        scrollLayout.setIntercept(false);
                        floatContainer.setY(0);
                        restoreTitle();
                        videoReady = true;
                    }

                    @Override
                    public void onUrlChanged(String vid) {
                        // Marks the line item paused, but only when it shows this vid.
                        refreshPlayState(vid, ShortVideo.STATE_PAUSE);
                    }

                    @Override
                    public void onVideoError(String vid) {
                        // Clears the video's saved position and tips, then sets the line item back
                        // to STATE_RESET.
                        resetVideoState(vid, true);
                    }

                    @Override
                    public void onVideoStart(String vid) {

                    }

                    @Override
                    public void onPreviewEnd() {

                        if (UiUtil.isLandscape(activity)){
                            setTitleBarShadowVisible(true);
                        }
                    }

                    @Override
                    public void onPreviewStart() {
                        if (UiUtil.isLandscape(activity)){
                            setTitleBarVisible(true);
                        }
                    }

                    @Override
                    public void onBufferingChanged(final String vid, boolean buffering) {

                        // In landscape the controller leaves full screen first and the completion
                        // handling runs 500 ms later; in portrait it runs at once.
                        if (UiUtil.isLandscape(activity)) {
                            uiController.exitFullScreen();
                            MainLooper.getInstance().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onVideoCompleted(vid);
                                }
                            }, 500);
                        }else {
                            onVideoCompleted(vid);
                        }
                    }

                    @Override
                    public void onProgress(String vid, long current, long duration) {
                        onPlayProgress(vid, current, duration);
                    }

                    @Override
                    public void onFrameCaptured(TVK_IMediaPlayer tvk_IMediaPlayer, int i, int i2, int i3, Bitmap bitmap) {

                    }
                });

                // The play event is reported only when this vid differs from the controller's, so
                // reopening the same vid is not counted again.
                if (!playingHolder.video.getVid().equals(uiController.getVid())) {
                    reportPlayEvent();
                }

                uiController.openVideo(this, EnvVariable.getUin(), playingHolder.video.getVid(), PlayerManager.VideoType.VIDEO_TYPE_VOD);
                // Resumes from the position saved on the ShortVideo by a pause, switch or
                // scroll-away; the position is 0 after a reset.
                uiController.setSeekPosition(playingHolder.video.getVideoPlayPosition());
                TLog.info(logTag, "jdoe reset playVideo getVid:" + uiController.getVid());

                setPlayerAutoPlay(isCheckWifi);

                // Recorded after the open. Then earlier countdown tips are cleared and this holder
                // becomes the only PLAYING item.
                playingPosition = rightPosition;

                clearNextVideoTips();
                updateHolderState(playingHolder, ShortVideo.STATE_PLAYING);
            } else {
                // For the same item, a paused player is resumed through handleNetworkChoice and
                // the holder marked playing. A player that is already playing is left alone.
                if (uiController.getMediaPlayer() == null) {
                    TLog.error(logTag, "playVideo playingPosition == rightPosition rightPosition:" + rightPosition + ", mediaplayer is null");
                } else {
                    if (uiController.getMediaPlayer().isPauseing()) {
                        TLog.info(logTag, "jdoe pause playVideo getVid:" + uiController.getVid() + " isPlaying:" + uiController.getMediaPlayer().isPlaying() + " isPauseing:" + uiController.getMediaPlayer().isPauseing());
                        setPlayerAutoPlay(isCheckWifi);
                        updateHolderState(playingHolder, ShortVideo.STATE_PLAYING);
                    }
                }
            }

            // Every path that found a holder updates currentHolder, which the pause and resume
            // logic read.
            currentHolder = playingHolder;
        }
    }

    /**
     * Restores the default title and hides the title-bar shadow while a switch is in progress.
     */
    private void resetPlaybackUi() {
        setTitle("短视频");
        setTitleBarShadowVisible(false);
    }

    /**
     * Shows the current item's title, or an empty title when it has none. Does nothing without a
     * current holder.
     */
    private void restoreTitle() {
        if (currentHolder != null) {
            String title = currentHolder.video.getTitle();
            setTitle(!StringUtil.isNotEmpty(title) ? "" : title);
        }
    }

    /**
     * Clears the finished video's saved position and tips without changing holder state, then
     * advances to playingPosition + 1.
     */
    private void onVideoCompleted(String vid) {
        resetVideoState(vid, false);
        playNextVideo();
    }

    private void setPlayerAutoPlay(boolean isCheckWifi) {
        uiController.handleNetworkChoice(isCheckWifi);
    }

    /**
     * Records a play event tagged as coming from the list.
     */
    private void reportPlayEvent() {
        Properties properties = new Properties();
        properties.setProperty("type", "list");
        MtaHelper.traceEvent("shortvideo_play", properties);
    }

    /**
     * Makes targetState the only non-reset state in the list: sets it on the holder's video,
     * resets every item with a different id, then redraws. Returns early on a null holder or when
     * the state is already set, so repeated calls do not redraw. Items sharing the holder's id
     * keep their state.
     */
    private void updateHolderState(ShortVideoItemViewHolder newPlayingNewsVideoViewHolder, int targetState) {
        if (newPlayingNewsVideoViewHolder == null) {
            TLog.error(logTag, "refreshItemView newPlayingNewsVideoViewHolder is null");
            return;
        }

        ShortVideo playVideo = newPlayingNewsVideoViewHolder.video;
        if (playVideo.getState() == targetState) {
            TLog.info(logTag, "refreshPlayState no need to update");
            return;
        }

        playVideo.setState(targetState);
        // 同一时刻只有一个视频处理播放状态，其它重置
        for (ShortVideo video : adapter.getItems()) {
            if (!video.getId().equals(playVideo.getId())) {
                video.setState(ShortVideo.STATE_RESET);
            }
        }

        refreshList();
    }

    /**
     * Creates the controller and attaches its player view to floatContainer, which must already be
     * looked up. Tags the source as the short video list.
     */
    public LoLUIController createUiController() {
        LoLUIController uiController = LoLUIController.createFullScreenController(this);
        TLog.info(logTag, "jdoe createUiController uiController:" + uiController);
        uiController.reattachTo(floatContainer);
        uiController.setFromSource("shortvideo_list");
        return uiController;
    }

    /**
     * Shows the countdown tip when 5000 or fewer units remain and hides it once more than 5004
     * remain. Between the two values, and when duration is 0, nothing changes. Example: duration
     * 60000 and current 56000 leave 4000, so the tip shows; current 50000 leaves 10000, so it
     * hides.
     */
    private void onPlayProgress(String vid, long current, long duration) {
        boolean showEndTip = duration != 0 && duration - current <= 5000;
        if (showEndTip) {
            showNextVideoTip(vid, current, duration);
        } else if (duration - current > 5000 + 4) {
            hideNextVideoTip();
        }
    }

    /**
     * Flags the tip only on the item playing this vid, never on the last item, and clears it on
     * all others. Progress climbs from 0 to 100 as the remaining time falls from 5000 to 0: with
     * 2000 remaining, 100 - (int)(0.4 * 100) = 60. The whole list redraws on each call.
     */
    private void showNextVideoTip(String playingVid, long current, long duration) {
        TLog.debug(logTag, "showNextVideoTip duration:" + duration + " position:" + current);
        List<ShortVideo> videos = adapter.getItems();

        for (int i = 0, size = videos.size(); i < size; ++i) {
            ShortVideo video = videos.get(i);
            boolean isShow = i != size - 1 && playingVid.equals(video.getVid());
            video.setShowNextVideoTip(isShow);
            if (isShow) {
                int progress = 100 - (int) (((double)(duration - current) / 5000) * 100);
                Log.i(logTag, "showNextVideoTip isShow:" + isShow + " progress:" + progress + " duration:" + duration + " position:" + current);
                video.setNextLoadProgress(progress);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Clears every shown tip and its progress, redrawing only when some tip was actually showing.
     */
    private void hideNextVideoTip() {
        List<ShortVideo> videos = adapter.getItems();
        boolean needRefresh = false;

        for (int i = 0, size = videos.size(); i < size; ++i) {
            ShortVideo video = videos.get(i);
            if (video.isShowNextVideoTip()) {
                needRefresh = true;
                video.setShowNextVideoTip(false);
                video.setNextLoadProgress(0);
            }
        }

        if (needRefresh) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears tips without redrawing. The updateHolderState call that follows in playVideo redraws
     * only if the state changes.
     */
    private void clearNextVideoTips() {
        List<ShortVideo> videos = adapter.getItems();
        for (ShortVideo video : videos) {
            video.setShowNextVideoTip(false);
            video.setNextLoadProgress(0);
        }
    }

    /**
     * Resets the first item with this vid: state, position, progress and tip. When needRelaod is
     * true, the line item is also set to STATE_RESET and redrawn; otherwise only the data changes.
     */
    private void resetVideoState(String vid, boolean needRelaod) {
        for (ShortVideo video : adapter.getItems()) {
            if (video.getVid().equals(vid)) {
                resetVideoItem(video);
                break;
            }
        }

        if (needRelaod) {
            ShortVideoItemViewHolder currentHolder = getPlayingHolder();
            updateHolderState(currentHolder, ShortVideo.STATE_RESET);
        }
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
    }

    private void resetVideoItem(ShortVideo video) {
        video.setState(ShortVideo.STATE_RESET);
        video.setVideoPlayPosition(0);
        video.setNextLoadProgress(0);
        video.setShowNextVideoTip(false);
    }

    /**
     * Applies the state only when the item on the play line shows this vid, so events for other
     * videos are ignored.
     */
    private void refreshPlayState(String vid, int targetState) {
        ShortVideoItemViewHolder playingHolder = getPlayingHolder();
        if (playingHolder == null) {
            TLog.error(logTag, "refreshPlayState newsVideoViewHolder is null");
            return;
        }

        ShortVideo playingVideo = playingHolder.video;
        if (!vid.equals(playingVideo.getVid())) {
            return;
        }

        updateHolderState(getPlayingHolder(), targetState);
    }

    /**
     * Advances from the last opened position. If no visible child has that position, the scroll
     * helper returns 0 and playVideo acts on whatever item sits on the line.
     */
    private void playNextVideo() {
        int nextPosition = playingPosition + 1;
        TLog.debug(logTag, "playNext nextPosition:" + nextPosition);
        playByPosition(nextPosition, true);
    }

    /**
     * On a mobile connection, a target already on the play line plays at once. Otherwise a play is
     * requested and the target's top scrolls to just below the title bar; a distance of 0 plays
     * immediately, while any other distance leaves onScrollStateChanged to play when the scroll
     * goes idle. Off mobile, the scroll path is always taken.
     */
    private void playByPosition(int position, boolean isCheckWifi) {
        TLog.debug(logTag, "playByPosition playingPosition:" + position);

        boolean isPlayPositionEquelsPlayingPosition = false;
        if (NetWorkHelper.isMobileConnected(this)) {
            ShortVideoItemViewHolder playingHolder = getPlayingHolder();
            if (playingHolder != null && playingHolder.position == position) {
                isPlayPositionEquelsPlayingPosition = true;
            }
        }

        if (isPlayPositionEquelsPlayingPosition) {
            playVideo(true);
        } else {
            markPlayRequested();
            int titleBarHeight = TitleView.getTitleBarHeightWithStatus(this);
            int offsetToNextTop = smoothScrollToFirstItemByPosition(position, listView.getRefreshableView(), titleBarHeight);
            if (offsetToNextTop == 0) {
                playVideo(isCheckWifi);
            }
        }
    }

    private void markPlayRequested() {
        playRequested = true;
    }

    /**
     * Scrolls by the child's top minus offset over 600 ms and returns that distance. It returns 0
     * when the child is off screen or already aligned. Example: child top 900 and offset 200
     * scroll by 700.
     */
    public int smoothScrollToFirstItemByPosition(int position, ListView list, int offset) {
        int distance = 0;
        View targetChildView = findChildViewByPosition(position, list);
        if (targetChildView != null) {
            distance = targetChildView.getTop() - offset;
            list.smoothScrollBy(distance, 600);
        } else {
            TLog.error("NewsVideoListActivity", "smoothScrollToFirstItemByPosition targetChildView is null");
        }
        return distance;
    }

    /**
     * Adds the header count to turn an adapter position into a list position, then searches only
     * the attached children. Returns null for items that are off screen or past the end.
     */
    public static View findChildViewByPosition(int position, ListView list) {
        // 列表位置包含头部
        int targetPosition = position + list.getHeaderViewsCount();
        int childCount = list.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = list.getChildAt(i);
            if (list.getPositionForView(childAt) == targetPosition) {
                return childAt;
            }
        }
        return null;
    }

    /**
     * Keeps the last straddling holder found. Pauses when that holder is not at the last opened
     * position, no switch has completed, and the player is playing. Before pausing, the player's
     * position is saved on currentHolder's video and the holder is marked paused, so a later open
     * resumes there.
     */
    private void pauseIfScrolledAway() {
        ShortVideoItemViewHolder newPlayingNewsVideoViewHolder = null;
        ListView refreshableView = listView.getRefreshableView();
        int integer = refreshableView.getChildCount();

        for (int i = 0; i < integer; i++) {
            View childAt = refreshableView.getChildAt(i);
            boolean isAble = isAblePlayPosition(childAt, getPlayLine());
            ShortVideoItemViewHolder parent = (ShortVideoItemViewHolder) getHolder(childAt);
            if (parent != null) {
                if (isAble) {
                    newPlayingNewsVideoViewHolder = parent;
                }
                if (!playRequested) {
                    parent.moreView.setVisibility(View.INVISIBLE);
                }
            }
        }

        if (newPlayingNewsVideoViewHolder == null) {
            TLog.error(logTag, "pauseVideo playingNewsVideoViewHolder is null");
            return;
        }

        int rightPosition = newPlayingNewsVideoViewHolder.position;
        if (playingPosition != rightPosition && !isVideoReady() && uiController.getMediaPlayer() != null && uiController.getMediaPlayer().isPlaying()) {
            long position = uiController.getMediaPlayer().getCurrentPostion();
            currentHolder.video.setVideoPlayPosition(position);
            updateHolderState(currentHolder, ShortVideo.STATE_PAUSE);
            uiController.pause();
        }
    }

    /**
     * Makes the player match a remembered state; -1 is ignored. A playing state resumes a stopped
     * player at currentHolder's saved position and moves playingPosition to the line item.
     * STATE_RESET or STATE_PAUSE saves the position and pauses a playing player. currentHolder
     * then takes the state and is replaced by the line holder. Without a line holder nothing
     * happens.
     */
    private void refreshVideoState(int targetState) {
        int oldState = targetState;
        if (oldState == -1) {
            TLog.info(logTag, "refreshVideoState state == -1");
            return;
        }

        ShortVideoItemViewHolder playingHolder = getPlayingHolder();
        if (playingHolder == null) {
            TLog.error(logTag, "pauseVideo playingNewsVideoViewHolder is null");
            return;
        }
        int livePlayPosition = playingHolder.position;

        if (uiController.getMediaPlayer() != null) {
            if (oldState != ShortVideo.STATE_RESET && oldState != ShortVideo.STATE_PAUSE) {
                if (!uiController.getMediaPlayer().isPlaying()) {
                    playingPosition = livePlayPosition;
                    uiController.setSeekPosition(currentHolder.video.getVideoPlayPosition());
                    setPlayerAutoPlay(true);
                }
            } else if (uiController.getMediaPlayer().isPlaying()) {
                currentHolder.video.setVideoPlayPosition(uiController.getMediaPlayer().getCurrentPostion());
                uiController.pause();
            }

            updateHolderState(currentHolder, oldState);
        }
        currentHolder = playingHolder;
    }

    /**
     * Screen Y of the play line: title bar height plus 199 dp minus 30 dp. Example: if dp2px
     * doubles values, a 150 px title bar gives 150 + 398 - 60 = 488 px.
     */
    private int getPlayLine() {
        return TitleView.getTitleBarHeightWithStatus(this) + DeviceUtils.dp2px(this, 199) - DeviceUtils.dp2px(this, 30);
    }

    //</editor-fold>

    //<editor-fold desc="生命周期">

    @Override
    public void onResume() {
        // In portrait, replays the state saved by onPause. In landscape, a player that is not
        // playing is restarted through handleNetworkChoice.
        super.onResume();
        TLog.info(logTag, "jdoe onResume stateBeforeOnPause:" + stateBeforePause);
        if (!UiUtil.isLandscape(this)) {
            refreshVideoState(stateBeforePause);
        }else {
            if (!uiController.getMediaPlayer().isPlaying()) {
                setPlayerAutoPlay(true);
            }
        }
    }

    @Override
    public void onPause() {
        // In landscape, only pauses a playing player. In portrait, first records the current
        // item's state for onResume, then pauses and saves the position through refreshVideoState,
        // and finally broadcasts all positions.
        super.onPause();
        if(UiUtil.isLandscape(this)) {
            if (uiController.getMediaPlayer().isPlaying()) {
                uiController.pause();
            }
        }else {
            if (currentHolder != null && currentHolder.video != null) {
                stateBeforePause = currentHolder.video.getState();
            }

            TLog.info(logTag, "onPause stateBeforeOnPause:" + stateBeforePause);
            refreshVideoState(ShortVideo.STATE_PAUSE);
            postVideoPositions();
        }
    }

    @Override
    public void onDestroy() {
        // Stops playback and unregisters from EventBus, matching the registration at the end of
        // initContentView.
        super.onDestroy();

        TLog.info(logTag, "onDestroy uiController:" + uiController);

        if (uiController != null) {
            uiController.stopVideo();
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Posts a SynVideoPositionEvent that maps each vid to its saved position; for a repeated vid
     * the later entry wins. Nothing is posted for an empty list.
     */
    private void postVideoPositions() {
        if (!CollectionUtils.isEmpty(videos)) {
            Map<String, Long> map = new HashMap<>();
            for (ShortVideo video : videos) {
                map.put(video.getVid(), video.getVideoPlayPosition());
            }

            SynVideoPositionEvent event = new SynVideoPositionEvent(map);
            EventBus.getDefault().post(event);
        }
    }

    //</editor-fold>

    /**
     * 评论更新时将总评论数更新到列表项
     */
    protected void updateCommentCount(String commentId, int commentAdded) {
        // Adds commentAdded to the first video with this comment id and redraws; a negative value
        // lowers the count. Empty ids, a null list or no match change nothing.
        if (!TextUtils.isEmpty(commentId) && videos != null) {
            for (ShortVideo video : videos) {
                if (video != null && TextUtils.equals(video.getCommentId(), commentId)) {
                    video.setCommentNum(video.getCommentNum() + commentAdded);
                    refreshList();
                    return;
                }
            }
        }
    }

    /**
     * Fades a hidden overlay in over 300 ms and sets it VISIBLE only when the animation ends. A
     * view that is already visible is left alone.
     */
    public void showTransparentBlack(final View view) {
        if (view.getVisibility() == View.VISIBLE) {
            TLog.debug(logTag, "NewsVideoListActivity Transparent already show");
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(300);// 设置动画显示时间
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }
            });
            view.startAnimation(alphaAnimation);
        }
    }

    /**
     * Fades an overlay out over 300 ms and sets it INVISIBLE at the end, so it keeps its layout
     * space. A view that is already INVISIBLE is skipped.
     */
    public void hideTransparentBlack(final View view) {
        if (view.getVisibility() == View.INVISIBLE) {
            TLog.debug(logTag, "NewsVideoListActivity Transparent already hide");
        } else {
            TLog.debug("NewsVideoListActivity", "Transparent hideTransparentBlack");
            AlphaAnimation animation = new AlphaAnimation(1, 0);// 第一个参数表示动画一开始的透明度，第二个表示动画结束之后的透明度，这里我设置全透明
            animation.setDuration(300);// 设置动画显示时间
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.INVISIBLE);
                }
            });
            view.startAnimation(animation);
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * In landscape, back leaves full screen instead of closing. In portrait it finishes the
     * activity. Any other orientation value does nothing.
     */
    private void handleBack() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            uiController.setFullScreen(false);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            finish();
        }
    }

    /**
     * Read by the scroll listener and pauseIfScrolledAway to suspend overlay updates and pausing
     * after a switch completes.
     */
    public boolean isVideoReady() {
        return videoReady;
    }
}
