/*
 * Hosts a landscape, fullscreen video player. The static start methods pack a vid or URL, a type
 * ordinal and an optional title, image and share URL into an Intent. initContentView unpacks them
 * through readIntent, builds the UIController in initPlayer and starts it in playVideo. The
 * startTime field measures watch time until reportWatchTime, which stopPlayback and onDestroy call
 * and which zeroes it. onResume and onPause bracket a timed analytics event, and the player's
 * share and like buttons call back into shareVideo and onLikeChanged.
 */
package com.tencent.qt.sns.activity.info.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.base.QTActivity;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.crypt.MD5;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.growth.ScoreProxyManager;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qt.sns.share.ShareBaseTool;
import com.tencent.sns.player.PlayerManager;
import com.tencent.sns.player.uicontroller.UIController;
import com.tencent.sns.player.uicontroller.config.UIconfig;

import java.io.File;
import java.util.Properties;

public class MediaPlayerActivity extends QTActivity {

    /**
     * Login account number as a decimal string, set in readIntent and sent as the uin statistics
     * property.
     */
    private String uin;

    protected String vid;
    protected String videoTitle;
    protected String videoImageUrl;
    /**
     * Defaults to an empty string and is sent as the from property of the second share analytics
     * event.
     */
    protected String from = "";
    /**
     * Identifier handed to the player: the vid for live, VOD and offline types, the videoUrl for
     * the rest; an empty playId turns off watch reporting and sharing.
     */
    protected String playId;

    protected PlayerManager.VideoType videoType;
    protected String videoMode;

    /**
     * Wall-clock milliseconds when watching began; 0 means no watch time is pending, which
     * reportWatchTime and playVideo rely on.
     */
    private long startTime;

    protected String shareUrl;
    private ShareBaseTool shareTool;

    protected String videoUrl;

    @InjectView(viewId = R.id.playerContainer)
    protected FrameLayout playerContainer;

    @InjectView(viewId = R.id.content_container)
    protected FrameLayout contentContainer2;

    @InjectView(viewId = R.id.layout_root)
    protected LinearLayout layoutRoot;

    /**
     * Passes only a vid, so readIntent leaves title, image and share URL null and createUiConfig
     * adds no share button.
     */
    public static void startVodVideo(Context context, String vid) {
        Intent intent = new Intent(context, MediaPlayerActivity.class);
        intent.putExtra("vid", vid);
        // The type travels as its ordinal; readIntent maps it back and falls back to VOD when the
        // value is out of range.
        intent.putExtra("videoType", PlayerManager.VideoType.VIDEO_TYPE_VOD.ordinal());
        context.startActivity(intent);
    }

    public static void startVideoWithInfo(Context context, String vid, PlayerManager.VideoType videoType, String videoTitle, String videoImgUrl, String shareUrl) {
        Intent intent = new Intent(context, MediaPlayerActivity.class);
        intent.putExtra("vid", vid);
        intent.putExtra("videoTitle", videoTitle);
        intent.putExtra("videoImgUrl", videoImgUrl);
        intent.putExtra("videoType", videoType.ordinal());
        intent.putExtra("shareUrl", shareUrl);
        context.startActivity(intent);
    }

    /**
     * No vid is passed, so readIntent makes videoUrl the playId for this URL type.
     */
    public static void startUrlVideo(Context context, String videoUrl, String videoTitle, String shareUrl) {
        Intent intent = new Intent(context, MediaPlayerActivity.class);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("videoTitle", videoTitle);
        intent.putExtra("videoType", PlayerManager.VideoType.VIDEO_TYPE_URL.ordinal());
        intent.putExtra("shareUrl", shareUrl);
        context.startActivity(intent);
    }

    // When true, the player is shown in landscape and fullscreen
    public boolean isFullScreen() {
        return true;
    }

    /**
     * Callback shape for reporting a video key together with whole seconds watched.
     */
    public static interface ReportVideo {
        void reportVideoWatch(String videoKey, int totalSeconds);
    }

    @Override
    public String getPageName() {
        // Uses the runtime class name, so each subclass reports under its own page name.
        return CFMTAHelper.qualifyEventName(getClass().getSimpleName());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_detail;
    }

    @Override
    protected boolean supportsStatusBar() {
        return false;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        // Views must be injected before the fullscreen branch reads playerContainer's layout
        // params and before initPlayer attaches the player to it.
        InjectUtil.injectViews(this, this);

        // The clock starts before the player is built, so the time spent setting it up counts
        // toward the reported watch time.
        startTime = System.currentTimeMillis();

        if (isFullScreen()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (playerContainer != null) {
                // Changing the existing params in place makes the container fill its parent in
                // both directions.
                ViewGroup.LayoutParams lp = playerContainer.getLayoutParams();
                lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
                lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            }
        }

        readIntent();

        // With neither a vid nor a URL there is nothing to play, so no player is built, playId
        // stays empty and reporting and sharing do nothing.
        if (!TextUtils.isEmpty(vid) || !TextUtils.isEmpty(videoUrl)) {
            initPlayer();
            playVideo();
        }

    }

    protected void readIntent() {
        uin = Long.toString(AuthorizeSession.getInstance().getUin());

        // A missing extra reads as ordinal 0, which selects the first VideoType constant.
        int videoTypeInt = getIntent().getIntExtra("videoType", 0);
        vid = getIntent().getStringExtra("vid");
        videoTitle = getIntent().getStringExtra("videoTitle");
        videoMode = getIntent().getStringExtra("videoMode");
        videoImageUrl = getIntent().getStringExtra("videoImgUrl");
        videoUrl = getIntent().getStringExtra("videoUrl");

        // Example: an ordinal of -1, or one equal to values().length, fails this check and becomes
        // VIDEO_TYPE_VOD instead of throwing an index error.
        if (videoTypeInt >= 0 && videoTypeInt < PlayerManager.VideoType.values().length) {
            videoType = PlayerManager.VideoType.values()[videoTypeInt];
        } else {
            videoType = PlayerManager.VideoType.VIDEO_TYPE_VOD;
        }

        shareUrl = getIntent().getStringExtra("shareUrl");

        // Starts from the URL and switches to the vid for the three id-based types, so a URL-type
        // launch is played by its URL.
        playId = videoUrl;
        if (videoType == PlayerManager.VideoType.VIDEO_TYPE_LIVE || videoType == PlayerManager.VideoType.VIDEO_TYPE_VOD
                || videoType == PlayerManager.VideoType.VIDEO_TYPE_OFFLINE) {
            playId = vid;
        }
    }

    protected void stopPlayback() {
        // Reporting first records the elapsed time and zeroes startTime, so the report in
        // onDestroy does not count the same time again.
        reportWatchTime();

        if (videoController != null) {
            videoController.stopVideo();
        }
    }

    private boolean liked;

    public void setLiked(boolean b) {
        liked = b;
        videoController.setLike(liked);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoController != null) {
            videoController.onResume();
        }

        // Resume and pause build the same property set, so the start and end of the timed event
        // match.
        Properties prop = buildStatProperties();
        if (prop != null) {
            MtaHelper.traceEventStart("视频浏览时长", prop);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoController != null) {
            // Ending the timed event on each pause keeps background time out of the viewing
            // duration.
            videoController.pauseVideo(true);
        }

        Properties prop = buildStatProperties();
        if (prop != null) {
            MtaHelper.traceEventEnd("视频浏览时长", prop);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the player consumes stop here; the rest fall through to the activity's default
        // handling.
        if (videoController != null && videoController.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keys the report by the vid for VOD and by the MD5 of videoUrl for other types that have a
     * URL; a live or offline video with no URL gets an empty key and no report. Example: startTime
     * 10,000 ms and now 75,500 ms give 65,500 / 1000f = 65.5, which the int cast truncates to 65
     * seconds. startTime is zeroed on every path, so a second call before playVideo sends nothing.
     */
    private void reportWatchTime() {
        if (TextUtils.isEmpty(playId)) {
            startTime = 0;
        } else {
            ScoreProxyManager manager = new ScoreProxyManager();
            String videoKey = "";
            if (videoType == PlayerManager.VideoType.VIDEO_TYPE_VOD) {
                videoKey = String.valueOf(vid);
            } else if (!TextUtils.isEmpty(videoUrl)) {
                videoKey = MD5.toMD5String(videoUrl);
            }

            // startTime > 0 skips the report when an earlier call already consumed the clock.
            if (!TextUtils.isEmpty(videoKey) && startTime > 0) {
                manager.reportVideoWatch(videoKey, (int) ((System.currentTimeMillis() - startTime) / 1000f));
            }
            startTime = 0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // If stopPlayback already ran, startTime is 0 and this call reports nothing.
        reportWatchTime();
        // An error while stopping or releasing the player is printed and swallowed, so destruction
        // completes.
        try {
            if (videoController != null) {
                videoController.stopVideo();
                videoController.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the video with a cover bitmap from the image caches only, never the network, its
     * title or a fixed fallback title, and shareUrl tagged with share=1.
     */
    protected void shareVideo() {
        if (!TextUtils.isEmpty(playId)) {

            String imgUrl = null;
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(videoImageUrl)) {
                imgUrl = videoImageUrl;
                try {
                    // Tries the memory cache first and, only if it gives no bitmap, decodes the file
                    // from the disk cache. Any exception leaves bitmap null and sharing goes on
                    // without an image.
                    ImageLoader loader = ImageLoader.getInstance();
                    bitmap = loader.getMemoryCache().get(imgUrl);
                    if (bitmap == null) {
                        File file = loader.getDiskCache().get(imgUrl);
                        if (file != null && file.exists()) {
                            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        }
                    }
                } catch (Exception e) {
                    TLog.printStackTrace(e);
                }
            }

            // A null title falls back to a fixed app title string.
            String title = videoTitle != null ? videoTitle : "掌上穿越火线";
            String url = shareUrl;
            // A URL without '?' gains '?share=1'; one that already has a query gains '&share=1'.
            if (url.lastIndexOf("?") < 0) {
                url += "?share=1";
            } else {
                url += "&share=1";
            }

            // The share tool is built once and reused, so its item listener is registered only
            // once.
            if (shareTool == null) {
                shareTool = new ShareBaseTool(this);
                shareTool.setItemClickListener(new ShareBaseTool.OnShareItemClickListener() {
                    @Override
                    public void onShareItemClick(int which) {
                        reportShareResult(which);
                    }
                });
            }

            shareTool.share(14, bitmap, null, title, imgUrl, url, "来自掌上穿越火线的分享");
        }
    }

    /**
     * Maps share target codes 1 to 4 to labels and any other code to unknown. It then sends two
     * events from one Properties object.
     */
    private void reportShareResult(int type) {
        if (!TextUtils.isEmpty(playId)) {
            Properties prop = new Properties();
            String typeString = "unknown";
            if (type == 1) {
                typeString = "QQ";
            } else if (type == 2) {
                typeString = "QQ空间";
            } else if (type == 3) {
                typeString = "微信朋友圈";
            } else if (type == 4) {
                typeString = "微信";
            }

            prop.put("type", typeString);

            MtaHelper.traceEvent("情报战_视频分享", prop);

            // from is added after the first event is sent, so only the second event carries it.
            prop.put("from", from);
            MtaHelper.traceEvent("视频模块_详情页视频分享", prop);
        }
    }

    /**
     * Returns a set with uin, vid when present and a type of live for live videos or vod for every
     * other type. Properties rejects null values, so the try block keeps a null uin from aborting
     * the lifecycle callback. Entries set before such a failure are still returned.
     */
    private Properties buildStatProperties() {
        Properties p = new Properties();
        try {
            p.setProperty("uin", uin);

            if (!TextUtils.isEmpty(vid)) {
                p.setProperty("vid", vid);
            }

            if (videoType == PlayerManager.VideoType.VIDEO_TYPE_LIVE) {
                p.setProperty("type", "live");
            } else {
                p.setProperty("type", "vod");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return p;
    }

    /**
     * Created by initPlayer and left null when there is no player container or nothing to play,
     * which is why most callers check it.
     */
    private UIController videoController;

    protected void playVideo() {
        // The clock restarts only after a report has zeroed it, so the first play keeps the time
        // counted since initContentView.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        if (videoController != null) {
            try {
                // Playback errors are printed and swallowed.
                videoController.playVideo(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the player UI options: not mini in fullscreen, danmu off, a share button only when
     * shareUrl is non-empty, and the share and like buttons routed to shareVideo and
     * onLikeChanged.
     */
    protected UIconfig.CONFIG createUiConfig() {
        UIconfig.CONFIG config = new UIconfig.CONFIG();
        if (isFullScreen()) {
            config.mIsMini = false;
        }

        config.mHaveDanmuOpen = false;
        config.mHaveDanmu = false;

        if (!TextUtils.isEmpty(shareUrl)) {
            config.mHaveShare = true;
        }

        config.setShareCallBack(new UIconfig.ShareCallBack() {
            @Override
            public void onShareVideo(int id) {

                shareVideo();


            }
        });

        config.setLikeClick(new UIconfig.LikeCallBack() {
            @Override
            public void onLikeVideoClick(boolean liked) {
                onLikeChanged(liked);
            }
        });

        return config;
    }

    /**
     * Empty hook for the player's like button; overriding it lets a subclass act on the new state.
     */
    protected void onLikeChanged(boolean liked) {

    }

    /**
     * Updates only the player's like display and leaves the liked field that setLiked stores
     * unchanged.
     */
    protected void refreshLike(boolean isLike) {
        if (videoController != null) {
            videoController.setLike(isLike);
        }
    }

    /**
     * Does nothing without a player container. The controller is created and attached only on the
     * first call. videoMode and initController, with the current uin, playId, type, title and
     * mode, are applied on every call.
     */
    protected void initPlayer() {

        if (playerContainer != null) {

            if (videoController == null) {
                // createUiConfig runs after readIntent, so it sees the shareUrl from the Intent.
                videoController = new UIController(this, createUiConfig());
                videoController.attachTo(playerContainer);
            }

            if (!TextUtils.isEmpty(videoMode)) {
                videoController.setMode(videoMode);
            }

            videoController.initController(this, NumberUtils.longToString(AuthorizeSession.getInstance().getUin())
                    , playId, videoType, videoTitle, videoMode, "视频");
        }
    }
}
