/*
 * Shows the videos of one competition, whose id arrives as the "id" intent extra, in a list that
 * is filled by a VideoListLoader. initData sets up the list and calls startLoading, which creates
 * the loader, registers loadCallback and arms a 5000 ms timeout as handler message 1. loadCallback
 * posts its UI work with runOnUiThread: it fills the adapter or shows an empty hint, and it clears
 * the timeout after a failure or a network success. If the timeout fires first, ReviewHandler
 * calls stopLoading, which cancels the loader. Tapping a cover opens MediaPlayerActivity and sends
 * MTA events.
 */
package com.tencent.qt.sns.activity.info.competitions.topic;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.NewsVideo;
import com.tencent.qt.sns.activity.info.video.MediaPlayerActivity;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.share.PlayerShareTool;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.sns.player.PlayerManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Properties;

/**
 * 比赛回顾-视频
 */
public class CompetitionReviewVideoActivity extends TitleBarActivity {

    /**
     * Filled by InjectUtil.injectViews in initLayout; initData dereferences it, so injection must
     * have run before initData.
     */
    @InjectView(viewId = R.id.xListView)
    private QTListView listView;

    @Override
    protected void initContentView() {
        super.initContentView();
        shareTool = new PlayerShareTool(activity);
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        InjectUtil.injectViews(this, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_layout;
    }

    /**
     * The id is read back in initData; a missing or empty id leaves the screen with no list setup
     * and no loading.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, CompetitionReviewVideoActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    private String competitionId;

    QTListViewHeader refreshHeader;

    private VideoListLoader videoLoader;
    private VideoListAdapter adapter;
    private PlayerShareTool shareTool;

    private final Handler handler = new ReviewHandler(this);

    @Override
    protected void initData() {
        super.initData();

        Intent intent = getIntent();
        competitionId = intent.getStringExtra("id");

        // Returning here leaves refreshHeader, adapter and videoLoader null.
        if (TextUtils.isEmpty(competitionId)) {
            return;
        }

        refreshHeader = listView.getRefreshHeader();
        refreshHeader.setHint("释放刷新", "向下拉刷新", "加载中...");
        refreshHeader.reset();
        refreshHeader.setTime(System.currentTimeMillis());

        // Both pull gestures are switched off, though listViewListener is still registered for its
        // refresh callback.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(listViewListener);
        // Starts with no data; loadCallback replaces the whole list with setData.
        adapter = new VideoListAdapter(null);
        listView.setAdapter(adapter);

        // 0xFF1E201F is an opaque ARGB colour.
        listView.setBackgroundColor(0xFF1E201F);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
        // A transparent divider 12 dp high leaves a gap between rows.
        listView.setDividerHeight(DeviceManager.dpToPx(this, 12.0F));
        listView.setHeaderDividersEnabled(false);

        int padding = DeviceManager.dpToPx(this, 10.0F);
        // 10 dp of padding on the left, right and bottom, none on top.
        listView.setPadding(padding, 0, padding, padding);

        startLoading();
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setTitle("比赛视频");
    }

    /**
     * Reuses the loader made by startLoading; without one nothing is loaded, and any exception is
     * logged rather than thrown.
     */
    protected void reloadVideos() {
        if (listView == null) {
            return;
        }
        if (videoLoader != null) {
            listView.setPullLoadEnable(false);
        }
        try {
            // load(false) returning true means a load is under way, as in startLoading, so only
            // then is a timeout armed.
            if (videoLoader != null && videoLoader.load(false)) {
                // Removing message 1 first keeps at most one timeout pending. If no result clears
                // it within 5000 ms, stopLoading cancels the load.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 5000);
            }
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
    }

    /**
     * Reached from the timeout message and from a failed result; any exception, for example from a
     * null videoLoader, is printed and ignored.
     */
    public void stopLoading() {
        try {
            listView.stopRefresh();
            listView.stopLoadMore();
            videoLoader.cancel();
            hideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startLoading() {
        // One loader per screen, bound to this competition id and path; reloadVideos reuses it.
        videoLoader = new VideoListLoader(competitionId, "/php_cgi/competitions/php/varcache_videos.php?id=%s");
        videoLoader.setCallback(loadCallback);

        // True shows the loading view and arms the 5000 ms timeout; false goes straight to the
        // empty view.
        boolean loadingNow = videoLoader.load(false);

        try {
            if (loadingNow) {
                showLoading();
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 5000);
            } else {
                showEmptyView();
            }
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
    }

    private QTListView.IXListViewListener listViewListener = new QTListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            reloadVideos();
        }

        @Override
        public void onLoadMore() {

        }
    };

    /**
     * Row layout comes from the ContentView annotation, and the two fields are injected by view
     * id.
     */
    @ContentView(layoutId = R.layout.competition_video_item)
    public static class VideoItemViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.tv_title)
        TextView title;

        @InjectView(viewId = R.id.news_icon_iv)
        ImageView icon;

    }

    class VideoListAdapter extends ListAdapter<VideoItemViewHolder, NewsVideo> {

        VideoListAdapter(List<NewsVideo> list) {
            setData(list);
        }

        @Override
        public void bindView(VideoItemViewHolder viewHolder, NewsVideo item, int pos) {
            final NewsVideo video = item;
            viewHolder.title.setText(video.getCover());
            // With no cover URL the image view is left as it is.
            if (!TextUtils.isEmpty(item.getCoverUrl())) {
                ImageLoader.getInstance().displayImage(item.getCoverUrl(), viewHolder.icon);
            }
            // The item travels in the view's tag, so one shared clickListener serves every row.
            viewHolder.icon.setTag(item);
            viewHolder.icon.setOnClickListener(clickListener);
        }

        /**
         * Properties rejects null values, so a null id or cover throws NullPointerException here;
         * it is printed and no event is sent.
         */
        private void reportVideoView(NewsVideo video) {
            Properties properties = new Properties();
            try {
                properties.setProperty("vid", video.getVideoId());
                properties.setProperty("title", video.getCover());
                MtaHelper.traceEvent("专题_单场比赛视频查看次数", properties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() != null && view.getTag() instanceof NewsVideo) {
                    NewsVideo video = (NewsVideo) view.getTag();
                    // Playback starts before the view event is reported.
                    playVideo(video);
                    reportVideoView(video);
                }
            }
        };

        /**
         * Type 9999 opens the VOD player with an empty last argument; otherwise sort 1 opens it
         * with getTitle(). Any other case, say type 1 with sort 2, starts no player, but the play
         * event below is still sent.
         */
        private void playVideo(NewsVideo mVideo) {
            if (mVideo.getType() == 9999) {
                MediaPlayerActivity.startVideoWithInfo(activity, mVideo.getVideoId(), PlayerManager.VideoType.VIDEO_TYPE_VOD,
                        mVideo.getCover(), mVideo.getCoverUrl(), "");
            } else if (mVideo.getSort() == 1) {
                MediaPlayerActivity.startVideoWithInfo(activity, mVideo.getVideoId(),
                        PlayerManager.VideoType.VIDEO_TYPE_VOD, mVideo.getCover(), mVideo.getCoverUrl(), mVideo.getTitle());
            }
            Properties properties = new Properties();
            properties.put("from", "赛事专题");
            properties.put("type", "视频");
            // Empty or null values are skipped, so setProperty never receives null here.
            if (!TextUtils.isEmpty(mVideo.getCover())) {
                properties.setProperty("title", mVideo.getCover());
            }
            if (!TextUtils.isEmpty(mVideo.getVideoId())) {
                properties.setProperty("vid", mVideo.getVideoId());
            }
            MtaHelper.traceEvent("视频模块_调用播放器次数", properties);
        }
    }

    VideoListLoader.LoadCallback loadCallback = new VideoListLoader.LoadCallback() {
        @Override
        public void onResult(final Downloader.ResultCode result, final List<NewsVideo> videos) {
            // Any code other than FROM_LOCAL or SUCCESS counts as a failure: the timeout is
            // dropped and the network hint replaces the list.
            if (Downloader.ResultCode.FROM_LOCAL != result && Downloader.ResultCode.SUCCESS != result) {
                handler.removeMessages(1);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        showEmptyHintUnchecked("您的网络不太给力，换个地方试试吧");
                        showEmptyView();
                    }
                });
                return;
            }
            // A FROM_LOCAL result still fills the list but leaves the timeout pending.
            final boolean fromLocal = Downloader.ResultCode.FROM_LOCAL == result;
            final boolean success = Downloader.ResultCode.SUCCESS == result;
            if (!fromLocal && success) {
                handler.removeMessages(1);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView.setVisibility(View.VISIBLE);
                    refreshHeader.setTime(System.currentTimeMillis());
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    hideLoading();

                    // A null or empty list shows the "no related videos" hint instead of clearing
                    // the adapter.
                    if (videos != null && videos.size() > 0) {
                        adapter.setData(videos);
                        adapter.notifyDataSetChanged();
                    } else {
                        showEmptyHintUnchecked("暂无相关视频！");
                        showEmptyView();
                    }

                    if (!fromLocal && success) {
                        // Only a network success updates lastUpdateTime; locally sourced data
                        // leaves it unchanged.
                        lastUpdateTime = System.currentTimeMillis();
                    }
                }
            });
        }
    };
    /**
     * Milliseconds of the last network success, 0 until one arrives.
     */
    long lastUpdateTime = 0;

    /**
     * Holding the activity through a WeakReference means a pending 5000 ms message does not keep a
     * finished activity reachable; once it is collected, the message is ignored.
     */
    private static class ReviewHandler extends Handler {
        private WeakReference<CompetitionReviewVideoActivity> activityRef;

        ReviewHandler(CompetitionReviewVideoActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        public void handleMessage(Message msg) {
            CompetitionReviewVideoActivity activity = this.activityRef.get();
            // Only message 1, the load timeout, is handled.
            if (activity != null && msg.what == 1)
                activity.stopLoading();
        }
    }
}
