/*
 * Plays the videos of one album and shows its details on top of the player activity. start passes
 * a special id and an optional video, and readIntent copies them into fields. initDetailView
 * builds the detail view once and wires both "all videos" buttons to VideoAlbumAllActivity. It
 * then requests the album detail and, when a video was passed, loads that video. Without a passed
 * video, the first video of the loaded detail is played. onNewIntent rereads the intent, stops
 * playback and runs the same flow on the existing view.
 */
package com.tencent.qt.sns.activity.info.video;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.base.net.NetworkHelper;
import com.tencent.qt.sns.activity.info.NewsVideo;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.sns.player.PlayerManager;

import java.util.Properties;

public class VideoAlbumDetailActivity extends CFPlayerActivity {
    /**
     * The source only chooses the analytics label in start; it is not put into the intent.
     */
    public static enum  Source {NEWS, VIDEO_ABLUM, COMMENT_NOTIFY};

    private VideoAlbumDetailView detailView;
    private String specialId;
    /**
     * Video taken from the intent; when it is null, the album's first video is played once the
     * detail loads.
     */
    private NewsVideo newsVideo2 = null;
    /**
     * Set by the first successful detail load; until then the all-videos buttons do nothing.
     */
    private VideoAlbumDetail detail;

    public static void start(Context context, String specialId, NewsVideo newsVideo, Source source) {
        Intent intent = new Intent(context, VideoAlbumDetailActivity.class);
        intent.putExtra("speacialId", specialId);
        intent.putExtra("newsVideo", newsVideo);
        context.startActivity(intent);

        // 添加统计
        Properties properties = new Properties();
        // A null source adds no videoSource property, but the event is still recorded.
        if( source == Source.NEWS) {
            properties.put("videoSource", "资讯列表");
        } else if( source == Source.VIDEO_ABLUM) {
            properties.put("videoSource", "栏目列表");
        } else if( source == Source.COMMENT_NOTIFY){
            properties.put("videoSource", "评论通知");
        }
        MtaHelper.traceEvent("视频_栏目详情页访问", properties);
    }


    @Override
    public void initContentView() {

        super.initContentView();

        // Sets the inherited from label to the detail-page name.
        from = "栏目详情页";

        initDetailView();
    }

    private void initDetailView() {
        //UI层初始化
        if (detailView == null) {
            detailView = new VideoAlbumDetailView(this);
            contentContainer2.addView(detailView);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoAlbumDetailActivity activity = VideoAlbumDetailActivity.this;
                    if(detail != null){
                        // Uses the detail's own specialId and keywordId, which the all-videos
                        // screen passes to its fragments.
                        VideoAlbumAllActivity.start(activity, detail.specialId, detail.keywordId);
                    }
                }
            };

            detailView.goToAllVideoButton.setOnClickListener(listener);
            detailView.goToAllVideo2Button.setOnClickListener(listener);
        }
        detailView.setSpeciadId(this.specialId);

        //加载基本信息
        loadAlbumDetail();

        //加载点击视频
        if (this.newsVideo2 != null){
            loadVideo(newsVideo2);
        }
    }


    @Override
    protected void readIntent() {
        Intent intent = getIntent();
        this.specialId = intent.getStringExtra("speacialId");
        this.newsVideo2 = (NewsVideo)intent.getParcelableExtra("newsVideo");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {

        super.onResume();
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent runs first because readIntent reads getIntent(). Playback is stopped before
        // the rebuild so that the old video does not keep playing.
        setIntent(intent);
        readIntent();
        stopPlayback();
        initDetailView();
    }

    // 播放视频
    private void loadVideo(NewsVideo newsVideo) {
        // Shows the passed video at once, then fetches the full record with getPlayCount() as the
        // lookup argument. The result is ignored if the activity is finishing, the view is gone or
        // the data is null.
        if (newsVideo == null) return;

        VideoProfile profile = new VideoProfile();
        detailView.setData(newsVideo);
        profile.fetchVideo(newsVideo.getPlayCount(), new CommonCallback<NewsVideo>() {
            @Override
            public void onResult(boolean success, NewsVideo data) {
                if (isFinishingOrDestroyed() || (detailView == null) || data == null) return;

                bindVideo(data);

                // Without a video id the source is treated as a URL taken from getTitle(), and
                // playId falls back to that URL; with an id, the id serves as both vid and playId.
                videoType = data.getVideoId() == null ? PlayerManager.VideoType.VIDEO_TYPE_URL : PlayerManager.VideoType.VIDEO_TYPE_VOD;
                videoUrl = data.getTitle();
                vid = data.getVideoId();
                playId = vid == null ? videoUrl : vid;
                // The player is set up from the fields assigned just above, so they must be set
                // before initPlayer and playVideo run.
                initPlayer();
                playVideo();

                detailView.setData(data);

                // MTA: 调用播放器次数埋点
                Properties properties  = new Properties();
                properties.put("from", "栏目详情");
                properties.put("type", "栏目详情");
                // title and vid are added to the event only when they are non-empty.
                if (!TextUtils.isEmpty(data.getCover())) {
                    properties.setProperty("title", data.getCover());
                }
                if (!TextUtils.isEmpty(data.getVideoId())) {
                    properties.setProperty("vid", data.getVideoId());
                }
                MtaHelper.traceEvent("视频模块_调用播放器次数", properties);
            }
        });
    }

    // 加载栏目详情
    private void loadAlbumDetail() {
        final VideoProfile profile = new VideoProfile();
        profile.fetchAlbumDetail(this.specialId, new CommonCallback<VideoAlbumDetail>() {
            @Override
            public void onResult(boolean success, VideoAlbumDetail data) {
                if (isFinishingOrDestroyed() || detailView == null) return;

                if (success && data != null) {
                    detail = data;
                    detailView.setDetail(detail);
                    // Plays the first album video only when the intent carried no video and the
                    // detail's video list is not empty.
                    if (newsVideo2 == null && !CollectionUtils.isEmpty(detail.videos)){
                        loadVideo(detail.videos.get(0));
                    }
                }

                // The failure text appears only while no detail load has succeeded.
                if( detail == null){
                    detailView.setEmptyText("加载失败！");
                }
                // The network-error notice is shown whenever the network is unreachable at
                // callback time, even after a successful load.
                if (NetworkHelper.sharedHelper().getNetworkStatus() == NetworkHelper.NetworkStatus.NetworkNotReachable) {
                    UIUtil.showNetworkError(getApplication());
                }
            }
        });
    }

}
