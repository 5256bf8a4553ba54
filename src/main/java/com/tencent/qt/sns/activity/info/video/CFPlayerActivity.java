/*
 * Video playback screen built on MediaPlayerActivity. launch packs the video URL, title, file
 * uuid, share URL and the URL video type into the intent. readIntent also reads the uuid, which
 * onResume and onPause use to start and end a timed MTA event for the screen. bindVideo copies a
 * NewsVideo into the inherited playback fields. Like toggles adjust the count held in the video's
 * remark and send a digg update.
 */
package com.tencent.qt.sns.activity.info.video;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.common.mta.MtaHelper;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.sns.activity.info.NewsVideo;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.sns.player.PlayerManager;

import java.util.Properties;

/**
 * 视频播放页面
 */
public class CFPlayerActivity extends MediaPlayerActivity {

    private NewsVideo newsVideo;
    private String fileUuid;

    public static void launch(Context context, String videoUrl, String videoTitle, String fileUUID, String shareUrl) {

        Intent intent = new Intent(context, CFPlayerActivity.class);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("videoTitle", videoTitle);
        intent.putExtra("fileUuid", fileUUID);
        // The video type is passed as its enum ordinal, not the enum itself.
        intent.putExtra("videoType", PlayerManager.VideoType.VIDEO_TYPE_URL.ordinal());
        intent.putExtra("shareUrl", shareUrl);
        context.startActivity(intent);
    }

    @Override
    protected void readIntent() {
        super.readIntent();
        fileUuid = getIntent().getStringExtra("fileUuid");
    }

    @Override
    protected void initContentView() {
        super.initContentView();
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Timing is traced only when a uuid was supplied; start and end use the same event name
        // and vid so they pair up.
        if (!TextUtils.isEmpty(fileUuid)) {
            Properties prop = new Properties();
            prop.setProperty("vid", fileUuid);
            MtaHelper.traceEventStart("火线_视频播放页面时长", prop);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(fileUuid)) {
            Properties prop = new Properties();
            prop.setProperty("vid", fileUuid);
            MtaHelper.traceEventEnd("火线_视频播放页面时长", prop);
        }
    }


    public void bindVideo(NewsVideo video) {
        newsVideo = video;
        videoTitle = video.getCover();
        videoImageUrl = video.getSummary();
        // Sort value 1 takes the share URL from the title field; any other value uses the
        // thumbnail field.
        if (newsVideo.getSort() == 1) {
            shareUrl = newsVideo.getTitle();
        } else {
            shareUrl = newsVideo.getThumbnail();
        }
        vid = video.getVideoId();
        playId = vid;
    }

    @Override
    protected void onLikeChanged(boolean isLike) {
        super.onLikeChanged(isLike);
        refreshLike(!isLike);
        VideoProfile videoProfile = new VideoProfile();
        // Status 2 is sent for a like and 1 for an unlike.
        int status = isLike ? 2 : 1;
        // Catches the NumberFormatException from Long.valueOf when the play count is not numeric,
        // and anything updateDigg throws; the callback ignores the result.
        try {
            videoProfile.updateDigg(NumberUtils.longToString(Long.valueOf(newsVideo.getPlayCount())), status, new CommonCallback<Boolean>() {
                @Override
                public void onResult(boolean success, Boolean response) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void refreshLike(boolean isLike) {
        super.refreshLike(isLike);

        // The remark holds the like count as text and must parse as a long; it moves by one and is
        // written back through NumberUtils.longToString.
        long likeCount = Long.parseLong(newsVideo.getRemark());
        final int ADD_COUNT = 1;
        if (isLike) {
            likeCount += ADD_COUNT;
        } else {
            likeCount -= ADD_COUNT;
        }
        newsVideo.setRemark(NumberUtils.longToString(Long.valueOf(likeCount)));
    }
}
