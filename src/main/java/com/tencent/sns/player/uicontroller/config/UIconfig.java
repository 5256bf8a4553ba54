/*
 * Holds process-wide player UI settings: a static style scheme, the click states a controller
 * reports, three single-method callback interfaces, and CONFIG, a holder of public feature flags
 * and callbacks. Nothing here reads these values. Consumers read the fields directly, so the
 * declared defaults apply until a caller overrides them.
 */
package com.tencent.sns.player.uicontroller.config;

public class UIconfig {
    public enum SCHEME{
        COMMON_STYLE
    }
    /**
     * Static and mutable, so one assignment changes the scheme for every reader in the process;
     * COMMON_STYLE is the only value that exists.
     */
    public static SCHEME mScheme=SCHEME.COMMON_STYLE;

    public enum RESPANSESTATE{
        BACK_CLICK,//小屏回退时，和全屏收缩时候的回调
        BACK_CLICK_ON_FULLSCREEN,//执行全屏换小屏，但是并没有真实的finish掉
        CACHE_CLICK	,//小屏进入下载列表
        ATTATION_CLICK,//关注
        ITEM_CLICK,
        REOPEN_CLICK//重新打开
    };

    public interface LikeCallBack{
        void onLikeVideoClick(boolean isSet);
    }

    public interface DownloadCallBack {
        void onDownloadVideo(String url);
    }

    public interface ShareCallBack {
        void onShareVideo(int type);
    }
    /**
     * The setters only assign, and the same public fields can also be written directly; each
     * callback stays null until it is set.
     */
    public static class CONFIG{

        public  ShareCallBack mShareCallBack;
        public void setShareCallBack(ShareCallBack callBack){
            this.mShareCallBack = callBack;
        }


        public DownloadCallBack mDownloadClick;
        public void setDownloadClick(DownloadCallBack downloadBack){
            this.mDownloadClick = downloadBack;
        }

        public LikeCallBack mLikeClick;
        public void setLikeClick(LikeCallBack likeBack){
            this.mLikeClick = likeBack;
        }

        public boolean mIsAutoPlay = true;//是否启动自动播放
        public boolean mIsMini = true;

        public boolean mHaveController = true;
        public boolean mHaveDefn = true;
        public boolean mHaveDanmu=true;
        public boolean mHaveShowMore= true;
        public boolean mHaveWatchlist = false;//观看历史按钮
        public boolean mHaveCacheDownload = false;//只下载该终端按钮
        public boolean mHaveBackBtn = true;
        public boolean mHaveBackLiteBtn = true;
        public boolean mHaveMultiTouchScale = false;//多点触控缩放按钮
        public boolean mHaveScreenShot = false;//截图按钮
        public boolean mHaveDanmuOpen = true;//弹幕开关
        public boolean mHaveShare=false;// 分享视频
        public boolean mHaveLike=false;//收藏视频
    }
}
