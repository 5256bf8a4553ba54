/*
 * Holds a single shared playback request and opens the full-screen player for it. A caller invokes
 * play, which stores the title, vid, video type and user number on the singleton, queues one-time
 * video SDK setup and starts PlayerActivity. Only the start position and source tag travel as
 * intent extras; the activity reads everything else back through these getters. The play-state
 * listener and the share and download callbacks are kept here so the activity can reach them
 * through getInstance. Devices for which isNonX86Cpu is false get a toast instead of the player.
 */
package com.tencent.video.player;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.video.player.activity.PlayerActivity;
import com.tencent.video.player.utils.VideoPlayerUtils;

public class VideoPlayer {

    public static final String TAG = VideoPlayer.class.getSimpleName();

    /**
     * States are reported to OnPlayChangeListener in pairs, as the state being left and the state
     * entered.
     */
    public enum PlayerState {
        RESUM,
        PAUSE,
        COMPLETE
    }

    public interface ShareCallBack {
        void onShare(int type);
    }

    public interface DownloadCallBack {
        void onDownload(String url);
    }

    public interface OnPlayChangeListener {
        /**
         * PlayerActivity passes the current playback position from onPause and 0 from onResume.
         */
        void onPlayStateChanged(PlayerState preState, PlayerState curState, long time);
    }

    private ShareCallBack shareCallBack = null;
    private DownloadCallBack downloadCallBack = null;
    private OnPlayChangeListener playChangeListener = null;
    private String title;
    private long uin;
    private PlayerManager.VideoType videoType;
    private String vid;
    private String url;
    private String appKey;
    /**
     * This flag is set once and never cleared, so SDK setup is queued at most once for the
     * singleton.
     */
    private boolean sdkInitialized;

    /**
     * The field is volatile so that the double-checked locking in getInstance never returns a
     * partly built object to another thread.
     */
    private static volatile VideoPlayer instance;

    /**
     * The constructor is protected, so outside code and non-subclasses go through getInstance.
     */
    protected VideoPlayer() {
    }

    /**
     * The unsynchronized first check keeps later calls lock-free, and the second check inside the
     * lock stops two racing threads from each creating an instance.
     */
    public static VideoPlayer getInstance() {
        if (null == instance) {
            synchronized (VideoPlayer.class) {
                if (null == instance) {
                    instance = new VideoPlayer();
                }
            }
        }
        return instance;
    }

    /**
     * 是否处于播放状态
     */
    private boolean playing = false;

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getTitle() {
        return title;
    }

    public long getUin() {
        return uin;
    }

    public PlayerManager.VideoType getVideoType() {
        return videoType;
    }

    public String getVid() {
        return vid;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 确保sdk初始化
     *
     * @param context
     */
    private void ensureSdkInit(final Context context) {
        // The flag is set before the task is posted, so calls that arrive before the UI thread
        // runs it do not queue a second init.
        if (!sdkInitialized) {
            sdkInitialized = true;
            TLog.i(TAG, "ensureInit video sdk");
            MainLooper.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The log listener is installed before initSdk so that it is already in place
                    // when initialization starts.
                    setUpSdkLogger();
                    TVK_SDKMgr.initSdk(context, appKey, "");
                }
            });
        }
    }

    /**
     * 设置sdk日志输出
     */
    private void setUpSdkLogger() {
        // Each SDK log level is forwarded to the matching TLog level with a fixed tag prefix, and
        // 0 is always returned to the SDK.
        TVK_SDKMgr.setOnLogListener(new TVK_SDKMgr.OnLogListener() {

            @Override
            public int v(String tag, String s) {
                TLog.v("QQVideo_" + tag, s);
                return 0;
            }

            @Override
            public int d(String tag, String s) {
                TLog.d("QQVideo_" + tag, s);
                return 0;
            }

            @Override
            public int i(String tag, String s) {
                TLog.i("QQVideo_" + tag, s);
                return 0;
            }

            @Override
            public int w(String tag, String s) {
                TLog.w("QQVideo_" + tag, s);
                return 0;
            }

            @Override
            public int e(String tag, String s) {
                TLog.e("QQVideo_" + tag, s);
                return 0;
            }
        });
    }

    /**
     * 调用播放器
     */
    public void play(Context cxt, String title, String vid, PlayerManager.VideoType videoType, long uin, long position, String from,
            OnPlayChangeListener listener) {
        // prepare clears any earlier listener and requests the activity launch. The caller's
        // listener, which may be null, is stored only after that.
        prepare(cxt, title, vid, videoType, uin, position, from);

        this.playChangeListener = listener;

    }

    private void prepare(Context cxt, String title, String vid, PlayerManager.VideoType videoType, long uin, long position, String from) {
        // 每启动一次播放器，默认播放完毕监听接口为none
        playChangeListener = null;
        this.videoType = videoType;

        this.title = title;
        this.uin = uin;
        this.vid = vid;

        // Fields set above stay set even when launchPlayer refuses the device.
        launchPlayer(cxt, position, from);
    }

    /**
     * 检查设备支持后调用播放器
     */
    private void launchPlayer(Context cxt, long position, String from) {
        // On devices where this check fails, only a toast is shown, and neither the SDK nor the
        // activity is started.
        if (VideoPlayerUtils.isNonX86Cpu()) {
            ensureSdkInit(cxt);
            cxt.startActivity(buildIntent(cxt, position, from));
        } else {
            Toast.makeText(cxt, "暂不支持该类型设备播放！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the position and the source tag go into the intent; PlayerActivity pulls the rest from
     * the singleton.
     */
    private Intent buildIntent(Context cxt, long position, String from) {
        Intent intent = new Intent();
        intent.putExtra("position", position);

        // 增加视频来源标识
        intent.putExtra("from", from);

        intent.setClass(cxt, PlayerActivity.class);
        return intent;
    }

    public ShareCallBack getShareCallBack() {
        return shareCallBack;
    }

    public DownloadCallBack getDownloadCallBack() {
        return downloadCallBack;
    }

    public OnPlayChangeListener getPlayChangeListener() {
        return playChangeListener;
    }

    /**
     * PlayerActivity reads this value in parseParams for its analytics properties.
     */
    private String openId;

    public String getOpenId() {
        return openId;
    }
}
