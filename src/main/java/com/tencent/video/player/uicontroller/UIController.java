/*
 * Binds a player and video view from the TVK SDK into a host ViewGroup and lays a UIManager
 * overlay on top of them for the cover, loading, error and end views. It also drives play, pause,
 * stop, full screen, the mobile-network prompt, audio focus, the wake lock and play-time
 * statistics. The constructor registers Activity lifecycle callbacks. attachTo or reattachTo then
 * runs initPlayer, configListeners and createUiManager, in that order. configListeners
 * dereferences videoView and mediaPlayer on its first run, so one of those attach calls must come
 * before openVideo. openVideo and handleNetworkChoice lead through resumePlayback to openPlayer,
 * and the player callbacks then move playState through VIDEO_NETINFO to VIDEO_PLAYING or
 * VIDEO_ERROR. The static UIconfig flags are shared with every other user of UIconfig:
 * enableGesture gates auto-start and resume, and enableAnimation gates full-screen handling.
 */
package com.tencent.video.player.uicontroller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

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
import com.tencent.video.player.PlayerManager;
import com.tencent.video.player.uicontroller.api.IUIController;
import com.tencent.video.player.uicontroller.config.UIconfig;
import com.tencent.video.player.utils.VideoPlayerUtils;

import java.util.ArrayList;
import java.util.Properties;

public class UIController implements IUIController {

    /**
     * States written only by this controller. VIDEO_PREPARED also marks a paused video, and
     * VIDEO_START is a request to start once the player reports it is prepared. PLAY_IDLE is set
     * at construction, on completion and by stopPlaying.
     */
    public static enum PLAY_STATE {
        PLAY_IDLE, VIDEO_NETINFO, VIDEO_PREPARED, VIDEO_PLAYING, VIDEO_START, VIDEO_ERROR
    }

    /**
     * Rebuilt by updateVideoInfo and filled in by fillNetVideoInfo. A rebuild keeps the previous
     * definition, so a definition the user chose survives reopening.
     */
    protected VideoInfoUI videoInfo = null;
    protected TVK_IMediaPlayer mediaPlayer;
    /**
     * Guards configListeners so listeners are installed once per player. stopPlaying clears it, so
     * a player created after a release gets its own listeners.
     */
    protected boolean playerInitialized = false;
    protected UIManager uiManager;
    protected ViewGroup videoGroupView;
    protected Activity activity;
    protected PLAY_STATE playState = PLAY_STATE.PLAY_IDLE;
    /**
     * Set only by the lifecycle callbacks, and only for an Activity with the same component name.
     * The preparing and prepared callbacks return early while it is false, so no UI work is done
     * for a paused Activity.
     */
    private boolean activityResumed = true;

    private AudioManager audioManager;

    /**
     * Only permanent focus loss pauses playback. Transient loss and ducking are logged and
     * otherwise ignored.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            TLog.d("UIController", "onAudioFocusChange focusChange:" + focusChange);
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS && isPlaying()) {
                pause();
            }
        }
    };

    /**
     * Installed on the root only when enableAnimation is true at attach time. In portrait, back is
     * not consumed even when full screen is enabled.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            boolean ret = false;
            // In landscape, with full screen enabled, back leaves full screen and the key is
            // consumed. Otherwise false lets back reach the Activity.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)
                    && UIconfig.enableAnimation
                    && (Utils.getScreenOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE)) {
                setFullScreen(false);
                ret = true;
            }
            return ret;
        }
    };

    /**
     * Registered only while playback runs with pendingNetworkCheck set. It is unregistered on
     * pause, error, completion and stop, so it reacts only to network changes made during active
     * playback.
     */
    protected class NetworkBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent != null) && (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))) {
                NetworkInfo networkInfo = ((ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (networkInfo != null) {
                    int typeInt = networkInfo.getType();
                    // A switch to mobile data pauses and prompts unless the
                    // user already chose to keep watching, and nothing happens in the error state.
                    if ((!userAcceptedMobile) && (networkInfo.isAvailable()) && (networkInfo.isConnected())
                            && (typeInt == ConnectivityManager.TYPE_MOBILE)) {
                        if (getPlayState() != PLAY_STATE.VIDEO_ERROR) {
                            UIController.this.pause();
                            showNetworkDialog();
                        }
                    }
                }
            }
        }
    }

    private TVK_IProxyFactory proxyFactory = null;
    private IVideoViewBase videoView = null;
    protected PowerManager.WakeLock wakeLock;
    /**
     * Built on first use by showNetworkDialog and then reused, so repeated prompts never stack
     * dialogs.
     */
    private Dialog networkDialog;
    private NetworkBroadcastReceiver networkReceiver;
    /**
     * Tracks registration so that registerReceiver is never called twice and unregisterReceiver
     * never runs for an unregistered receiver, which Android rejects with an
     * IllegalArgumentException.
     */
    private boolean receiverRegistered;
    /**
     * Keeps traceEventStart and traceEventEnd strictly alternating. A second start without an end,
     * or an end without a start, is skipped.
     */
    private boolean statisticsStarted;
    /**
     * Starts empty. CONNECTIVITY_ACTION is added on each registration.
     */
    private IntentFilter intentFilter;
    /**
     * The value last passed to handleNetworkChoice. While it is false the receiver is never
     * registered and the recommendation path never prompts.
     */
    private boolean pendingNetworkCheck = false;
    /**
     * Set to true only by the dialog's continue button, and nothing in this class sets it back.
     * After that, neither the receiver nor onRecommendSelected prompts again for this controller.
     */
    private boolean userAcceptedMobile = false;
    /**
     * 最近一次请求的加载状态：21 显示加载中，22 隐藏加载中
     */
    private int infoWhat;

    /**
     * Optional host callback for start, error, buffering, switch and frame-capture events. Every
     * use checks it for null.
     */
    protected MediaPlayerListener mediaPlayerListener;

    /**
     * Holds the vid argument of openVideo when the play type is not 1, 2 or 3. openPlayer uses it
     * for types 4 and 5.
     */
    String playUrl;

    /**
     * 构造函数
     * 
     * @param context
     *            activity
     */
    public UIController(Activity context) {
        // The Activity is kept for the controller's whole life. It supplies the Application for
        // callbacks and audio, the window for full screen, and the context for the player,
        // receiver and dialog.
        activity = context;
        Utils.initDisplayMetrics(activity);
        // These are static, so constructing a controller resets both flags for every other
        // controller in the process.
        UIconfig.enableGesture = true;
        UIconfig.enableAnimation = true;
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on while held. It is acquired when playback
        // starts and released on pause, error, completion and stop.
        wakeLock = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "TGP Video Lock");
        // The receiver is created here but registered only by registerNetworkReceiver.
        networkReceiver = new NetworkBroadcastReceiver();
        receiverRegistered = false;
        intentFilter = new IntentFilter();

        // 监听当前Activity的resume/pause状态
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (isSameActivity(activity)) {
                    activityResumed = true;
                    TLog.d("UIController", "UIController onActivity onActivityResumed");
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (isSameActivity(activity)) {
                    activityResumed = false;
                    TLog.d("UIController", "UIController onActivity onActivityPaused");
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                TLog.d("UIController", "");
            }

            // Matches on package and class name, not on identity. A second instance of the same
            // Activity class, for example one further down the back stack, also updates
            // activityResumed.
            private boolean isSameActivity(Activity other) {
                ComponentName ownName = UIController.this.activity.getComponentName();
                ComponentName otherName = other.getComponentName();
                return ownName.getPackageName().equals(otherName.getPackageName())
                        && otherName.getClassName().equals(ownName.getClassName());
            }
        };
        // Registered here and again by the next attach after stopPlaying, and removed only in
        // stopPlaying. A controller that is never stopped stays registered with the Application.
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        callbacksRegistered = true;
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private boolean callbacksRegistered;

    /**
     * Replaces any previous listener. Null turns all host notifications off.
     */
    public void setMediaPlayerListener(MediaPlayerListener listener) {
        mediaPlayerListener = listener;
    }

    /**
     * Writes the shared static flag, so it also turns on or off the back-key exit, the end page
     * and the full-screen back handling of every controller.
     */
    public void setFullScreenEnabled(boolean enabled) {
        UIconfig.enableAnimation = enabled;
    }

    /**
     * Read by the network receiver and the dialog's cancel button to decide whether to act.
     */
    public PLAY_STATE getPlayState() {
        return playState;
    }

    public TVK_IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    protected TVK_UserInfo userInfo;
    protected TVK_PlayerVideoInfo playerVideoInfo;
    protected int playType;

    /**
     * Builds fresh user and video info and picks the source from the play type. Nothing is played
     * here; the cover page is shown, and playback begins later through handleNetworkChoice or
     * resumePlayback.
     */
    public void openVideo(Context context, String uin, String vid, PlayerManager.VideoType videoType) {
        userInfo = new TVK_UserInfo();
        // The login cookie is always empty. Only the uin identifies the user.
        userInfo.setLoginCookie("");
        userInfo.setUin(uin);

        playerVideoInfo = new TVK_PlayerVideoInfo();
        playerVideoInfo.setDrm(false);

        // The numeric code decides the route in openPlayer: 1, 2 and 3 open by vid, while 4 and 5
        // open by URL.
        playType = VideoPlayerUtils.getVideoTypeCode(videoType);
        playerVideoInfo.setPlayType(playType);

        // An empty vid leaves both vid and playUrl untouched. For type 4 or 5 openPlayer then does
        // nothing, unless an earlier call set playUrl.
        if (!TextUtils.isEmpty(vid)) {
            // For vid-based types the same string is used as both vid and cid.
            if (playType == 1 || playType == 3 || playType == 2) {
                playerVideoInfo.setVid(vid);
                playerVideoInfo.setCid(vid);
            } else {
                playUrl = vid;
            }
        }

        // Runs before configListeners so videoInfo exists when the info callbacks read it.
        updateVideoInfo(userInfo, playerVideoInfo);
        configListeners();
        // Also sets enableGesture to false when the overlay exists and the scheme flag is on. The
        // prepared callback then does not start playback by itself.
        showCoverPage();
    }

    /**
     * 为 {@link #mediaPlayer} 配置各类监听器（完成、加载、错误、信息、截图等），只配置一次
     */
    public void configListeners() {
        if (!playerInitialized) {
            // The surface callbacks only log. Surface readiness is read directly by onResume
            // through isSurfaceReady.
            videoView.addViewCallBack(new IVideoViewBase.IVideoViewCallBack() {

                @Override
                public void onSurfaceDestory(Object surface) {
                    TLog.d("UIController", "onSurfaceDestory");
                }

                @Override
                public void onSurfaceCreated(Object surface) {
                    TLog.d("UIController", "onSurfaceCreated");
                }

                @Override
                public void onSurfaceChanged(Object surface) {

                }
            });
            mediaPlayer.setOnCompletionListener(completionListener);
            TLog.i("UIController", "configListeners isRelease:" + released + " mMediaPlayer:" + mediaPlayer);
            mediaPlayer.setOnVideoSizeChangedListener(new TVK_IMediaPlayer.OnVideoSizeChangedListener() {

                @Override
                public void onVideoSizeChanged(TVK_IMediaPlayer player, int width, int height) {
                    TLog.d("UIController", "configListeners onVideoSizeChanged width:" + width + " height:"
                            + height);
                }
            });

            // Shows the loading view only while enableGesture is true. After the cover page or an
            // error has cleared the flag, preparing stays silent.
            mediaPlayer.setOnVideoPreparingListener(new TVK_IMediaPlayer.OnVideoPreparingListener() {
                public void onVideoPreparing(TVK_IMediaPlayer player) {
                    if (!activityResumed) {
                        TLog.w("UIController", "setOnVideoPreparingListener " + activity
                                + " is not in isActivityOnResume");
                        return;
                    }
                    MainLooper.runOnUiThread(new Runnable() {
                        public void run() {
                            if (UIconfig.enableGesture) {
                                updateLoadingState(21);
                            }
                        }
                    });
                }
            });
            // Hides loading, raises the overlay above the video, refreshes the title for play
            // types 1 and 2, and starts playback when gestures are on or a start was requested.
            // For example, after onFullScreenChanged has set VIDEO_START, playback starts here
            // even while enableGesture is false.
            mediaPlayer.setOnVideoPreparedListener(new TVK_IMediaPlayer.OnVideoPreparedListener() {
                @Override
                public void onVideoPrepared(TVK_IMediaPlayer player) {
                    TLog.d("zoey_video", "luopeng onVideoPrepared VideoWidth:" + player.getVideoWidth()
                            + " getVideoHeight:" +
                            player.getVideoHeight());

                    if (!activityResumed) {
                        TLog.w("UIController", "onVideoPrepared " + activity + " is not in isActivityOnResume");
                        return;
                    }
                    MainLooper.runOnUiThread(new Runnable() {
                        public void run() {
                            updateLoadingState(22);
                            if ((uiManager != null) && (videoGroupView != null) && (!viewDetached)) {
                                // Removing and re-adding appends the overlay as the last child, so
                                // it draws above the video surface.
                                videoGroupView.removeView(uiManager);
                                videoGroupView.addView(uiManager);
                            }
                            if ((videoInfo != null)
                                    && ((videoInfo.getPlayIndex() == 2) || (videoInfo.getPlayIndex() == 1))) {
                                updateTitle();
                            }
                            if ((UIconfig.enableGesture) || (playState == PLAY_STATE.VIDEO_START)
                                    || (playState == PLAY_STATE.VIDEO_PLAYING)) {
                                informStartPlay();
                                playState = PLAY_STATE.VIDEO_PLAYING;
                            }
                            // Set after the start check, so this prepare's decision uses the old
                            // value and only later events see true.
                            UIconfig.enableGesture = true;
                        }
                    });
                }
            });
            // A permission timeout shows the complete view in place of any error view.
            mediaPlayer.setOnPermissionTimeoutListener(new TVK_IMediaPlayer.OnPermissionTimeoutListener() {
                public void onPermissionTimeout(TVK_IMediaPlayer player) {
                    MainLooper.getInstance();
                    MainLooper.runOnUiThread(new Runnable() {
                        public void run() {
                            if (uiManager != null) {
                                uiManager.showCompleteView();
                            }
                        }
                    });
                }
            });
            mediaPlayer.setOnControllerClickListener(controllerClickListener);
            // Fills videoInfo first, then marks VIDEO_NETINFO. informStartPlay then skips its
            // seek, because openPlayer has already passed seekPosition to the player.
            mediaPlayer.setOnNetVideoInfoListener(new TVK_IMediaPlayer.OnNetVideoInfoListener() {
                public void onNetVideoInfo(TVK_IMediaPlayer player,
                        TVK_NetVideoInfo netVideoInfo) {
                    fillNetVideoInfo(netVideoInfo);
                    playState = PLAY_STATE.VIDEO_NETINFO;
                }
            });
            // The UI work is posted and the method returns true right away. Any exception inside
            // the runnable is printed and does not reach the player.
            mediaPlayer.setOnErrorListener(new TVK_IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(TVK_IMediaPlayer player, final int errorType, final int errorCode,
                        final int extraCode, final String downloadURL, final Object downloadErrorCodeObj) {
                    MainLooper.getInstance();

                    MainLooper.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                updateLoadingState(22);

                                showError(errorType, errorCode, extraCode, downloadURL, downloadErrorCodeObj);

                                Properties properties = new Properties();
                                // Joins type and code with an underscore. For example, type 101
                                // and code 80 are reported as "101_80".
                                properties.setProperty("ErrorCode", errorType + "_" + errorCode);
                                MtaHelper.traceEvent("TX_Video_ErrorCode", properties);
                                // VIDEO_ERROR makes the next resumePlayback reopen the player, and
                                // makes the network receiver ignore later changes.
                                playState = PLAY_STATE.VIDEO_ERROR;
                                if (wakeLock != null) {
                                    wakeLock.setReferenceCounted(false);
                                    wakeLock.release();
                                }
                                unregisterNetworkReceiver();
                                // Cleared so that onResume does not restart a failed video and the
                                // preparing callback shows no loading view.
                                UIconfig.enableGesture = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return true;
                }
            });
            // Only codes 21 and 22 are acted on, mapped straight to show and hide loading.
            // Returning false passes every code on unhandled.
            mediaPlayer.setOnInfoListener(new TVK_IMediaPlayer.OnInfoListener() {
                public boolean onInfo(TVK_IMediaPlayer player, int what, Object extra) {
                    TLog.d("UIController", "setOnInfoListener onInfo what:" + what);
                    switch (what) {
                        case 21:
                            updateLoadingState(21);
                            break;
                        case 22:
                            updateLoadingState(22);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            // Successful captures are forwarded to the host listener. Failures are ignored.
            mediaPlayer.setOnCaptureImageListener(new TVK_IMediaPlayer.OnCaptureImageListener() {
                public void onCaptureImageFailed(TVK_IMediaPlayer player, int id, int errorCode) {
                }

                public void onCaptureImageSucceed(TVK_IMediaPlayer player, int id, int width,
                        int height, Bitmap bitmap) {
                    if (mediaPlayerListener != null) {
                        mediaPlayerListener.onFrameCaptured(player, id, width, height,
                                bitmap);
                    }
                }
            });
            playerInitialized = true;
        }
    }

    /**
     * 开始播放：更新控制器、恢复播放位置、申请唤醒锁并注册网络监听
     */
    public void informStartPlay() {
        if (uiManager != null) {

            TLog.d("UIController", "informStartPlay showController");
            uiManager.updateController(false);

            uiManager.resetController();

            if (mediaPlayer != null) {
                startPlayer();
                TLog.d("UIController", "luopeng informStartPlay getCurrentPostion:"
                        + mediaPlayer.getCurrentPostion() + " mCurrentPostion:" + seekPosition + " mPlay_State:"
                        + playState);
                if (mediaPlayer.getCurrentPostion() != seekPosition) {
                    // In VIDEO_NETINFO the player was just opened with seekPosition as its start
                    // point, so seeking again is skipped.
                    if (playState != PLAY_STATE.VIDEO_NETINFO) {
                        mediaPlayer.seekTo((int) seekPosition);
                    }
                }
            }
            if (wakeLock != null) {
                wakeLock.acquire();
            }
            // Registers only when pendingNetworkCheck is true and no receiver is already
            // registered.
            registerNetworkReceiver();
        }

    }

    private ViewGroup rootView;

    /**
     * The overlay goes inside the video view itself, because videoGroupView is the video view cast
     * to ViewGroup. Any previous overlay is detached from that view before a new UIManager
     * replaces it.
     */
    public void attachTo(ViewGroup mRootView) {
        this.rootView = mRootView;
        if (UIconfig.enableAnimation) {
            this.rootView.setFocusable(true);
            this.rootView.setFocusableInTouchMode(true);
            this.rootView.setOnKeyListener(this.keyListener);
            this.rootView.requestFocus();
        }
        initPlayer();
        configListeners();
        videoGroupView = (ViewGroup) videoView;
        if (videoGroupView != null) {
            if ((uiManager != null) && (!viewDetached)) {

                videoGroupView.removeView(uiManager);
            }
            // A new UIManager is created on every attach. The old one is only detached, never
            // destroyed here.
            uiManager = createUiManager(activity, uiListener);
            if (uiManager != null) {
                if (!viewDetached) {

                    videoGroupView.addView(uiManager);
                    uiManager.startController();
                }
                uiManager.setmActivityContext(activity);
            }
        }
    }

    /**
     * Hook for subclasses to supply their own overlay. Returning null skips all overlay handling
     * in the attach methods.
     */
    protected UIManager createUiManager(Context activity, UIControllerListener listener) {
        return new UIManager(activity, listener);
    }

    /**
     * Detaches the overlay and the video view from the current root only. Views not attached to
     * rootView are not touched.
     */
    public void removeFromParent() {
        if (rootView != null) {
            if (uiManager != null) {
                rootView.removeView(uiManager);
            }
            if (videoView instanceof View) {
                rootView.removeView((View) videoView);
            }
        }
    }

    /**
     * Unlike attachTo, the overlay goes into the new root beside the video view. The video view is
     * first removed from the old root, because initPlayer adds it to the new root and a View can
     * have only one parent.
     */
    public void reattachTo(ViewGroup mRootView) {
        removeFromParent();
        TLog.d("UIController", "luopeng attachTo2 removeFromParent end");

        this.rootView = mRootView;
        if (UIconfig.enableAnimation) {
            this.rootView.setFocusable(true);
            this.rootView.setFocusableInTouchMode(true);
            this.rootView.setOnKeyListener(this.keyListener);
            this.rootView.requestFocus();
        }
        TLog.d("UIController", "luopeng attachTo2 initPlayer start");
        initPlayer();
        TLog.d("UIController", "luopeng attachTo2 initPlayer end");
        configListeners();
        // Here the overlay's parent is the root rather than the video view, so all later re-adds
        // target the root.
        videoGroupView = this.rootView;
        if (videoGroupView != null) {
            TLog.d("UIController", "luopeng attachTo2 mVideoGroupView.removeView(mUiManager) start");
            if ((uiManager != null) && (!viewDetached)) {
                videoGroupView.removeView(uiManager);
            }
            TLog.d("UIController", "luopeng attachTo2 mVideoGroupView.removeView(mUiManager) end");

            TLog.d("UIController", "luopeng attachTo2 createUIManager start");
            uiManager = createUiManager(activity, uiListener);
            TLog.d("UIController", "luopeng attachTo2 createUIManager end");
            if (uiManager != null) {
                if (!viewDetached) {
                    TLog.d("UIController", "luopeng attachTo2 mVideoGroupView.addView(mUiManager) start");
                    videoGroupView.addView(uiManager);
                    uiManager.startController();
                    TLog.d("UIController", "luopeng attachTo2 mVideoGroupView.addView(mUiManager) end");
                }
                uiManager.setmActivityContext(activity);
            }
        }
    }

    /**
     * The view is created once and the player again only after a release; both are otherwise
     * reused on reattach, but the view is added to
     * the current rootView on every call. rootView must be set first. Any failure is logged and
     * leaves the fields as they were.
     */
    private void initPlayer() {
        try {
            // After stopPlaying the callbacks are gone and any pause or resume events were missed,
            // so activityResumed is reset to true when they are registered again.
            if (!callbacksRegistered) {
                activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
                callbacksRegistered = true;
                activityResumed = true;
            }
            proxyFactory = TVK_SDKMgr.getProxyFactory();
            // With no proxy factory, nothing is created or added, and the fields keep their
            // earlier values.
            if (proxyFactory != null) {

                if (videoView == null) {
                    videoView = proxyFactory.createVideoView_Scroll(activity);
                }
                // Released players are replaced, but the existing video view is handed to the new
                // player.
                if ((mediaPlayer == null) || released) {
                    mediaPlayer = proxyFactory.createMediaPlayer(activity, videoView);
                    released = false;
                }
                this.rootView.setBackgroundColor(Color.BLACK);

                // The video fills the root in both directions.
                ViewGroup.LayoutParams videoLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                View videoViewView = (View) videoView;
                videoViewView.setLayoutParams(videoLayoutParams);
                videoViewView.setVisibility(View.VISIBLE);

                // Adding throws if the view still has a parent. The catch logs that, and the
                // fields are left as they were.
                rootView.addView(videoViewView);
            }
        } catch (Exception e) {
            TLog.e("UIController", "initPlayer " + e.getMessage());
        }

    }

    /**
     * False when there is no player.
     */
    public boolean isPaused() {
        return (getMediaPlayer() != null) && (getMediaPlayer().isPauseing());
    }

    /**
     * With the check on and a mobile network active, the cover and the prompt are shown and
     * gestures are turned off, so nothing auto-starts. Otherwise playback resumes at once. For
     * example, check on over Wi-Fi resumes now, and the receiver registered at start prompts later
     * if the device moves to mobile data.
     */
    public void handleNetworkChoice(boolean checkMobileNetwork) {
        try {
            pendingNetworkCheck = checkMobileNetwork;
            dismissNetworkDialog();
            if ((pendingNetworkCheck) && (isMobileNetwork())) {
                showCoverPage();
                showNetworkDialog();
                UIconfig.enableGesture = false;
            } else {
                UIconfig.enableGesture = true;
                resumePlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the cover and shows loading, then reopens the player from idle or error, or restarts a
     * paused or prepared one. In VIDEO_NETINFO or an active VIDEO_PLAYING state only the loading
     * view changes, and a later prepared or info-22 event hides it.
     */
    protected void resumePlayback() {
        try {
            if (uiManager != null) {
                uiManager.hideOpenView();
            }
            updateLoadingState(21);
            // Reopening uses the current definition code, or "" when none is known yet.
            if ((playState == PLAY_STATE.PLAY_IDLE) || (playState == PLAY_STATE.VIDEO_ERROR)) {
                openPlayer(getDefinitionName());
            } else {
                if ((mediaPlayer.isPauseing()) || (playState == PLAY_STATE.VIDEO_PREPARED)) {
                    playState = PLAY_STATE.VIDEO_PLAYING;
                    informStartPlay();
                }

            }
            // The host is told the video started even when no branch above acted.
            if (mediaPlayerListener != null) {
                mediaPlayerListener.onVideoStart(getVid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resume point in milliseconds. openPlayer passes it as the start position, and
     * informStartPlay seeks to it. Pauses store the current position in it. Completion and
     * stopVideo reset it to 0.
     */
    protected long seekPosition = 0L;

    /**
     * Play types outside 1 to 5, and types 4 or 5 with no URL, open nothing. The video view is
     * re-bound before each open because initPlayer can have swapped in a new player.
     */
    public void openPlayer(String def) {
        if ((playType == 3)
                || (playType == 1)
                || (playType == 2)) {
            mediaPlayer.updatePlayerVideoView(videoView);
            mediaPlayer.openMediaPlayer(activity, userInfo, playerVideoInfo, def, seekPosition, 0L);
        } else if (((playType == 4)
                || playType == 5)
                && !TextUtils.isEmpty(playUrl)) {
            mediaPlayer.updatePlayerVideoView(videoView);
            mediaPlayer.openMediaPlayerByUrl(activity, playUrl, seekPosition, 0L);
        }
    }

    /**
     * A null playerInfo leaves videoInfo as it was. Otherwise a new object replaces it and carries
     * over the previous definition, which may be null.
     */
    public void updateVideoInfo(TVK_UserInfo userInfo, TVK_PlayerVideoInfo playerInfo) {
        if (playerInfo != null) {
            DefnInfoUI defnInfo = null;
            if (videoInfo != null) {
                defnInfo = videoInfo.getDefnInfo();
            }

            videoInfo = new VideoInfoUI();
            videoInfo.setCid(playerInfo.getVid());
            videoInfo.setTitle(playerInfo.getCid());
            videoInfo.setPlayIndex(playerInfo.getPlayType());

            videoInfo.setUserInfo(userInfo);
            videoInfo.setPlayerVideoInfo(playerInfo);
            videoInfo.setDefnInfo(defnInfo);
        }
    }

    /**
     * Builds the definition list and picks the current definition. An entry whose code equals the
     * current definition replaces the carried-over one. For example, with list sd, hd and shd and
     * hd current, the list gets three entries and videoInfo's definition becomes the hd entry. A
     * null list gives a one-element list holding the existing definition, which may be null.
     */
    public void fillNetVideoInfo(TVK_NetVideoInfo netVideoInfo) {

        if ((videoInfo != null) && (netVideoInfo != null)) {
            videoInfo.setVid(netVideoInfo.getmTitle());

            ArrayList<DefnInfoUI> list = new ArrayList<DefnInfoUI>();
            if ((videoInfo.getDefnInfo() == null) && (netVideoInfo.getCurDefinition() != null)) {
                DefnInfoUI defnInfo = new DefnInfoUI();
                defnInfo.setCode(netVideoInfo.getCurDefinition().getmDefn());
                // Rewrites the name on the SDK object itself, and only for the current definition.
                // Names in the list are copied as they come.
                if (TextUtils.isEmpty(netVideoInfo.getCurDefinition().getmDefnName())) {
                    netVideoInfo.getCurDefinition().setmDefnName("");
                }
                defnInfo.setName(netVideoInfo.getCurDefinition().getmDefnName());
                defnInfo.setVip(netVideoInfo.getCurDefinition().isVip());
                videoInfo.setDefnInfo(defnInfo);
            }

            DefnInfoUI defnInfo;
            if (netVideoInfo.getDefinitionList() != null) {
                for (int i = 0; i < netVideoInfo.getDefinitionList().size(); i++) {
                    defnInfo = new DefnInfoUI();
                    defnInfo.setCode(netVideoInfo.getDefinitionList().get(i).getmDefn());
                    defnInfo.setName(netVideoInfo.getDefinitionList().get(i).getmDefnName());
                    defnInfo.setVip(netVideoInfo.getDefinitionList().get(i).isVip());
                    if ((netVideoInfo.getCurDefinition() != null) && netVideoInfo.getCurDefinition().getmDefn()
                            .equals(netVideoInfo.getDefinitionList().get(i).getmDefn())) {
                        videoInfo.setDefnInfo(defnInfo);
                    }
                    list.add(defnInfo);
                }
            } else {
                list.add(videoInfo.getDefnInfo());
            }
            videoInfo.setDefnInfoList(list);
            videoInfo.setSourceType(netVideoInfo.getmExem());
            videoInfo.setSize(netVideoInfo.getDuration());

        }
    }

    /**
     * Shown only when the overlay exists and UIconfig.config.scheme is on. The overlay is raised
     * above the video first so the error view is visible.
     */
    public void showError(final int errorType, int errorCode, int extraCode, String detail, Object extra) {
        if (uiManager != null && UIconfig.config.scheme) {
            if (videoGroupView != null) {
                videoGroupView.removeView(uiManager);
                videoGroupView.addView(uiManager);
            }
            uiManager.showErrorView(errorType, errorCode, extraCode, detail, extra);
        }
    }

    public void showEndPage() {
        if (uiManager != null && UIconfig.config.scheme) {
            if (videoGroupView != null) {
                videoGroupView.removeView(uiManager);
                videoGroupView.addView(uiManager);
            }
            uiManager.showCompleteView();
        }

    }

    /**
     * Also clears enableGesture, so a prepared callback after this will not start playback by
     * itself.
     */
    public void showCoverPage() {
        if (uiManager != null && UIconfig.config.scheme) {
            if (videoGroupView != null) {
                videoGroupView.removeView(uiManager);
                videoGroupView.addView(uiManager);
            }
            uiManager.showOpenView(coverTitle);
            UIconfig.enableGesture = false;
        }
    }

    /**
     * May be called from player callbacks. The view work is posted through MainLooper, and the
     * field, not the argument, decides the action when it runs.
     */
    private void updateLoadingState(final int what) {
        infoWhat = what;
        MainLooper.getInstance();
        MainLooper.runOnUiThread(new Runnable() {
            public void run() {
                if (uiManager != null) {
                    if (videoGroupView != null) {
                        videoGroupView.removeView(uiManager);
                        videoGroupView.addView(uiManager);
                    }
                    if ((infoWhat == 21) && (UIconfig.config.scheme)) {
                        uiManager.showLoading();
                    }
                    if ((infoWhat == 22) && (UIconfig.config.scheme)) {
                        TLog.d("UIController", "buffering HideLoading");
                        uiManager.hideLoading();
                    }
                }
            }
        });
    }

    /**
     * Returns the code of the chosen definition, or "" before any definition is known.
     */
    public String getDefinitionName() {
        if ((videoInfo == null) || (videoInfo.getDefnInfo() == null)) {
            return "";
        }
        return videoInfo.getDefnInfo().getCode();
    }

    /**
     * Passed to the cover view. Nothing in this class assigns it.
     */
    String coverTitle;
    /**
     * Resets state to idle and releases the wake lock and receiver. Unless the player reports a
     * recommendation state, it drops out of landscape full screen and shows the end page.
     * seekPosition goes back to 0, so the next start plays from the beginning.
     */
    TVK_IMediaPlayer.OnCompletionListener completionListener =

            new TVK_IMediaPlayer.OnCompletionListener() {

                public void onCompletion(TVK_IMediaPlayer mp) {
                    MainLooper.getInstance();
                    MainLooper.runOnUiThread(new Runnable() {
                        public void run() {
                            if (uiManager != null) {
                                removeUiManager();
                                playState = PLAY_STATE.PLAY_IDLE;
                                boolean recommandstate = mediaPlayer.getRecommandState();
                                TLog.v("UIController", "getRecommandState:" + recommandstate);
                                if ((UIconfig.enableAnimation) && (mediaPlayer != null) && !recommandstate) {
                                    if (Utils.getScreenOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE) {
                                        setFullScreen(false);
                                    }
                                    showEndPage();
                                    // With gestures off after the end page, onResume will not
                                    // restart the finished video.
                                    UIconfig.enableGesture = false;
                                }
                                if (wakeLock != null) {
                                    wakeLock.setReferenceCounted(false);
                                    wakeLock.release();
                                }
                                unregisterNetworkReceiver();
                                if (mediaPlayerListener != null) {
                                    mediaPlayerListener.onBufferingChanged(getVid(), false);
                                }
                                seekPosition = 0L;
                            }
                        }
                    });
                }
            };

    /**
     * Only back, back-in-full-screen and full-screen clicks act. The other clicks are accepted and
     * ignored.
     */
    private TVK_IMediaPlayer.OnControllerClickListener controllerClickListener =

            new TVK_IMediaPlayer.OnControllerClickListener() {

                public void onAttationClick(TVK_PlayerVideoInfo playerInfo) {
                }

                public void onBackClick(TVK_PlayerVideoInfo playerInfo) {
                    activity.finish();
                }

                // With full screen disabled, back from full screen closes the Activity instead.
                public void onBackOnFullScreenClick(TVK_PlayerVideoInfo playerInfo) {
                    if (UIconfig.enableAnimation) {
                        setFullScreen(false);
                    } else {
                        activity.finish();
                    }
                }

                public void onCacheClick(TVK_PlayerVideoInfo playerInfo) {
                }

                public void onFeedbackClick(TVK_PlayerVideoInfo playerInfo) {
                }

                public void onScreenShotClick(TVK_PlayerVideoInfo playerInfo) {
                }

                @Override
                public void onReopenClick(TVK_NetVideoInfo.RecommadInfo recommendInfo) {
                }

                @Override
                public void onFullScreenClick(TVK_PlayerVideoInfo playerInfo) {
                    enterFullScreen(playerInfo);
                }
            };

    /**
     * Callbacks from the overlay. Position, duration, seek and scale calls go straight to
     * mediaPlayer and assume it is not null.
     */
    UIControllerListener uiListener =

            new UIControllerListener() {

                @Override
                public void onFullScreenChanged(boolean play) {
                    if (UIController.this.mediaPlayer != null) {
                        if ((UIController.this.playState != UIController.PLAY_STATE.VIDEO_PREPARED)
                                && (UIController.this.playState != UIController.PLAY_STATE.VIDEO_PLAYING)) {
                            UIController.this.playState = UIController.PLAY_STATE.VIDEO_START;
                        } else if (play) {
                            if (UIController.this.playState == UIController.PLAY_STATE.VIDEO_PREPARED) {
                                UIController.this.playState = UIController.PLAY_STATE.VIDEO_PLAYING;
                            }
                            UIController.this.startPlayer();
                            UIController.this.onResumed();
                            if (UIController.this.wakeLock != null) {
                                UIController.this.wakeLock.acquire();
                            }
                            UIController.this.registerNetworkReceiver();
                        } else {
                            UIController.this.pausePlayer();
                            onPaused();
                            UIController.this.playState = UIController.PLAY_STATE.VIDEO_PREPARED;
                            TLog.d("UIController", "mMediaPlayer.pause2 isPauseing:"
                                    + UIController.this.mediaPlayer.isPauseing() + " mPlay_State:" +
                                    UIController.this.playState);
                            if (UIController.this.wakeLock != null) {
                                UIController.this.wakeLock.setReferenceCounted(false);
                                UIController.this.wakeLock.release();
                            }
                            // Saved after pausing, so the next informStartPlay seeks back to
                            // exactly this point.
                            UIController.this.seekPosition = UIController.this.mediaPlayer.getCurrentPostion();
                            UIController.this.unregisterNetworkReceiver();
                        }
                    }
                }

                @Override
                public void onRecommendSelected(int seek, String Vid, String type,
                        TVK_NetVideoInfo.RecommadInfo recommendInfo) {
                    if ((mediaPlayer != null) && (uiManager != null)) {
                        String definition;
                        if ((type == null) && (videoInfo.getDefnInfo() != null)) {
                            definition = videoInfo.getDefnInfo().getCode();
                        } else {
                            definition = type;
                        }
                        if (Vid != null) {
                            videoInfo.getPlayerVideoInfo().setVid(Vid);
                            videoInfo.getPlayerVideoInfo().setCid(Vid);
                        }
                        if (type != null) {
                            try {
                                mediaPlayer.switchDefinition(definition);
                            } catch (Exception e) {
                                TLog.i("UIController", "UIController", e);
                            }
                        } else if ((!userAcceptedMobile) && (isMobileNetwork()) && (pendingNetworkCheck)) {
                            showNetworkDialog();
                        } else {
                            stopPlayer();
                            if (uiManager != null) {
                                uiManager.hideErrorView();
                                uiManager.hideCompleteView();
                                uiManager.hideOpenView();
                            }
                            updateLoadingState(21);
                            UIconfig.enableGesture = true;

                            seekPosition = seek;
                            // Reloaded from videoInfo so getVid and the statistics see any Vid
                            // just written above.
                            playerVideoInfo = videoInfo.getPlayerVideoInfo();
                            userInfo = videoInfo.getUserInfo();
                            openPlayer(definition);
                        }
                        // The reopen click is forwarded even when only the definition changed or
                        // the prompt was shown.
                        if (controllerClickListener != null) {
                            controllerClickListener.onReopenClick(recommendInfo);
                        }
                    }

                }

                @Override
                public void onResponseState(final UIconfig.RESPANSESTATE responseState) {
                    if ((responseState == UIconfig.RESPANSESTATE.ATTATION_CLICK) && (controllerClickListener != null)) {
                        controllerClickListener.onAttationClick(UIController.this.videoInfo != null ? UIController.this.videoInfo
                                .getPlayerVideoInfo() : null);
                    } else if ((responseState == UIconfig.RESPANSESTATE.BACK_CLICK)
                            && (UIController.this.controllerClickListener != null)) {
                        controllerClickListener.onBackClick(UIController.this.videoInfo != null ? UIController.this.videoInfo
                                .getPlayerVideoInfo() : null);
                    } else if ((responseState == UIconfig.RESPANSESTATE.CACHE_CLICK)
                            && (UIController.this.controllerClickListener != null)) {
                        controllerClickListener.onCacheClick(UIController.this.videoInfo != null ? UIController.this.videoInfo
                                .getPlayerVideoInfo() : null);
                    } else if ((responseState == UIconfig.RESPANSESTATE.BACK_CLICK_ON_FULLSCREEN)
                            && (UIController.this.controllerClickListener != null)) {
                        controllerClickListener.onBackOnFullScreenClick(UIController.this.videoInfo != null ? UIController.this.videoInfo
                                .getPlayerVideoInfo() : null);
                    }
                }

                @Override
                public void onStateChanged(int position) {
                    mediaPlayer.seekTo(position);
                }

                @Override
                public long getCurrentPosition() {
                    return mediaPlayer.getCurrentPostion();
                }

                @Override
                public long getDuration() {
                    return mediaPlayer.getDuration();
                }

                @Override
                public void onPause() {
                }

                @Override
                public void onPlay() {
                    if (controllerClickListener != null) {
                        controllerClickListener.onFullScreenClick(null);
                    }
                }

                @Override
                public VideoInfoUI getVideoInfo() {
                    return videoInfo;
                }

                @Override
                public void onBack() {
                    onResponseState(UIconfig.RESPANSESTATE.BACK_CLICK_ON_FULLSCREEN);
                }

                @Override
                public void onSeek(int width, int height, float scale) {
                    mediaPlayer.setVideoScaleParam(width, height, scale);
                }

                @Override
                public void onSwitchdefinition() {
                    if (mediaPlayer != null) {
                        mediaPlayer.startPlayDanmu();
                    }

                }

                @Override
                public void onReplay() {
                    if (mediaPlayer != null) {
                        mediaPlayer.stopPlayDanmu();
                    }
                }

                @Override
                public void onNextEpisode() {
                    if (uiManager != null) {
                        TLog.d("UIController", "mPlayerLis.hideLoading HideLoading");
                        uiManager.hideLoading();
                    }
                }
            };

    /**
     * Acts only when the vid is non-empty and differs from the last one handled. Calling it twice
     * for the same vid sends one message.
     */
    public void updateTitle() {
        MainLooper.getInstance();
        MainLooper.runOnUiThread(new Runnable() {
            public void run() {
                if ((videoInfo != null) && (!TextUtils.isEmpty(videoInfo.getVid()))
                        && (!videoInfo.getVid().equals(lastVid))) {
                    lastVid = videoInfo.getVid();
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    private String lastVid = null;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the controller.
     * Message 1 is handled by calling uiListener.onPause().
     */
    @SuppressLint({ "HandlerLeak" })
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 1:
                        uiListener.onPause();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Empties and detaches the overlay, but keeps the uiManager reference, so later show methods
     * re-add the same object.
     */
    public void removeUiManager() {
        MainLooper.getInstance();
        MainLooper.runOnUiThread(new Runnable() {
            public void run() {
                if ((uiManager != null) && (videoGroupView != null)) {
                    uiManager.removeAllViews();
                    videoGroupView.removeView(uiManager);
                }
            }
        });
    }

    /**
     * Runs after a pause. It refreshes the controller, hides loading and raises the overlay, then
     * calls destroy on the uiManager. All steps are posted through MainLooper.
     */
    public void informJustResume() {
        MainLooper.getInstance();
        MainLooper.runOnUiThread(new Runnable() {
            public void run() {
                if (uiManager != null) {
                    TLog.d("UIController", "informJustResume showController");

                    uiManager.updateController(false);
                }
                if (uiManager != null) {

                    TLog.d("UIController", "informJustResume HideLoading");
                    uiManager.hideLoading();
                }
                if ((videoGroupView != null) && (uiManager != null) && (!viewDetached)) {

                    videoGroupView.removeView(uiManager);
                    videoGroupView.addView(uiManager);
                }
                if (uiManager != null) {
                    uiManager.destroy();
                }
            }

        });

    }

    /**
     * A pause that does not come from the user, as used by audio focus loss and the network
     * receiver.
     */
    public void pause() {
        pauseVideo(false);
    }

    /**
     * Pauses only a player that is actually playing in VIDEO_PLAYING. The wake lock and network
     * receiver are released in every case. A user pause of an already paused player also clears
     * enableGesture, so onResume will not restart it.
     */
    public void pauseVideo(boolean fromUser) {
        TLog.d("zoey_video", "pauseVideo");
        try {
            if (fromUser) {
                if (videoView != null) {

                }
                if ((mediaPlayer != null) && mediaPlayer.isPauseing()) {
                    UIconfig.enableGesture = false;
                }
            }
            if ((playState == PLAY_STATE.VIDEO_PLAYING) && (mediaPlayer != null)
                    && (mediaPlayer.isPlaying())) {
                pausePlayer();
                playState = PLAY_STATE.VIDEO_PREPARED;
                TLog.d("UIController",
                        "mMediaPlayer.pause isPauseing:" + mediaPlayer.isPauseing() + " mPlay_State:" + playState);
                // Stored so the next start resumes from here. For example, pausing at 45000 ms
                // makes informStartPlay seek back to 45000.
                seekPosition = mediaPlayer.getCurrentPostion();
                informJustResume();
            }
            if (wakeLock != null) {
                wakeLock.setReferenceCounted(false);
                wakeLock.release();
            }
            unregisterNetworkReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the play-time statistics, so the traced time covers only the spans when video plays.
     */
    protected void pausePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();

            stopStatistics();
            if (uiManager != null) {
                uiManager.pauseController();
            }
        }
    }

    /**
     * Takes audio focus before starting, so the focus listener can pause this playback when focus
     * is lost for good.
     */
    protected void startPlayer() {
        if (mediaPlayer != null) {
            requestAudioFocus();
            startStatistics();
            mediaPlayer.start();
            if (uiManager != null) {
                uiManager.resumeController();
            }
        }
    }

    /**
     * Stops without releasing. stopPlaying does the release.
     */
    protected void stopPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            stopStatistics();
        }
    }

    /**
     * Restarts only when the surface is ready and gestures are on. After an error, completion or
     * the cover page the flag is false, and nothing happens.
     */
    public void onResume() {
        TLog.d("zoey_video", "mVideoView.onResume");
        if ((videoView != null) && (videoView.isSurfaceReady()) && (UIconfig.enableGesture)) {
            playState = PLAY_STATE.VIDEO_PLAYING;
            informStartPlay();
        }
    }

    /**
     * Nothing in this class sets it to true, so every check of !viewDetached here passes.
     */
    private boolean viewDetached = false;

    /**
     * Empty hook, called by the overlay toggle after pausing.
     */
    public void onPaused() {

    }

    /**
     * Empty hook, called by the overlay toggle after starting.
     */
    public void onResumed() {

    }

    /**
     * Set by stopPlaying. initPlayer then creates a new player, and the next configListeners
     * installs listeners on it.
     */
    private boolean released = false;

    /**
     * Releases the player, wake lock, receiver, lifecycle callbacks and audio focus, and strips
     * the overlay. videoView is kept, so a later attach reuses it with a new player. Any attach
     * after this registers the callbacks again.
     */
    public void stopPlaying() {
        if (wakeLock != null) {
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
        }
        unregisterNetworkReceiver();
        if (mediaPlayer != null) {
            TLog.i("UIController", "stopPlaying mMediaPlayer.release " + mediaPlayer);
            mediaPlayer.release();
            released = true;
            playerInitialized = false;
            playState = PLAY_STATE.PLAY_IDLE;
        }

        if (uiManager != null) {
            TLog.d("UIController", "stopPlaying HideLoading");
            uiManager.hideLoading();
        }
        if ((uiManager != null) && (videoGroupView != null)) {
            uiManager.removeAllViews();
            videoGroupView.removeView(uiManager);
            uiManager.onPlaybackChanged(false);
        }
        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        callbacksRegistered = false;
        abandonAudioFocus();
    }

    public boolean isPlaying() {
        return (getMediaPlayer() != null) && (getMediaPlayer().isPlaying());
    }

    /**
     * Returns "" when no video info exists. Otherwise it returns whatever vid the info holds,
     * which buildStatisticsProperties treats as possibly null.
     */
    public String getVid() {
        if (playerVideoInfo == null) {
            return "";
        }
        return playerVideoInfo.getVid();
    }

    /**
     * Used as the start point by the next openPlayer and as the seek target by the next
     * informStartPlay.
     */
    public void setSeekPosition(long position) {
        seekPosition = position;
    }

    public long getCurrentPosition() {
        if (getMediaPlayer() != null) {
            return getMediaPlayer().getCurrentPostion();
        }
        return 0L;
    }

    /**
     * seekPosition is reset before stopping, so a later reopen starts at 0. Exceptions from the
     * dialog, player or release are printed and swallowed.
     */
    public void stopVideo() {
        TLog.d("zoey_video", "stopVideo");
        try {
            dismissNetworkDialog();
            if (mediaPlayer != null) {
                seekPosition = 0L;
                stopPlayer();
            }
            stopPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Root width and height saved on entering full screen and restored on exit. Both start at 0
     * and are written only on entry.
     */
    private int savedWidth = 0;

    private int savedHeight = 0;

    /**
     * The info argument is ignored.
     */
    public void enterFullScreen(TVK_PlayerVideoInfo info) {
        setFullScreen(true);
    }

    public void setFullScreen(boolean openFullScreen) {
        if (openFullScreen) {
            // Both are undone in the else branch.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Saved values can be layout constants or pixels. For example, a root at MATCH_PARENT
            // by 608 px saves -1 and 608, and the exit branch restores exactly those values.
            ViewGroup.LayoutParams layoutParams = this.rootView.getLayoutParams();
            savedHeight = layoutParams.height;
            savedWidth = layoutParams.width;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            this.rootView.setLayoutParams(layoutParams);
            // Nothing in this class assigns videoSizeListener, so it only fires if a subclass sets
            // it.
            if (videoSizeListener != null) {
                videoSizeListener.onVideoSizeChanged(mediaPlayer, layoutParams.width, layoutParams.height);
            }
            if (mediaPlayerListener != null) {
                // Entering reports onSwitchComplete, and leaving reports onVideoSwitched, each
                // with the current vid, playing state and position.
                mediaPlayerListener.onSwitchComplete(getVid(), isPlaying(), getCurrentPosition());
            }

        } else {
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // 0xFFFFFFFF ^ FLAG_FULLSCREEN equals ~FLAG_FULLSCREEN, so this clears only
            // FLAG_FULLSCREEN, the flag set on entry. Every other window flag is kept.
            attrs.flags &= (0xFFFFFFFF ^ WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(attrs);
            // Clears FLAG_LAYOUT_NO_LIMITS as well, though entering never sets it.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            ViewGroup.LayoutParams layoutParams = this.rootView.getLayoutParams();
            layoutParams.height = savedHeight;
            layoutParams.width = savedWidth;
            this.rootView.setLayoutParams(layoutParams);
            if (videoSizeListener != null) {
                videoSizeListener.onVideoSizeChanged(mediaPlayer, savedWidth, savedHeight);
            }
            if (mediaPlayerListener != null) {
                mediaPlayerListener.onVideoSwitched(getVid(), isPlaying(), getCurrentPosition());
            }
        }

    }

    private TVK_IMediaPlayer.OnVideoSizeChangedListener videoSizeListener;

    /**
     * Built once and shown again later if hidden. Because it cannot be cancelled, the user must
     * pick continue or cancel.
     */
    private void showNetworkDialog() {
        if (networkDialog == null) {
            networkDialog = new AlertDialog.Builder(activity).setTitle("网络提示").setCancelable(false)
                    .setMessage("你现在使用的是运营商网络，继续观看视频可能产生流量费用")
                    .setPositiveButton("继续观看", new DialogInterface.OnClickListener() {
                        // Continue hides any error, shows loading, turns gestures on and resumes
                        // playback, then records acceptance so later mobile switches do not
                        // prompt.
                        public void onClick(DialogInterface dialog, int which) {

                            if (uiManager != null) {
                                uiManager.hideErrorView();
                            }
                            updateLoadingState(21);
                            UIconfig.enableGesture = true;
                            resumePlayback();
                            userAcceptedMobile = true;
                        }
                    }).setNegativeButton("取消观看", new DialogInterface.OnClickListener() {
                        // A paused player reports onUrlChanged to the host, and any other case
                        // reports onVideoError. With full screen disabled and the player idle, the
                        // Activity is closed.
                        public void onClick(DialogInterface dialog, int which) {
                            if (mediaPlayer != null && mediaPlayer.isPauseing()) {
                                if (mediaPlayerListener != null) {
                                    mediaPlayerListener.onUrlChanged(getVid());
                                }
                            } else if (mediaPlayerListener != null) {
                                mediaPlayerListener.onVideoError(getVid());
                            }
                            networkDialog.dismiss();
                            if ((!UIconfig.enableAnimation) && (getPlayState() == PLAY_STATE.PLAY_IDLE)) {
                                activity.finish();
                            }
                        }
                    }).create();
            networkDialog.show();
        } else if (!networkDialog.isShowing()) {
            networkDialog.show();
        }
    }

    /**
     * CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current network state
     * at once. Starting playback on mobile data can therefore pause and prompt straight away
     * unless the user has accepted mobile data.
     */
    private void registerNetworkReceiver() {
        if ((!receiverRegistered) && (pendingNetworkCheck)) {
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            activity.registerReceiver(networkReceiver, intentFilter);
            receiverRegistered = true;
        }
    }

    /**
     * Safe to call repeatedly. The flag makes later calls no-ops.
     */
    protected void unregisterNetworkReceiver() {
        if (receiverRegistered) {
            activity.unregisterReceiver(networkReceiver);
            receiverRegistered = false;
        }
    }

    protected void dismissNetworkDialog() {
        if (networkDialog != null && networkDialog.isShowing()) {
            networkDialog.dismiss();
        }
    }

    /**
     * True only for a connected, available mobile network. Wi-Fi, other types and no active
     * network all give false.
     */
    private boolean isMobileNetwork() {
        NetworkInfo networkInfo = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return (networkInfo != null) && (networkInfo.isAvailable()) && (networkInfo.isConnected())
                && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Requested again on every start. A refused request is only logged, and playback goes on
     * without focus. Any Throwable is logged so that audio problems never stop playback.
     */
    private void requestAudioFocus() {
        try {
            if (audioManager == null) {
                audioManager = (AudioManager) activity.getApplication().getSystemService(Context.AUDIO_SERVICE);
            }
            if (null != audioManager) {
                TLog.i("UIController", "Request audio focus");
                int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
                if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    TLog.i("UIController", "request audio focus fail. " + result);
                }
            }
        } catch (Throwable e) {
            TLog.logThrowable(e);
        }
    }

    /**
     * Clears audioManager so the next requestAudioFocus fetches it again.
     */
    private void abandonAudioFocus() {
        try {
            if (null != audioManager) {
                TLog.i("UIController", "Request audio focus");
                audioManager.abandonAudioFocus(audioFocusListener);
                audioManager = null;
            }
        } catch (Throwable e) {
            TLog.logThrowable(e);
        }
    }

    /**
     * Opens the timed play-time event tagged with the current vid and source. Repeat calls while
     * it is open are ignored.
     */
    private void startStatistics() {
        if (!statisticsStarted) {
            TLog.d("UIController", "startStatistics");
            MtaHelper.traceEventStart("tencent_video_play_time", buildStatisticsProperties());
            statisticsStarted = true;
        }
    }

    /**
     * Closes the timed event with freshly built properties, so a vid changed since the start is
     * reported on the end event.
     */
    private void stopStatistics() {
        if (statisticsStarted) {
            TLog.d("UIController", "stopStatistics");
            MtaHelper.traceEventEnd("tencent_video_play_time", buildStatisticsProperties());
            statisticsStarted = false;
        }
    }

    protected String fromSource;

    /**
     * Reported as the "from" property of the play-time event.
     */
    public void setFromSource(String source) {
        fromSource = source;
    }

    /**
     * Both values fall back to "unkown", because Properties is a Hashtable and rejects null
     * values. For example, a null or empty source is stored as "unkown", while an empty vid is
     * stored as "".
     */
    private Properties buildStatisticsProperties() {
        Properties properties = new Properties();
        String vidStr = getVid();
        properties.put("vid", vidStr == null ? "unkown" : vidStr);
        properties.put("from", (fromSource == null || fromSource.length() <= 0) ? "unkown" : fromSource);
        return properties;

    }
}
