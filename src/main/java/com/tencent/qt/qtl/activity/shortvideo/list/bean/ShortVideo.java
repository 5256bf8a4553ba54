/*
 * Models one short video item for list and playback screens as a Serializable bean that subclasses
 * extend with their own comment app id. Besides the served fields it keeps per-item playback state
 * the UI mutates: a reset, playing or paused state, the play position and a preload progress. A
 * few getters shape raw values for display: author and vid never return null, and the view count
 * is shortened into units of ten thousand. The share summary and share url, the column fields and
 * the subscribe flag are stored as given.
 */
package com.tencent.qt.qtl.activity.shortvideo.list.bean;

import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.common.model.NonProguard;

import java.io.Serializable;

public abstract class ShortVideo implements NonProguard, Serializable {

    /**
     * These three values match the ints that resetPlay, setPlaying and setPause write directly, so
     * getState can be compared against them.
     */
    public static int STATE_RESET = 0;
    public static int STATE_PLAYING = 1;
    public static int STATE_PAUSE = 2;
    /**
     * 视频id
     */
    protected String id;
    protected String name;
    protected String title;
    protected String vid;
    protected int topicId; //专题id
    /**
     * A new item always starts in the reset state, until a play or pause call changes it.
     */
    protected int state = STATE_RESET;
    // 视频时长
    protected String vlen;
    protected String comment;
    // 播放数
    protected String pv;
    // 作者
    protected String author;
    protected String colid;
    protected String colimg;
    protected String colname;
    /**
     * 是否默认播放
     */
    protected boolean isDefaultPlay;

    // 自动播放下一个的提示
    protected boolean isShowNextVideoTip;

    protected String isfans;
    protected int nextLoadProgress;//预加载进度
    protected long videoPlayPosition;//播放进度

    /**
     * 分享摘要
     */
    protected String summary;
    /**
     * 分享url
     */
    protected String url;

    protected String create_date;

    protected long commentnum;


    protected String imgurl;

    public ShortVideo() {
    }

    /**
     * Fills only id, vid, name, title and the default-play flag; all other fields keep their Java
     * defaults of null, zero or false.
     */
    public ShortVideo(String id, String vid, boolean isDefaultPlay, String name, String title) {
        this.id = id;
        this.name = name;
        this.vid = vid;
        this.isDefaultPlay = isDefaultPlay;
        this.title = title;
    }

    public void setIsSubscribe(String isfans) {
        this.isfans = isfans;
    }

    public void setShareSummary(String summary) {
        this.summary = summary;
    }

    public void setShareUrl(String url) {
        this.url = url;
    }

    public String getShareSummary() {
        return summary;
    }

    public String getShareUrl() {
        return url;
    }

    public String getCreateDate() {
        return this.create_date;
    }

    public void setCreateDate(String create_date) {
        this.create_date = create_date;
    }

    /**
     * Returns an empty string instead of null, so callers can show the author without a null
     * check.
     */
    public String getAuthor() {
        return author == null ? "" : author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getVlen() {
        return vlen;
    }

    public void setVlen(String vlen) {
        this.vlen = vlen;
    }


    /**
     * Returns the comment field; ShortVideoItemStyle treats an empty value or "0" here as having
     * no comments and hides the comment view.
     */
    public String getCommentId() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }


    /**
     * Counts above 10000 are divided by 10000 and shown with one decimal and the 万 suffix. For
     * example "25000" becomes 2.5 and then "2.5万", while "10000" itself is returned unchanged
     * because the test is strictly greater. Text that cannot be parsed, such as "abc", throws
     * inside the try, is logged, and the raw string is returned. Null or empty input gives "".
     */
    public String getPv() {
        if (TextUtils.isEmpty(pv))
            return "";
        try {
            long num = Long.valueOf(pv);
            if (num > 10000) {
                return String.format("%.1f万", num / 10000.0F);
            }
        } catch (Throwable e) {
            TLog.printStackTrace(e);
        }
        return pv;
    }

    public void setPv(String pv) {
        this.pv = pv;
    }

    public boolean isShowNextVideoTip() {
        return isShowNextVideoTip;
    }

    public void setShowNextVideoTip(boolean showNextVideoTip) {
        isShowNextVideoTip = showNextVideoTip;
    }


    public String getImgUrl() {
        return imgurl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgurl = imgUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    /**
     * 重置播放状态
     */
    public void resetPlay() {
        state = 0;
    }

    public void setPlaying() {
        state = 1;
    }

    public void setPause() {
        state = 2;
    }

    public int getState() {
        return state;
    }

    /**
     * Accepts any int without checking it against the three state values.
     */
    public void setState(int state) {
        this.state = state;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCommentNum() {
        return commentnum;
    }

    public void setCommentNum(long commentNum) {
        this.commentnum = commentNum;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public String getColumnId() {
        return colid;
    }

    public void setColumnId(String colid) {
        this.colid = colid;
    }

    public String getColumnImgUrl() {
        return colimg;
    }

    public void setColumnImgUrl(String colimgUrl) {
        this.colimg = colimgUrl;
    }

    public String getColumnName() {
        return colname;
    }

    public void setColumnName(String colname) {
        this.colname = colname;
    }

    /**
     * Only the exact string "1" counts as subscribed; null, "0" or any other value returns false.
     */
    public boolean isSubscribeColumn() {
        return "1".equals(isfans);
    }

    public long getVideoPlayPosition() {
        return videoPlayPosition;
    }

    public void setVideoPlayPosition(long videoPlayPosition) {
        this.videoPlayPosition = videoPlayPosition;
    }

    public int getNextLoadProgress() {
        return nextLoadProgress;
    }

    public void setNextLoadProgress(int nextLoadProgress) {
        this.nextLoadProgress = nextLoadProgress;
    }

    /**
     * Each concrete video type supplies the app id used for its news comments.
     */
    public abstract int getNewsCommentAppId();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Never returns null; a missing vid becomes an empty string.
     */
    public String getVid() {
        return vid == null ? "" : vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public boolean isDefaultPlay() {
        return isDefaultPlay;
    }

    public void setDefaultPlay(boolean defaultPlay) {
        isDefaultPlay = defaultPlay;
    }
}
