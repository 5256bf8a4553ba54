/*
 * Embeds a TVK media player and its video view in a host layout, and keeps a UIManager overlay in
 * step with playback. A caller first attaches a ViewGroup, which creates the player, the view and
 * the SDK listeners. It then supplies user and video data and calls playVideo, which may show a
 * mobile-network hint before opening the stream. SDK callbacks move to the UI thread to switch
 * loading, error and completion views and to advance mPlay_State. A screen wake lock and a
 * connectivity receiver are taken when playback starts and dropped on pause, stop, error or
 * completion. The mPlayerLis listener routes overlay clicks back into the player.
 */
package com.tencent.sns.player.uicontroller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_IProxyFactory;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.ResetCopyActionEditText;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qtcf.grabzone.CommonDialog;
import com.tencent.sns.player.PlayerManager;
import com.tencent.sns.player.VideoPlayerUtils;
import com.tencent.sns.player.uicontroller.api.IUIController;
import com.tencent.sns.player.uicontroller.config.UIconfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Most fields are shared between SDK callbacks, which may arrive off the UI thread, and runnables
 * posted to MainLooper, so a change to a field is seen by both paths.
 */
public class UIController implements IUIController {
    private static final String FILENAME = "UIController";
    private static final String TAG = "MediaPlayerMgr";
    /**
     * The only message code mHandler reacts to; informPreLoad sends it at most once per vid.
     */
    private static final int PRELOADING = 1;
    private Activity mContext;
    // 保存当前的播放信息
    private TVK_PlayerVideoInfo mVideoInfo; // 视频信息
    private TVK_UserInfo mUserInfo; // 用户信息
    /**
     * Rebuilt by SetVideoInfo and filled in by SetNetVideoInfo; the overlay reads it through
     * mPlayerLis.getVideoInfoUI for title, definitions and trial time.
     */
    private VideoInfoUI mVideoInfoUI = null;
    /**
     * Guards configListeners so the SDK callbacks are registered once; stopPlaying clears it, so
     * the next attachTo or initController registers them again.
     */
    private boolean mIsListenerInit = false;
    /**
     * PLAY_IDLE or VIDEO_ERROR allows a fresh open, VIDEO_NETINFO follows the net-info callback,
     * VIDEO_START records a play click made before preparation, VIDEO_PLAYING means running, and
     * VIDEO_PREPARED is used for a paused stream.
     */
    private PLAY_STATE mPlay_State = PLAY_STATE.PLAY_IDLE; // 是否播放
    /**
     * Decides whether onVideoPreparing shows loading and whether onVideoPrepared starts playback;
     * the hint dialog, errors, completion and dealPlayOpen clear it, and onVideoPrepared sets it
     * again after it runs.
     */
    private boolean isAutoPlay = false;
    String mVideoImgUrl;
    private TVK_IProxyFactory mfactory = null;
    // 根布局
    private ViewGroup mVideoLayoutView, mVideoGroupView;
    /**
     * Read only for play types 4 and 5; for types 1 to 3 the string goes into the video info as
     * vid and cid instead.
     */
    String mMediaUrl; // 本地视频url
    /**
     * Definition passed to openMediaPlayer; when it is empty, playVideo fills it from the current
     * definition, and the filled value is then kept for later opens.
     */
    private String mode;
    private TVK_IMediaPlayer mMediaPlayer; // Player对象
    private IVideoViewBase mVideoView = null; // 视图

    // 点播1，直播2，直播回看3，本地视频url 4 ，手机硬盘视频5
    int mVideoType;
    private UIManager mUiManager; // 播放器的ui管理类

    /**
     * Set by playVideo; registerNetReceiver and reOpen watch the network only when it is true.
     */
    private boolean mIsCheckNet = false;
    /**
     * Time of the last forwarded danmu, used for the 2000 ms send throttle in the input dialog.
     */
    private long lastSendTime;
    /**
     * Trimmed input of this many characters or more is refused, so at most 31 characters are sent.
     */
    private static final int MAX_INPUT_LENGTH = 32;
    /**
     * Last code given to buffering; the posted runnable reads this field when it runs, not the
     * argument.
     */
    private int mMsg;
    /**
     * Context of the root view of the attached group, handed to the UIManager in attachTo.
     */
    private Context acitvityContext;

    /**
     * Playback states held in mPlay_State; see the field comment for the transitions.
     */
    public enum PLAY_STATE {
        PLAY_IDLE, VIDEO_NETINFO, VIDEO_PREPARED, VIDEO_PLAYING, VIDEO_START, VIDEO_ERROR;
    }

    /**
     * Vid of the last preload request, so a second prepare of the same video does not preload
     * again.
     */
    private String mPreLoadVid = null;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this controller;
     * PRELOADING is forwarded to mPlayerLis.preLoading, whose body here is empty.
     */
    @SuppressLint("HandlerLeak") //用于做预加载的处理
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case PRELOADING:
                        mPlayerLis.preLoading();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * True while the mini window is shown; attachTo, onVideoPrepared, informJustStart and the
     * resume and pause hooks then leave the overlay out of the view tree.
     */
    private boolean mIsMin = false;

    // 保存播放位置，重新打开时用
    private long mCurrentPostion = 0;

    /**
     * Default click handler passed to the player in configListeners; replacing the field later
     * through setOnControllerClickListener changes only the calls made from mPlayerLis, since the
     * player keeps the object it was given.
     */
    private TVK_IMediaPlayer.OnControllerClickListener mOnControllerClickListener = new TVK_IMediaPlayer.OnControllerClickListener() {

        @Override
        public void onScreenShotClick(TVK_PlayerVideoInfo info) {
        }

        @Override
        public void onReopenClick(TVK_NetVideoInfo.RecommadInfo info) {
            TLog.info(TAG, "onReopenClick");
        }

        @Override
        public void onFullScreenClick(TVK_PlayerVideoInfo info) {
            // Switches to landscape fullscreen and reports the click together with the source
            // string set by initController.
            resetPlayerView(true);
            videoMtaUtils.reportFullSreenClickEvent(mFrom);
        }

        @Override
        public void onFeedbackClick(TVK_PlayerVideoInfo info) {
        }

        @Override
        public void onCacheClick(TVK_PlayerVideoInfo info) {
        }

        @Override
        public void onBackClick(TVK_PlayerVideoInfo info) {
            mContext.finish();
        }

        @Override
        public void onAttationClick(TVK_PlayerVideoInfo info) {
        }

        @Override
        public void onBackOnFullScreenClick(TVK_PlayerVideoInfo info) {
            // A mini-capable layout drops back to the portrait window; any other layout closes the
            // activity.
            if (mConfig.mIsMini) {
                resetPlayerView(false);
            } else {
                mContext.finish();
            }

        }
    };

    /**
     * Called only from resetPlayerView with the new layout size; it is never handed to the player.
     */
    private TVK_IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    /**
     * Layout width and height saved on entering fullscreen and restored on leaving it.
     */
    private int mLastWidth = 0;
    private int mLastHeigth = 0;

    /**
     * Called by the SDK; all work is posted to the UI thread because it touches views.
     */
    TVK_IMediaPlayer.OnCompletionListener onCompletionListener = new TVK_IMediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(TVK_IMediaPlayer mdp) {
            MainLooper.getInstance().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Skipped when no overlay or player exists, so completion does not release the
                    // lock or receiver in that case.
                    if (mUiManager != null && mMediaPlayer != null) {
                        resetUI();
                        mPlay_State = PLAY_STATE.PLAY_IDLE;
                        // A false recommend state ends the session: a mini layout in landscape
                        // returns to the window, and autoplay is cleared so the next prepare does
                        // not start by itself.
                        boolean recommandState = mMediaPlayer.getRecommandState();
                        TLog.debug(TAG, "getRecommandState:" + recommandState);
                        if (!recommandState) {
                            if (mConfig.mIsMini && Utils.getScreenOrientation(mContext) == 2) {
                                resetPlayerView(false);
                            }
                            isAutoPlay = false;
                        }
                        dealPlayComplete(recommandState);
                        // 释放屏幕常亮锁
                        if (wakeLock != null) {
                            // Making the lock non-counted before release drops it fully, even
                            // after repeated acquire calls from informStartPlay and
                            // startPlayOnClick.
                            wakeLock.setReferenceCounted(false);
                            wakeLock.release();
                        }
                        unRegisterReceiver();
                    }
                }
            });
        }
    };

    /**
     * Uses the default configuration, since mConfig is still null when init runs.
     */
    public UIController(Activity mContext) {
        init(mContext);
    }

    /**
     * mConfig is set before init so that init keeps it instead of creating the default.
     */
    public UIController(Activity context, UIconfig.CONFIG mConfig) {
        this.mConfig = mConfig;
        init(context);
    }


    /**
     * Copies the configured autoplay flag and builds the wake lock; it does not create the player,
     * which attachTo does.
     */
    private void init(Activity mContext) {
        this.mContext = mContext;
        if (mConfig == null) {
            mConfig = new UIconfig.CONFIG();
        }
        isAutoPlay = mConfig.mIsAutoPlay;
        Utils.initParams(mContext);
        // A bright-screen lock keeps the display on during playback; ON_AFTER_RELEASE resets the
        // user-activity timer when the lock is let go.
        wakeLock = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "WG Video Lock");
    }

    /**
     * Sets the definition for the next openMediaPlayer call made through playVideo.
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    public PLAY_STATE getPlayState() {
        return mPlay_State;
    }

    public TVK_IMediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }


    /********************
     * 初始化播放数据，传入VideoInfo {@link TVK_PlayerVideoInfo}
     *
     * @param context
     * @param uininfo
     * @param videoInfo
     * @param vid
     * @param titile
     * @param duration
     */
    @Override
    public void initController(Context context, TVK_UserInfo uininfo, TVK_PlayerVideoInfo videoInfo, String vid, long titile, long duration) {
        // mUserInfo and mVideoType are set here, since openMediaPlayer relies on them.
        mUserInfo = uininfo;
        // The SDK video info is kept as given; the play type is copied only when it is non-null,
        // so a null info leaves the previous type.
        mVideoInfo = videoInfo;
        if (videoInfo != null) {
            mVideoType = videoInfo.getPlayType();
        }
        // SetVideoInfo keeps the current definition; configListeners dereferences mMediaPlayer, so
        // attachTo must run first, and after attachTo it is a no-op unless stopPlaying reset the
        // flag.
        SetVideoInfo(uininfo, videoInfo);
        configListeners();
    }

    /**
     * @param context        ：context
     * @param uin            ：用户信息
     * @param mediaUrl       ：视频vid  /  cid  / 本地文件   /非点播的url  ( 字段层面为mMediaUrl)
     * @param type           ：视频类型 （已经定义在PlayerManager 里)
     */
    @Override
    public void initController(Context context, String uin, String mediaUrl, PlayerManager.VideoType type) {
        // Builds fresh user and video info with an empty login cookie and DRM off, then maps the
        // enum to a numeric play type.
        mUserInfo = new TVK_UserInfo();
        mUserInfo.setLoginCookie("");
        mUserInfo.setUin(uin);
        mVideoInfo = new TVK_PlayerVideoInfo();
        mVideoInfo.setDrm(false);
        mVideoType = VideoPlayerUtils.getVideoTypeCode(type);
        mVideoInfo.setPlayType(mVideoType);
        if (!TextUtils.isEmpty(mediaUrl)) {
            // For example, type code 1 with "abc" sets both vid and cid to "abc", while type code
            // 4 keeps "abc" in mMediaUrl.
            if (mVideoType == 1 || mVideoType == 3 || mVideoType == 2) {
                mVideoInfo.setVid(mediaUrl);
                mVideoInfo.setCid(mediaUrl);
            } else {
                mMediaUrl = mediaUrl;
            }
        }
        // Ends by showing the cover through dealPlayOpen, which also clears autoplay until
        // playVideo is called.
        SetVideoInfo(mUserInfo, mVideoInfo);
        configListeners();
        dealPlayOpen();

    }

    public void setOutputMute(boolean isMuted) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setOutputMute(isMuted);
        }
    }

    /**
     * @param context     ：context
     * @param uin         ：用户信息
     * @param mediaUrl    ：视频vid  /  cid  / 本地文件   /非点播的url ( 字段层面为mMediaUrl)
     * @param type        ：视频类型 （已经定义在PlayerManager 里)
     * @param title       :标题
     * @param coverUrl
     * @param from
     */
    @Override
    public void initController(Context context, String uin, String mediaUrl, PlayerManager.VideoType type, String title, String coverUrl, String from) {
        // Stored before delegating so that a later fullscreen report carries it.
        mFrom = from;
        initController(context, uin, mediaUrl, type);
        // Set after delegating because the delegate replaces mVideoInfoUI; SetNetVideoInfo fills
        // the title only when it is empty, so this title is kept.
        mVideoInfoUI.setmTitle(title);

    }

    public void setVideoImgUrl(String mVideoImgUrl) {
        this.mVideoImgUrl = mVideoImgUrl;
    }


    /** 配置播放器监听接口 */
    public void configListeners() {
        // Each listener is set once per player; the prepared, permission, error and completion
        // handlers post to the UI thread.
        if (!mIsListenerInit) {
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            mMediaPlayer
                    .setOnVideoPreparingListener(new TVK_IMediaPlayer.OnVideoPreparingListener() {

                        @Override
                        public void onVideoPreparing(TVK_IMediaPlayer mdp) {
                            TLog.info("demo_video", "onVideoPreparing");
                            // Loading is shown only for autoplay, so a cover-only open stays free
                            // of the spinner.
                            if (isAutoPlay) {
                                buffering(21);
                            }
                        }

                    });
            mMediaPlayer
                    .setOnVideoPreparedListener(new TVK_IMediaPlayer.OnVideoPreparedListener() {

                        @Override
                        public void onVideoPrepared(TVK_IMediaPlayer mdp) {
                            TLog.info("demo_video", "onVideoPrepared");
                            MainLooper.getInstance().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // 添加UI
                                    buffering(22);
                                    // Removing and adding again puts the overlay last among the
                                    // group's children, so it draws above the video view.
                                    if (mUiManager != null
                                            && mVideoGroupView != null
                                            && mUiManager != null && !mIsMin) {
                                        mVideoGroupView.removeView(mUiManager);
                                        mVideoGroupView.addView(mUiManager);
                                    }
                                    // 预加载的类型
                                    if (mVideoInfoUI != null
                                            && (mVideoInfoUI.getmPlayType() == 2 || mVideoInfoUI
                                            .getmPlayType() == 1)) {
                                        informPreLoad();
                                    }
                                    if (mUiManager != null) {
                                        mUiManager.HideLoading();
                                        mUiManager.showController(false);
                                    }
                                    // Playback starts when autoplay is on, or when the user
                                    // pressed play during preparation (VIDEO_START), or when the
                                    // state is already playing.
                                    if (isAutoPlay
                                            || mPlay_State == PLAY_STATE.VIDEO_START
                                            || mPlay_State == PLAY_STATE.VIDEO_PLAYING) {
                                        informStartPlay();
                                        mPlay_State = PLAY_STATE.VIDEO_PLAYING;
                                    }
                                    // Later preparations, such as a reOpen with a new definition,
                                    // then start without another click.
                                    isAutoPlay = true;
                                }
                            });
                        }

                    });
            mMediaPlayer
                    .setOnPermissionTimeoutListener(new TVK_IMediaPlayer.OnPermissionTimeoutListener() {

                        @Override
                        public void onPermissionTimeout(TVK_IMediaPlayer mdp) {
                            MainLooper.getInstance().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (mUiManager != null) {
                                        mUiManager.tryPlayComplete();
                                    }
                                }
                            });
                        }
                    });
            mMediaPlayer
                    .setOnControllerClickListener(mOnControllerClickListener);
            // Runs on the SDK's thread without posting; it only updates data and the state.
            mMediaPlayer
                    .setOnNetVideoInfoListener(new TVK_IMediaPlayer.OnNetVideoInfoListener() {

                        @Override
                        public void onNetVideoInfo(TVK_IMediaPlayer mdp,
                                                   TVK_NetVideoInfo info) {
                            // Fills titles, definition list, duration and the exem value in
                            // mVideoInfoUI before preparation ends.
                            SetNetVideoInfo(info);
                            mPlay_State = PLAY_STATE.VIDEO_NETINFO;
                        }

                    });
            mMediaPlayer
                    .setOnErrorListener(new TVK_IMediaPlayer.OnErrorListener() {

                        @Override
                        public boolean onError(TVK_IMediaPlayer mdp, int errorType,
                                               int errorCode, int extraCode, String detailInfo, Object more) {
                            // The error is fully handled on the UI thread, and any exception there
                            // is printed instead of thrown.
                            MainLooper.getInstance().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        buffering(22);
                                        dealError(errorType, errorCode, extraCode, detailInfo, more);
                                        Properties properties = new Properties();
                                        // An error type of 1 with code 2 is traced as "1_2".
                                        properties.setProperty("ErrorCode", errorType + "_" + errorCode);
                                        MtaHelper.traceEvent("TX_Video_ErrorCode", properties);
                                        mPlay_State = PLAY_STATE.VIDEO_ERROR;
                                        // 释放屏幕常亮锁
                                        if (wakeLock != null) {
                                            wakeLock.setReferenceCounted(false);
                                            wakeLock.release();
                                        }
                                        unRegisterReceiver();
                                        isAutoPlay = false;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // Returning true tells the player the error was handled here.
                            return true;
                        }

                    });
            // Info codes 21 and 22 map straight to buffering's show and hide codes; other codes
            // are ignored, and false is returned.
            mMediaPlayer.setOnInfoListener(new TVK_IMediaPlayer.OnInfoListener() {

                @Override
                public boolean onInfo(TVK_IMediaPlayer mdp, int what, Object extra) {
                    switch (what) {
                        case 21:
                            buffering(21);
                            break;
                        case 22:
                            buffering(22);
                            break;
                    }
                    return false;
                }
            });
            mIsListenerInit = true;
        }
    }

    /***
     * 点击播放, 收到视频加载的数据后调用
     */
    public void informStartPlay() {
        // Without an overlay nothing happens, not even player start.
        if (mUiManager != null) {
            mUiManager.showController(false);
            mUiManager.startPlay();
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            }
            //屏幕保持常亮
            if (wakeLock != null) {
                // Each call acquires again; releases make the lock non-counted first, so one
                // release clears all of them.
                wakeLock.acquire();
            }
            if (mConfig.mHaveDanmuOpen) {
                // Danmu runs only when the orientation helper returns 2, the same value the
                // completion and back-key paths test before leaving fullscreen.
                if (Utils.getScreenOrientation(mContext) == 2) {
                    mUiManager.startPlayDanmu();
                }
            }
            // Registers only when playVideo asked for network checks, and only once until
            // unregistered.
            registerNetReceiver();
        }
    }

    /**
     * 弹幕
     *
     * @param msg Message
     */
    public void sendDanmuMessage(String msg, int type) {
        // Ignored until attachTo has created the overlay.
        if (mUiManager != null) {
            mUiManager.notifyDanmuMessage(msg, type);
        }
    }


    /***
     * 设置ViewGroup
     *
     * @param lView
     */
    @Override
    public void attachTo(ViewGroup lView) {
        // Order matters: the layout is stored first because initPlayer adds the video view to it,
        // and configListeners needs the player that initPlayer creates.
        TLog.info("MediaPlayerMgr", "attachTo");
        mVideoLayoutView = lView;

        if (mConfig.mIsMini) {
            // A mini-capable layout takes focus so key events, such as back for onKeyDown, reach
            // this view tree.
            mVideoLayoutView.setFocusable(true);
            mVideoLayoutView.setFocusableInTouchMode(true);
            mVideoLayoutView.requestFocus();
        }

        // 初始化Player
        initPlayer();
        // 初始化各个监听器
        configListeners();

        mVideoGroupView = mVideoLayoutView;

        if (mVideoGroupView != null) {
            // 初始化自己的ui管理类
            if (mUiManager != null && !mIsMin) {
                // A previous overlay is removed before a new UIManager replaces it, so repeated
                // attachTo calls do not stack overlays.
                mVideoGroupView.removeView(mUiManager);
            }
            acitvityContext = mVideoGroupView.getRootView().getContext();
            // A new overlay is built on each call and shares mPlayerLis and mConfig with this
            // controller.
            mUiManager = new UIManager(mContext, mPlayerLis, mConfig);

            if (mUiManager != null) {
                // 小窗口播放状态时，控制ui不加入到视图中
                if (!mIsMin) {
                    // Added hidden; the prepare, resume and pause callbacks show or raise it
                    // later.
                    mVideoGroupView.addView(mUiManager);
                    mUiManager.hideController();
                }
                mUiManager.setmActivityContext(acitvityContext);
            }
        }
    }

    /***
     * 初始化播放器
     */
    private void initPlayer() {
        // The view and player are created once and reused by later calls; only the layout
        // attachment is redone.
        TLog.info("MediaPlayerMgr", "initPlayer");
        try {
            // 通过SDK统一的接口，获取到代理类
            mfactory = TVK_SDKMgr.getProxyFactory();
            if (mfactory != null) {
                if (mVideoView == null) {
                    mVideoView = mfactory.createVideoView_Scroll(mContext);
                }
                if (mMediaPlayer == null) {
                    mMediaPlayer = mfactory.createMediaPlayer(mContext,
                            mVideoView);
                }
                // Black fills any area the video view leaves empty.
                mVideoLayoutView.setBackgroundColor(Color.BLACK);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                View view = (View) mVideoView;
                view.setLayoutParams(params);
                view.setVisibility(View.VISIBLE);
                // Removing before adding keeps one copy of the view in the layout when attachTo
                // runs again.
                if (mVideoView != null) {
                    mVideoLayoutView.removeView((View) mVideoView);
                }
                mVideoLayoutView.addView(view);// 直接获取到最终的视图
            }
        } catch (Exception e) {
            // Failures are only logged, so mMediaPlayer may stay null and later calls that use it
            // without a check can fail.
            TLog.error("MediaPlayerMgr", "initPlayer " + e.getMessage());
        }
    }

    /**
     * 启动云点播
     *
     * @param check 是否检查网络
     */
    public void playVideo(boolean check) {
        // With checking on and a mobile network, only the cover is shown; a non-mini layout also
        // shows the hint and turns autoplay off, while a mini layout waits without a hint.
        TLog.info("MediaPlayerMgr", "playVideo");
        try {
            mIsCheckNet = check;
            closeNetDialog();
            // On wifi or with checking off, autoplay is set and the stream opens at once.
            if (check && isMobileNet()) {
                // 网络
                dealPlayOpen();
                if (!mConfig.mIsMini) {
                    showNetHintDialog();
                    isAutoPlay = false;
                }
            } else {
                isAutoPlay = true;
                playVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 启动云点播
     *
     * @param check
     * @param showHint 是否显示非WIFI网络提示
     */
    public void playVideo(boolean check, boolean showHint) {
        // Same flow as playVideo(check), except that the caller decides whether the mobile-network
        // hint appears.
        try {
            mIsCheckNet = check;
            closeNetDialog();
            if (check && isMobileNet()) {
                // 网络
                dealPlayOpen();
                if (showHint) {
                    showNetHintDialog();
                    isAutoPlay = false;
                }
            } else {
                isAutoPlay = true;
                playVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 开始播放
     */
    private void playVideo() {
        // Clears the cover, hint and error views, shows loading, then opens or resumes.
        try {
            if (mUiManager != null) {
                // 网络提示消失
                mUiManager.removeOpenView();
                mUiManager.removeNetHintView();
                mUiManager.removeErrorView();
            }
            buffering(21);
            // From IDLE or ERROR a new open is made; if the player is paused it resumes; in any
            // other state only the loading spinner changes.
            if ((mPlay_State == PLAY_STATE.PLAY_IDLE || mPlay_State == PLAY_STATE.VIDEO_ERROR)) {
                // 打开mediaplayer
                if (TextUtils.isEmpty(mode)) {
                    mode = getCurrentDefn();
                }
                // For example, with mode empty and current definition "hd", openMediaPlayer("hd")
                // is called and mode keeps "hd".
                openMediaPlayer(mode);
            } else if (mMediaPlayer.isPauseing()) {
                informStartPlay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 打开播放器
     */
    public void openMediaPlayer(String mMode) {
        TLog.info("demo_video", "openMediaPlayer");
        // Types 1 to 3 open by vid and user info; types 4 and 5 open by URL; any other type opens
        // nothing.
        if (mVideoType == 1
                || mVideoType == 2
                || mVideoType == 3) {
            mMediaPlayer.updatePlayerVideoView(mVideoView);
            // The stream starts from mCurrentPostion, which setCurrentPostion and reOpen set and
            // stopVideo resets to 0.
            mMediaPlayer
                    .openMediaPlayer(mContext, mUserInfo, mVideoInfo, mMode,
                            mCurrentPostion, 0);
        } else if (mVideoType == 4
                || mVideoType == 5) {
            // An empty URL skips the open entirely, leaving the loading view up.
            if (!TextUtils.isEmpty(mMediaUrl)) {
                mMediaPlayer.updatePlayerVideoView(mVideoView);
                mMediaPlayer.openMediaPlayerByUrl(mContext, mMediaUrl,
                        mCurrentPostion, 0);
            }
        }
    }

    /**
     * 设置视频信息
     *
     * @param uininfo
     * @param info
     */
    public void SetVideoInfo(TVK_UserInfo uininfo, TVK_PlayerVideoInfo info) {
        // 缓存下播放信息
        if (info != null) {
            // A null info keeps the old mVideoInfoUI; otherwise a new one is built, and the chosen
            // definition is carried over so a reopen keeps it.
            DefnInfoUI defnUi = null;
            if (mVideoInfoUI != null) {
                defnUi = mVideoInfoUI.getmCurDefn();
            }
            mVideoInfoUI = new VideoInfoUI();
            mVideoInfoUI.setmVid(info.getVid());
            mVideoInfoUI.setmCid(info.getCid());
            mVideoInfoUI.setmPlayType(info.getPlayType());
            mVideoInfoUI.setmUserInfo(uininfo);
            mVideoInfoUI.setmVideoInfo(info);
            mVideoInfoUI.setmCurDefn(defnUi);
        }
    }

    /***
     * 设置视频的列表信息
     *
     * @param info
     */
    public void SetNetVideoInfo(TVK_NetVideoInfo info) {
        // Converts the SDK definition list into DefnInfoUI items and picks the current one.
        if (mVideoInfoUI != null) {
            if (info != null) {
                if (TextUtils.isEmpty(mVideoInfoUI.getmTitle())) {
                    mVideoInfoUI.setmTitle(info.getmTitle());
                }
                // 获取清晰度列表和当前的清晰度信息
                List<DefnInfoUI> defnInfoList = new ArrayList<DefnInfoUI>();
                // The SDK's current definition is used only when none was chosen yet; the loop
                // below may still swap in the matching list entry.
                if (mVideoInfoUI.getmCurDefn() == null
                        && info.getCurDefinition() != null) {
                    DefnInfoUI defninfo = new DefnInfoUI();
                    defninfo.setmDefn(info.getCurDefinition().getmDefn());
                    // An empty name is replaced with "", so the shown name is never null.
                    if (TextUtils.isEmpty(info.getCurDefinition().getmDefnName())) {
                        info.getCurDefinition().setmDefnName("");
                    }
                    defninfo.setmDefnShowName(info.getCurDefinition()
                            .getmDefnName());
                    defninfo.setIsVip(info.getCurDefinition().isVip());
                    mVideoInfoUI.setmCurDefn(defninfo);
                }
                if (info.getDefinitionList() != null) {
                    // For a list of "sd" and "hd" with current "hd", both items are added and the
                    // "hd" item becomes the current definition.
                    for (int i = 0; i < info.getDefinitionList().size(); i++) {
                        DefnInfoUI defn = new DefnInfoUI();
                        defn.setmDefn(info.getDefinitionList().get(i).getmDefn());
                        defn.setmDefnShowName(info.getDefinitionList().get(i)
                                .getmDefnName());
                        defn.setIsVip(info.getDefinitionList().get(i)
                                .isVip());
                        if (info.getCurDefinition() != null && info.getCurDefinition().getmDefn()
                                .equals(info.getDefinitionList().get(i).getmDefn())) {
                            mVideoInfoUI.setmCurDefn(defn);
                        }
                        defnInfoList.add(defn);
                    }
                } else {
                    // Without a list, the list holds just the current definition, which may be
                    // null.
                    defnInfoList.add(mVideoInfoUI.getmCurDefn());
                }
                mVideoInfoUI.setmDefnList(defnInfoList);
                mVideoInfoUI.setmExem(info.getmExem());
                mVideoInfoUI.setmDuration(info.getDuration());
            }
        }
    }


    /****
     * 播放出错时调用
     *
     * @param errorType
     * @param errorCode
     * @param extra
     * @param detailInfo
     * @param more
     */
    public void dealError(int errorType, int errorCode, int extra, String detailInfo,
                          Object more) {
        // Shown only when the configuration has a controller; the overlay is raised to the top
        // first.
        if (mUiManager != null && mConfig.mHaveController) {
            if (mVideoGroupView != null) {
                mVideoGroupView.removeView(mUiManager);
                mVideoGroupView.addView(mUiManager);
            }
            mUiManager.playerror(errorType, errorCode, extra, detailInfo, more);
        }
    }

    /***
     * 播放完成后调用
     */
    public void dealPlayComplete(boolean recommend) {
        // Same raise-then-show step as dealError, for the completion view.
        if (mUiManager != null && mConfig.mHaveController) {
            if (mVideoGroupView != null) {
                mVideoGroupView.removeView(mUiManager);
                mVideoGroupView.addView(mUiManager);
            }
            mUiManager.playComplete(recommend);
        }
    }

    /***
     * 打开播放器时的ui
     */
    public void dealPlayOpen() {
        // Shows the cover image; autoplay is cleared here, so only a later playVideo or a play
        // click starts playback.
        if (mUiManager != null && mConfig.mHaveController) {
            if (mVideoGroupView != null) {
                mVideoGroupView.removeView(mUiManager);
                mVideoGroupView.addView(mUiManager);
            }
            mUiManager.openPlayer(mVideoImgUrl);
            isAutoPlay = false;
        }
    }

    /**
     * Receives the trimmed danmu text from the input dialog.
     */
    public interface SendDanmuCallback {
        void onSendDanmuResult(String result);
    }

    // 一次播放的数据
    private String mFrom;
    /**
     * Read for mini mode, controller presence, danmu and autoplay; it is never null after init.
     */
    private UIconfig.CONFIG mConfig;

    @Override
    public void setOnControllerClickListener(
            TVK_IMediaPlayer.OnControllerClickListener onControllerClickListener) {
        // Affects mPlayerLis routing and the default handler only; the player keeps the listener
        // it got in configListeners.
        mOnControllerClickListener = onControllerClickListener;
    }

    @Override
    public void setOnVideoSizeChangedListener(
            TVK_IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener) {
        // Called by resetPlayerView with the new layout size.
        mOnVideoSizeChangedListener = onVideoSizeChangedListener;
    }

    /** 重置UIManager */
    public void resetUIManager() {
        // Removes the four overlay pages but keeps the overlay attached, unlike resetUI.
        if (mUiManager != null) {
            mUiManager.removeErrorView();
            mUiManager.removeCompleteView();
            mUiManager.removeOpenView();
            mUiManager.removeNetHintView();
        }
    }

    @Override
    public void setLike(boolean mIsLike) {
        if (mUiManager != null) {
            mUiManager.setLike(mIsLike);
        }
    }

    /**
     * 返回是否设置了更多视频
     */
    @Override
    public boolean isHaveRec() {
        // Always reports no recommended videos.
        return false;
    }

    private SendDanmuCallback mSendDanmuCallback;
    /**
     * Input field of the most recent danmu dialog; showKeyboard targets it.
     */
    ResetCopyActionEditText editText;

    /** 弹幕输入框 */
    public CommonDialog createChatRoomDialog(Context context) {
        // Each call builds a new dialog and replaces editText with its field.
        final CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setContentView(R.layout.danmu_input_view);
        editText = (ResetCopyActionEditText) commonDialog
                .findViewById(R.id.et_input_content);
        final Button btnSend = (Button) commonDialog.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before checking, so it closes even when the input is
                // refused.
                UIUtil.hideSoftInput(mContext, editText.getWindowToken());
                String msg = editText.getText().toString().trim();
                int length = msg.length();
                if (TextUtils.isEmpty(msg)) {
                    UIUtil.showToast(mContext, "请输入内容!", false);
                } else if (length >= MAX_INPUT_LENGTH) {
                    UIUtil.showToast(mContext, String.format("您输入的内容太长，请保持在%d字以内", MAX_INPUT_LENGTH), false);
                } else {
                    // Within 2000 ms of the last send the text is dropped without a message, but
                    // the dialog still closes.
                    if (System.currentTimeMillis() - lastSendTime > 2000) {
                        lastSendTime = System.currentTimeMillis();
                        if (mSendDanmuCallback != null) {
                            mSendDanmuCallback.onSendDanmuResult(msg);
                        }
                    }
                    commonDialog.dismiss();
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Send is enabled only for non-blank text, so spaces alone keep it disabled.
                int length = editText.getText().toString().trim().length();
                if (length > 0) {
                    btnSend.setEnabled(true);
                } else {
                    btnSend.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // A bottom, full-width, undimmed dialog leaves the video visible above it.
        commonDialog.setDimAmount(0);
        commonDialog.setGravity(Gravity.BOTTOM);
        commonDialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        commonDialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        return commonDialog;
    }

    /**
     * Called 200 ms after the dialog is shown, so the field exists and can take focus.
     */
    public void showKeyboard() {
        if (editText != null) {
            //设置可获得焦点
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            //请求获得焦点
            editText.requestFocus();
            //调用系统输入法
            InputMethodManager inputManager = (InputMethodManager) editText
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editText, 0);
        }
    }

    // 21: 开始缓冲，显示loading；22: 缓冲结束，隐藏loading
    private void buffering(final int msg) {
        // The code goes into mMsg before posting; two quick calls both run with the later value.
        mMsg = msg;
        MainLooper.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call raises the overlay before switching the loading view.
                if (mUiManager != null) {
                    if (mVideoGroupView != null) {
                        mVideoGroupView.removeView(mUiManager);
                        mVideoGroupView.addView(mUiManager);
                    }
                    if (mMsg == 21) {
                        mUiManager.ShowLoading();
                    }
                    if (mMsg == 22) {
                        mUiManager.HideLoading();
                    }
                }
            }
        });
    }

    @Override
    public void informJustStart() {
        MainLooper.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mUiManager.showController(false);
                if (mVideoGroupView != null && mUiManager != null && !mIsMin) {
                    mVideoGroupView.removeView(mUiManager);
                    mVideoGroupView.addView(mUiManager);
                }
                if (mUiManager != null) {
                    mUiManager.startPlay();
                }
            }
        });
    }

    /** 更新播放时长 */
    public void upDatePlayTime(int playtime) {
        if (mVideoInfoUI != null) {
            mVideoInfoUI.setmPlayTime(playtime);
        }
    }

    /**
     * Returns 0 before any video info exists.
     */
    public int getCurrentPlayTime() {
        return mVideoInfoUI != null ? mVideoInfoUI.getmPlayTime() : 0;
    }

    /**
     * Returns "" when no definition is known, which playVideo then passes on as the mode.
     */
    public String getCurrentDefn() {
        return mVideoInfoUI != null
                && mVideoInfoUI.getmCurDefn() != null ? mVideoInfoUI
                .getmCurDefn().getmDefn() : "";
    }

    /**
     * Returns the title only once a current definition is set; before that it gives "".
     */
    public String getTitle() {
        return mVideoInfoUI != null
                && mVideoInfoUI.getmCurDefn() != null ? mVideoInfoUI
                .getmTitle() : "";
    }

    @Override
    public void informPreLoad() {
        MainLooper.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mVideoInfoUI != null
                        && !TextUtils.isEmpty(mVideoInfoUI.getmVid())
                        && !mVideoInfoUI.getmVid().equals(mPreLoadVid)) {
                    mPreLoadVid = mVideoInfoUI.getmVid();
                    mHandler.sendEmptyMessage(PRELOADING);
                }
            }
        });
    }

    @Override
    public void dealMiniWindow(boolean mIsMini) {
        if (mIsMini && mUiManager != null) {
            mVideoGroupView.removeView(mUiManager);
            mIsMin = true;
        } else {
            if (mUiManager != null) {
                mIsMin = false;
                mVideoGroupView.removeView(mUiManager);
                mVideoGroupView.addView(mUiManager);
            }
        }
    }


    @Override
    public void resetUI() {
        //移除所有的view保证下一次不会出错
        MainLooper.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mUiManager != null && mVideoGroupView != null) {
                    mUiManager.removeAllViews();
                    mVideoGroupView.removeView(mUiManager);
                }
            }
        });
    }

    @Override
    public void onSurfaceDestoryed() {
        // The cast applies before the division, so 300 s of play time and a position of 45,500 ms
        // give 300 - 45 = 255.
        if (mVideoInfoUI != null && mMediaPlayer != null) {
            mVideoInfoUI.setmPlayTime(mVideoInfoUI.getmPlayTime()
                    - (int) mMediaPlayer.getCurrentPostion() / 1000);
        }
    }

    @Override
    public void onSurfaceCreated() {
    }

    @Override
    public boolean ontouchevent(MotionEvent event) {
        if (mUiManager != null) {
            return mUiManager.dealOntouch(event);
        }
        return false;
    }

    @Override
    public void sendDanmuClickListener(SendDanmuCallback callback) {
        // Stored for the input dialog's send button.
        mSendDanmuCallback = callback;
    }

    @Override
    public void informJustResume() {
        MainLooper.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mUiManager != null) {
                    mUiManager.showController(false);
                    mUiManager.HideLoading();
                }
                if (mVideoGroupView != null && mUiManager != null && !mIsMin) {
                    mVideoGroupView.removeView(mUiManager);
                    mVideoGroupView.addView(mUiManager);
                }
                if (mUiManager != null) {
                    mUiManager.resumePlaying();
                }
            }
        });
    }

    @Override
    public void informJustPause() {
        MainLooper.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mUiManager != null) {
                    mUiManager.showController(false);
                }
                if (mUiManager != null) {
                    mUiManager.HideLoading();
                }
                if (mVideoGroupView != null && mUiManager != null && !mIsMin) {
                    mVideoGroupView.removeView(mUiManager);
                    mVideoGroupView.addView(mUiManager);
                }
                if (mUiManager != null) {
                    mUiManager.pausePlaying();
                }
            }
        });
    }

    /***
     * 暂停播放视频
     */
    public void pauseVideo() {
        // A plain pause keeps autoplay, so onResume can restart playback.
        this.pauseVideo(false);
    }

    public void pauseVideo(boolean force) {
        TLog.info("demo_video", "pauseVideo");
        try {
            // A forced pause of an already paused player clears autoplay, so onResume will not
            // restart it.
            if (force) {
                if (mMediaPlayer != null && mMediaPlayer.isPauseing()) {
                    //当播放停止时取消播放标志
                    isAutoPlay = false;
                }
            }
            // Pauses only an active stream; VIDEO_PREPARED then marks it as paused for
            // startPlayOnClick.
            if (mPlay_State == PLAY_STATE.VIDEO_PLAYING && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mPlay_State = PLAY_STATE.VIDEO_PREPARED;
                informJustPause();
            }
            // 释放屏幕常亮锁
            if (wakeLock != null) {
                wakeLock.setReferenceCounted(false);
                wakeLock.release();
            }
            unRegisterReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts only when the surface is ready, autoplay is on and the player is paused, as after a
     * non-forced pauseVideo.
     */
    public void onResume() {
        TLog.info("demo_video", "mVideoView.onResume");
        if (mVideoView != null && mVideoView.isSurfaceReady() && isAutoPlay
                && mMediaPlayer.isPauseing()) {
            mPlay_State = PLAY_STATE.VIDEO_PLAYING;
            informStartPlay();
        }
    }

    /**
     * Resets to IDLE so the next playVideo opens again, and clears the listener flag so they are
     * registered anew.
     */
    public void stopPlaying() {
        // 释放屏幕常亮锁
        if (wakeLock != null) {
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
        }
        unRegisterReceiver();
        if (mMediaPlayer != null) {
            mIsListenerInit = false;
            mPlay_State = PLAY_STATE.PLAY_IDLE;
        }
        if (mUiManager != null) {
            mUiManager.HideLoading();
        }
        // The overlay is emptied and detached before stopPlay is called on it.
        if (mUiManager != null && mVideoGroupView != null) {
            mUiManager.removeAllViews();
            mVideoGroupView.removeView(mUiManager);
            mUiManager.stopPlay(false);
        }
    }

    /**
     * Start position for the next open, in the units the player's open call takes.
     */
    public void setCurrentPostion(long currentPostion) {
        mCurrentPostion = currentPostion;
    }

    /** 停止播放视频 */
    public void stopVideo() {
        // Resets the resume position to 0 before stopping, so the next open starts from the
        // beginning.
        TLog.info("demo_video", "stopVideo");
        try {
            closeNetDialog();
            if (mMediaPlayer != null) {
                mCurrentPostion = 0;
                mMediaPlayer.stop();
            }
            stopPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 释放
     */
    public void release() {
        // Releases the player and removes its view; the fields keep their references.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            if (mVideoView != null) {
                mVideoLayoutView.removeView((View) mVideoView);
            }
            resetUI();
        }
    }

    /***
     * 转为全屏或者窗口播放
     *
     * @param full
     */
    public void resetPlayerView(boolean full) {
        // Entering fullscreen forces landscape and fullscreen flags, saves the layout size and
        // stretches the layout to MATCH_PARENT.
        if (full) {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mContext.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            ViewGroup.LayoutParams params = mVideoLayoutView.getLayoutParams();
            // Saved here and restored below; for example, a 720 by 405 window comes back at that
            // size.
            mLastHeigth = params.height;
            mLastWidth = params.width;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoLayoutView.setLayoutParams(params);
            // 竖屏变横屏，需要重新修改各个视频view的大小
            if (mOnVideoSizeChangedListener != null) {
                // The listener gets MATCH_PARENT values, not pixel sizes.
                mOnVideoSizeChangedListener.onVideoSizeChanged(mMediaPlayer,
                        params.width, params.height);
            }
            if (mUiManager != null) {
                mUiManager.startPlayDanmu();
            }
        } else {
            // Leaving fullscreen stops danmu, forces portrait, clears the fullscreen and no-limits
            // flags, and restores the saved size.
            if (mUiManager != null) {
                mUiManager.stopPlayDanmu();
            }
            WindowManager.LayoutParams attrs = mContext.getWindow()
                    .getAttributes();
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Masking out only the fullscreen bit keeps the other window flags.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mContext.getWindow().setAttributes(attrs);
            mContext.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            ViewGroup.LayoutParams params = mVideoLayoutView.getLayoutParams();
            params.height = mLastHeigth;
            params.width = mLastWidth;
            mVideoLayoutView.setLayoutParams(params);
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(mMediaPlayer,
                        mLastWidth, mLastHeigth);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mUiManager != null && mUiManager.isFixController()) {
                return true;
            } else if (mConfig.mIsMini) {
                if (Utils.getScreenOrientation(mContext) == 2) {
                    resetPlayerView(false);
                    return true;
                }
            }
        }
        return false;
    }

    // ///////////////////网络监听//////////////////////////
    private boolean isRegisterNet = false;
    /**
     * Filled when registerNetReceiver registers the receiver.
     */
    private IntentFilter filter = new IntentFilter();
    private NetworkBroadcastReceiver netReceiver = new NetworkBroadcastReceiver();
    /**
     * Set only in playVideoByMobileNet, once the user agrees to mobile data; it then stops the
     * receiver and reOpen from asking again.
     */
    private boolean isPlayOnMobileNet = false;
    /**
     * Built in init; all release sites make it non-counted first.
     */
    private PowerManager.WakeLock wakeLock;
    /***
     * 网络监听：未允许移动网络播放时，切到移动网络则暂停并提示
     */
    protected class NetworkBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null
                    && intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connMgr = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null) {
                    int netType = networkInfo.getType();
                    if (!isPlayOnMobileNet) {
                        if (networkInfo.isAvailable()
                                && networkInfo.isConnected()
                                && netType == ConnectivityManager.TYPE_MOBILE
                                && getPlayState() != PLAY_STATE.VIDEO_ERROR) {
                            pauseVideo();
                            showNetHintDialog();
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示非WIFI网络提示
     */
    private void showNetHintDialog() {
        // Does nothing until attachTo has created the overlay.
        if (mUiManager != null) {
            mUiManager.showNetHint();
        }
    }

    /*** 注册网络变化的回调 */
    private void registerNetReceiver() {
        // Registers only when checks were requested and not already registered, so the receiver is
        // never registered twice.
        if (!isRegisterNet && mIsCheckNet) {
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(netReceiver, filter);
            isRegisterNet = true;
        }
    }

    /**
     * 反注册网络变化
     */
    private void unRegisterReceiver() {
        // The flag keeps unregisterReceiver from being called for a receiver that is not
        // registered.
        if (isRegisterNet) {
            mContext.unregisterReceiver(netReceiver);
            isRegisterNet = false;
        }
    }

    /***
     * 关闭网络的dialog
     */
    private void closeNetDialog() {
        if (mUiManager != null) {
            mUiManager.removeNetHintView();
        }
    }

    /***
     * 判断当前是否为移动网络
     *
     * @return
     */
    private boolean isMobileNet() {
        // 获取网络情况
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only for an available, connected mobile network; wifi, other types or no network
        // give false.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isAvailable() && ni.isConnected()) {
            if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }

    /****************************** 播放器UI回调 ********************************/
    UIControllerListener mPlayerLis = new UIControllerListener() {

        // Before preparation (any state other than PREPARED or PLAYING) the click only records
        // VIDEO_START, and onVideoPrepared then starts playback.
        @Override
        public void startPlayOnClick(boolean isPlay) {
            if (mMediaPlayer != null) {
                if (mPlay_State == PLAY_STATE.VIDEO_PREPARED
                        || mPlay_State == PLAY_STATE.VIDEO_PLAYING) {
                    // Play starts the player, takes the lock and registers the receiver; pause
                    // does the reverse and marks the state PREPARED.
                    if (isPlay) {
                        if (mPlay_State == PLAY_STATE.VIDEO_PREPARED) {
                            mPlay_State = PLAY_STATE.VIDEO_PLAYING;
                        }
                        mMediaPlayer.start();
                        // 保持屏幕常亮
                        if (wakeLock != null) {
                            wakeLock.acquire();
                        }
                        registerNetReceiver();
                    } else {
                        mMediaPlayer.pause();
                        mPlay_State = PLAY_STATE.VIDEO_PREPARED;
                        // 释放屏幕常亮锁
                        if (wakeLock != null) {
                            wakeLock.setReferenceCounted(false);
                            wakeLock.release();
                        }
                        unRegisterReceiver();
                    }
                } else {
                    mPlay_State = PLAY_STATE.VIDEO_START;
                }
            }

        }

        @Override
        public void seekPlayOnClick(int msec) {
            // Forwards the seek position unchanged to the player.
            mMediaPlayer.seekTo(msec);
        }

        @Override
        public long getPlayPostion() {
            return mMediaPlayer.getCurrentPostion();
        }

        @Override
        public void fullScreenOnClick() {
            if (mOnControllerClickListener != null) {
                mOnControllerClickListener.onFullScreenClick(null);
            }
        }

        @Override
        public long getTotlePlayTime() {
            return mMediaPlayer.getDuration();
        }

        @Override
        public void preLoading() {
        }

        @Override
        public VideoInfoUI getVideoInfoUI() {
            return mVideoInfoUI;
        }

        @Override
        public int getTryTime() {
            // Trial time comes from mVideoInfoUI, which must exist when the overlay asks.
            return mVideoInfoUI.getmPlayTime();
        }

        @Override
        public void reOpen(int time, String vid, String defn,
                           TVK_NetVideoInfo.RecommadInfo info) {
            if (mMediaPlayer != null && mUiManager != null) {
                if (defn == null) {
                    defn = mVideoInfoUI.getmCurDefn() != null ? mVideoInfoUI
                            .getmCurDefn().getmDefn() : null;
                }
                if (vid != null) {
                    mVideoInfoUI.getmVideoInfo().setVid(vid);
                    mVideoInfoUI.getmVideoInfo().setCid(vid);
                }
                // 重新播放时要判断是否需要切换到移动网络播放
                if (!isPlayOnMobileNet && isMobileNet() && mIsCheckNet) {
                    showNetHintDialog();
                } else {
                    mMediaPlayer.stop();
                    resetUIManager();
                    buffering(21);
                    isAutoPlay = true;
                    mCurrentPostion = time;
                    mVideoInfo = mVideoInfoUI.getmVideoInfo();
                    mUserInfo = mVideoInfoUI.getmUserInfo();
                    openMediaPlayer(defn);
                }
                // The click listener is told in both branches.
                if (mOnControllerClickListener != null) {
                    mOnControllerClickListener.onReopenClick(info);
                }
            }
        }

        @Override
        public void exitFullScreen() {
            // Handled like the back key in fullscreen, through UIClickResponse.
            UIClickResponse(UIconfig.RESPANSESTATE.BACK_CLICK_ON_FULLSCREEN);
        }

        @Override
        public boolean onTouch(MotionEvent event) {
            return false;
        }

        @Override
        public void UIClickResponse(UIconfig.RESPANSESTATE state) {
            if (state == UIconfig.RESPANSESTATE.ATTATION_CLICK) {
                if (mOnControllerClickListener != null) {
                    mOnControllerClickListener.onAttationClick((mVideoInfoUI == null) ? null
                            : mVideoInfoUI.getmVideoInfo());
                }
            } else if (state == UIconfig.RESPANSESTATE.BACK_CLICK) {
                if (mOnControllerClickListener != null) {
                    mOnControllerClickListener.onBackClick((mVideoInfoUI == null) ? null
                            : mVideoInfoUI.getmVideoInfo());
                }
            } else if (state == UIconfig.RESPANSESTATE.CACHE_CLICK) {
                if (mOnControllerClickListener != null) {
                    mOnControllerClickListener.onCacheClick((mVideoInfoUI == null) ? null
                            : mVideoInfoUI.getmVideoInfo());
                }
            } else if (state == UIconfig.RESPANSESTATE.BACK_CLICK_ON_FULLSCREEN) {
                if (mOnControllerClickListener != null) {
                    mOnControllerClickListener
                            .onBackOnFullScreenClick((mVideoInfoUI == null) ? null
                                    : mVideoInfoUI.getmVideoInfo());
                }
            }
        }

        @Override
        public void setVideoScaleParam(int type, int screenWidth, float ratio) {
            mMediaPlayer.setVideoScaleParam(type, screenWidth, ratio);
        }

        @Override
        public void setXYaxis(int mode) {
            mMediaPlayer.setXYaxis(mode);
        }

        @Override
        public void CaptureImage(final String path, final String name) {
            mMediaPlayer.setOnCaptureImageListener(new TVK_IMediaPlayer.OnCaptureImageListener() {

                @Override
                public void onCaptureImageSucceed(TVK_IMediaPlayer mplayer,
                                                  int width, int height, int picType, Bitmap bmp) {
                    FileOutputStream fout = null;
                    try {
                        File savePath = new File(path);
                        // Directory and file failures are only logged, and writing is still tried.
                        if (!savePath.exists()) {
                            if (!savePath.mkdirs()) {
                                TLog.debug(TAG, "mkdirs fail");
                            }
                        }
                        File saveFile = new File(path, name);
                        if (saveFile.exists()) {
                            if (!saveFile.delete()) {
                                TLog.debug(TAG, "delete file fail");
                            }
                        }
                        fout = new FileOutputStream(saveFile);
                        // PNG compression is lossless, so the 90 quality value has no effect.
                        bmp.compress(Bitmap.CompressFormat.PNG, 90, fout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fout != null) {
                            try {
                                fout.flush();
                                fout.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

                @Override
                public void onCaptureImageFailed(TVK_IMediaPlayer mplayer, int id,
                                                 int errorCode) {
                }
            });
            try {
                mMediaPlayer.captureImageInTime(0, 0);
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public void startDanmu() {
            if (mUiManager != null) {
                mUiManager.startPlayDanmu();
            }
        }

        @Override
        public void stopDanmu() {
            if (mUiManager != null) {
                mUiManager.stopPlayDanmu();
            }
        }

        @Override
        public void sendDanmuClick() {
            createChatRoomDialog(mContext).show();
            MainLooper.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard();
                }
            }, 200L);
        }

        @Override
        public void startDanmuOnClick(boolean isSelect) {
        }

        @Override
        public void hideLoading() {
            if (mUiManager != null) {
                mUiManager.HideLoading();
            }
        }

        @Override
        public void playVideoByMobileNet(boolean isContinue) {
            if (isContinue) {
                isAutoPlay = true;
                playVideo();
                isPlayOnMobileNet = true;
            } else {
                if (mConfig.mIsMini) {
                    closeNetDialog();
                } else {
                    mContext.finish();
                }
            }
        }
    };

}
