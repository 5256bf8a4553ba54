/*
 * Binds NewsVideo entries to VideoNewsItem cards and routes a tap on a card by the list type
 * passed to the constructor. bindItemPrimary attaches one shared click listener, and
 * bindItemSecondary fills the card through VideoNewsItem.setView with that same list type. On a
 * tap, list type 9999999 opens a web page, 9999 goes to playVideo, and any other type starts
 * VideoDetailPlayActivity. Every tap on a tagged card then sends a common list-click analytics
 * event. playerType is set through setPlayerType or filled in by playVideo when empty, and it is
 * read by both the click report and playback.
 */
package com.tencent.qt.sns.activity.info;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.activity.info.video.MediaPlayerActivity;
import com.tencent.qt.sns.activity.info.video.VideoDetailPlayActivity;
import com.tencent.qt.sns.activity.user.hero.VideoItemBaseAdapter;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.taskRecord.TaskDoneManager;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.sns.player.PlayerManager;

import java.util.Properties;

public class VideoItemListViewAdapter extends VideoItemBaseAdapter {

    /**
     * Set only in the constructor; it selects both the card styling in setView and the route a tap
     * takes.
     */
    private int listType;
    /**
     * Last item handed to playVideo; it is read only inside that method.
     */
    private NewsVideo currentVideo;
    /**
     * Reported under the key channel1 in the click event; it stays null until setPlayerType gets a
     * non-empty string or playVideo fills it in.
     */
    private String playerType;

    @Override
    public void bindItemPrimary(Object item, VideoNewsItem itemView) {
        // bindItemPrimary only attaches the shared click listener. The card content is filled in
        // bindItemSecondary.
        setItemClick((NewsVideo) item, itemView);
    }

    @Override
    public void bindItemSecondary(Object item, VideoNewsItem itemView) {
        setItemView((NewsVideo) item, itemView);
    }

    public VideoItemListViewAdapter(Context context,int listType) {
        super(context);
        this.listType = listType;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the NewsVideo; the click path reads the item from the
        // view tag instead.
        return position;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    /**
     * Null or empty input is ignored, so any earlier value is kept.
     */
    public void setPlayerType(String playerTypeStr) {
        if (!TextUtils.isEmpty(playerTypeStr)) {
            playerType = playerTypeStr;
        }
    }

    public void setItemView(NewsVideo videoStrategy,VideoNewsItem item) {
        item.setView(videoStrategy,listType);
    }

    public void setItemClick(NewsVideo item,VideoNewsItem items)  {
        items.setOnClickListener(itemClickListener);
    }

    /**
     * One listener instance is shared by every card. The item comes from the clicked view's tag,
     * which must be a NewsVideo or the cast throws; a null tag makes the tap do nothing.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NewsVideo newsItem = (NewsVideo) v.getTag();
            if (newsItem != null) {
                // Stamps the list type onto the item, so getType() inside playVideo equals
                // listType.
                newsItem.setType(listType);
                // Reported as the url property below; it stays the title unless the detail-page
                // branch replaces it.
                String tagName =  newsItem.getTitle();
                if (listType==9999999) {
                    WebUtils.openWebPage(context, newsItem.getTitle(), "直播详情");
                    Properties props = new Properties();
                    props.setProperty("name", "" + newsItem.getSummary());
                    MtaHelper.traceEvent("情报站_视频_直播视频点击次数", props);

                    Properties props3 = new Properties();
                    props3.put("type", "" + newsItem.getTypeName());
                    MtaHelper.traceEvent("视频模块_视频播放次数", props3);
                }else if (listType==9999) {
                    playVideo(newsItem);
                }else {
                    // tagName becomes a fixed prefix followed by the same getPlayCount() value
                    // that is passed to the detail activity.
                    VideoDetailPlayActivity.start(context,newsItem.getPlayCount());
                    tagName = "视频_"+newsItem.getPlayCount();

                    if (!TextUtils.isEmpty(newsItem.getTypeName())) {
                        Properties props = new Properties();
                        props.put("type", newsItem.getTypeName());
                        MtaHelper.traceEvent("视频模块_视频播放次数", props);
                        TLog.info("test report","type name:"+newsItem.getTypeName());
                    }
                }

                // Properties is a Hashtable and rejects null values, so a null playerType, cover
                // or tagName throws here; the catch then drops only this event, after navigation
                // has already started.
                try {
                    Properties props = new Properties();
                    props.setProperty("uin", "" + AuthorizeSession.getInstance().getUin());
                    props.setProperty("type",  "" + newsItem.getTypeName());
                    props.setProperty("zoneId",String.format("%d", ZoneManager.getInstance().getCurrentZone()));
                    props.setProperty("typeName", "视频");
                    // The key formats to channel1.
                    props.setProperty(String.format("channel%s", 1), playerType);
                    props.setProperty("title", newsItem.getCover());
                    props.setProperty("url", tagName);
                    MtaHelper.traceEvent("情报站列表项点击",props);
                } catch (Exception ed) {
                    ed.printStackTrace();
                }
            }
        }

    };

    /**
     * Sends analytics, then starts MediaPlayerActivity in one of three modes chosen by the item's
     * type and sort. A null item returns before any report is sent.
     */
    private void playVideo(NewsVideo newsVideoData) {
        currentVideo = newsVideoData;
        if (currentVideo == null) {
            return;
        }

        Properties props = new Properties();
        props.setProperty("title", "" + currentVideo.getCover());
        
        // For list type 9999 only the vid view event is sent. For other types the player type
        // falls back to the item's type name, a play event is sent and a task-done signal is
        // raised.
        if (listType==9999) {
            props.setProperty("vid", currentVideo.getVideoId());
            MtaHelper.traceEvent("专题_比赛视频_查看次数", props);
        }else {
            if (TextUtils.isEmpty(playerType)) {
                playerType = newsVideoData.getTypeName();
            }
            TLog.debug("nora", "videoItem player type:" + playerType);

            props.put("type", newsVideoData.getTypeName());
            MtaHelper.traceEvent("视频模块_视频播放次数", props);
            TaskDoneManager.sendTaskDone(1);
        }

        // Type 9999 plays by video id as VOD, sort 1 plays by id with cover, tag and title, and
        // anything else calls startUrlVideo with getTitle(), getCover() and getThumbnail().
        if (newsVideoData.getType() == 9999) {
            MediaPlayerActivity.startVodVideo(context,newsVideoData.getVideoId());
        } else if (newsVideoData.getSort() == 1) {
            MediaPlayerActivity.startVideoWithInfo(context, newsVideoData.getVideoId(), PlayerManager.VideoType.VIDEO_TYPE_VOD , newsVideoData.getCover(),newsVideoData.getTag(),newsVideoData.getTitle());
        } else {
            MediaPlayerActivity.startUrlVideo(context, newsVideoData.getTitle(), newsVideoData.getCover(), newsVideoData.getThumbnail());
        }

        Properties props3 = new Properties();
        props3.put("from", "视频列表");
        props3.put("type", "视频");
        // Title and vid are added only when non-empty, because Properties would reject a null
        // value.
        if (!TextUtils.isEmpty(newsVideoData.getCover())) {
            props3.setProperty("title", newsVideoData.getCover());
        }
        if ( !TextUtils.isEmpty(newsVideoData.getVideoId())) {
            props3.setProperty("vid", newsVideoData.getVideoId());
        }
        MtaHelper.traceEvent("视频模块_调用播放器次数", props3);
    }

}
