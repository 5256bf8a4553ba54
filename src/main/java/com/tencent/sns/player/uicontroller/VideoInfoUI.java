/*
 * Holds the data the player UI shows and acts on for one video: identifiers, title, duration,
 * charge and play state, the definition and episode lists with the current pick from each, and the
 * player's user and video info objects. Every field goes through plain accessors with no checks,
 * and getters return the stored references as they are, so lists passed in stay shared with the
 * caller. EspiInfoUI is the per-episode record held in the episode list.
 */
package com.tencent.sns.player.uicontroller;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

import java.util.List;

public class VideoInfoUI {

    private String mTitle;
    private String mVid; //播放文件的vid

    private int mDuration; //时长
    private int mChargeState; //充值状态

    private int mPlayType; //视频类型
    private int mExem;

    private String mCid;
    private int mPlayTime; //已播放的时间

    /**
     * Both lists stay null until set, so callers must check before iterating.
     */
    private List<DefnInfoUI> mDefnList = null;
    private List<EspiInfoUI> mEspiList = null;

    /**
     * The current selections are set on their own and are not checked to be members of the lists
     * above.
     */
    private DefnInfoUI mCurDefn = null;
    private EspiInfoUI mCurEspi = null; //当前选择剧集

    /**
     * Raw type code; getVideoItemType turns it into a display label when read.
     */
    private String videoItemType = null;

    private TVK_UserInfo mUserInfo = null;
    private TVK_PlayerVideoInfo mVideoInfo = null;

    public int getmChargeState() {
        return mChargeState;
    }

    public void setmChargeState(int mChargeState) {
        this.mChargeState = mChargeState;
    }

    public int getmDuration() {
        return mDuration;
    }

    public void setmDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    public String getmCid() {
        return mCid;
    }

    public void setmCid(String mCid) {
        this.mCid = mCid;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmVid() {
        return mVid;
    }

    public void setmVid(String mVid) {
        this.mVid = mVid;
    }

    public int getmPlayType() {
        return mPlayType;
    }

    public void setmPlayType(int mPlayType) {
        this.mPlayType = mPlayType;
    }

    /**
     * Maps the stored code to a label: null stays null, "1" to "4" each get their own label, and
     * any other value, including an empty string, falls back to the same label as "2".
     */
    public String getVideoItemType() {
        if (null == videoItemType) {
            return null;
        } else if (videoItemType.equals("1")) {
            return "推荐";
        } else if (videoItemType.equals("2")) {
            return "剧集";
        } else if (videoItemType.equals("3")) {
            return "往期";
        } else if (videoItemType.equals("4")) {
            return "看点";
        }
        return "剧集";
    }

    public void setVideoItemType(String videoItemType) {
        this.videoItemType = videoItemType;
    }

    public DefnInfoUI getmCurDefn() {
        return mCurDefn;
    }

    public void setmCurDefn(DefnInfoUI mCurDefn) {
        this.mCurDefn = mCurDefn;
    }

    public List<DefnInfoUI> getmDefnList() {
        return mDefnList;
    }

    public void setmDefnList(List<DefnInfoUI> mDefnList) {
        this.mDefnList = mDefnList;
    }

    public EspiInfoUI getmCurEspi() {
        return mCurEspi;
    }

    public void setmCurEspi(EspiInfoUI mCurEspi) {
        this.mCurEspi = mCurEspi;
    }

    public List<EspiInfoUI> getmEspiList() {
        return mEspiList;
    }

    public void setmEspiList(List<EspiInfoUI> mEspiList) {
        this.mEspiList = mEspiList;
    }

    public int getmPlayTime() {
        return mPlayTime;
    }

    public void setmPlayTime(int mPlayTime) {
        this.mPlayTime = mPlayTime;
    }

    public int getmExem() {
        return mExem;
    }

    public void setmExem(int mExem) {
        this.mExem = mExem;
    }

    public TVK_UserInfo getmUserInfo() {
        return mUserInfo;
    }

    public void setmUserInfo(TVK_UserInfo mUserInfo) {
        this.mUserInfo = mUserInfo;
    }

    public TVK_PlayerVideoInfo getmVideoInfo() {
        return mVideoInfo;
    }

    public void setmVideoInfo(TVK_PlayerVideoInfo mVideoInfo) {
        this.mVideoInfo = mVideoInfo;
    }

    /**
     * One episode's data; an unset index is 0 and unset flags are false.
     */
    public static class EspiInfoUI {
        private int index;
        private boolean isCurrentPlay;
        private String vid;
        private String title;
        /**
         * Integer rather than int, so skip points and pay status may be null when unset; unboxing
         * them into int would throw NullPointerException.
         */
        private Integer skipStart;
        private Integer skipEnd;
        private boolean isHaveDm;
        private String dmContentKey;
        private String circleShareKey;
        private Integer payStatus;

        public String getVid() {
            return vid;
        }

        public void setVid(String vid) {
            this.vid = vid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Integer getSkipEnd() {
            return skipEnd;
        }

        public void setSkipEnd(Integer skipEnd) {
            this.skipEnd = skipEnd;
        }

        public Integer getSkipStart() {
            return skipStart;
        }

        public void setSkipStart(Integer skipStart) {
            this.skipStart = skipStart;
        }

        public boolean isHaveDm() {
            return isHaveDm;
        }

        public void setIsHaveDm(boolean haveDm) {
            isHaveDm = haveDm;
        }

        public String getDmContentKey() {
            return dmContentKey;
        }

        public void setDmContentKey(String dmContentKey) {
            this.dmContentKey = dmContentKey;
        }

        public String getCircleShareKey() {
            return circleShareKey;
        }

        public void setCircleShareKey(String circleShareKey) {
            this.circleShareKey = circleShareKey;
        }

        public Integer getPayStatus() {
            return payStatus;
        }

        public void setPayStatus(Integer payStatus) {
            this.payStatus = payStatus;
        }

        /**
         * Stored as given; nothing here ties it to the episode's position in the list.
         */
        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        /**
         * Kept apart from VideoInfoUI's current episode; this class does not keep the two in
         * agreement.
         */
        public boolean isCurrentPlay() {
            return isCurrentPlay;
        }

        public void setIsCurrentPlay(boolean isCurrentPlay) {
            this.isCurrentPlay = isCurrentPlay;
        }
    }
}
