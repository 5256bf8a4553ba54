/*
 * Shows one video full screen and reports its lifecycle. initContentView sets up a landscape,
 * screen-on layout and calls startPlay. That method parses the request from the shared VideoPlayer
 * or from an external data URI, builds a UIController that opens the video by vid or by url, then
 * reports and broadcasts the start and begins playback. onResume and onPause pass state pairs to
 * the listener held by VideoPlayer and start or end a timed analytics event with matching
 * properties. Completion of the video finishes the activity, and onDestroy stops the video and
 * clears the shared playing flag.
 */
package com.tencent.video.player.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.common.base.QTActivity;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.util.NetWorkHelper;
import com.tencent.common.util.NumUtil;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.video.player.PlayerManager;
import com.tencent.video.player.PlayerManager.VideoType;
import com.tencent.video.player.R;
import com.tencent.video.player.VideoPlayer;
import com.tencent.video.player.VideoPlayer.PlayerState;
import com.tencent.video.player.uicontroller.UIController;
import com.tencent.video.player.utils.VideoPlayerUtils;

import java.util.Properties;

public class PlayerActivity extends QTActivity {

    String openId;
    private ViewGroup playerContainer;
    private PlayerManager.VideoType videoType;
    private String vid;
    private String url;
    private UIController uiController;
    private long position;
    private TVK_IMediaPlayer player = null;
    /**
     * This is set true by the completion listener and reset in startPlayback; onPause reports
     * COMPLETE instead of RESUM or PAUSE while it is true.
     */
    private boolean completed = false;
    private String uin;
    /**
     * This is the code from getVideoTypeCode. Both report builders send a vid for 1 to 3 and a url
     * for 4 or 5, and they label only code 1 as live.
     */
    int playerType;
    private String from;
    /**
     * This becomes the description property of the timed event and is set both by parseParams and
     * by processExternalRequest.
     */
    private String sourceType;;

    /**
     * The callback is posted to the UI thread before it touches activity state. It is ignored if
     * the activity is already finishing, and it finishes the screen only when a player exists.
     */
    TVK_IMediaPlayer.OnCompletionListener completionListener = new TVK_IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(TVK_IMediaPlayer mp) {
            MainLooper.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishingOrDestroyed()) {
                        completed = true;
                        if (player != null)
                            finish();
                    }
                }
            });

        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // 根据播放状态，暂停时，回调播放状态变化接口
        if (VideoPlayer.getInstance().getPlayChangeListener() != null && player != null) {
            long pos = player.getCurrentPostion();
            if (completed) {
                VideoPlayer.getInstance().getPlayChangeListener()
                        .onPlayStateChanged(PlayerState.PAUSE, PlayerState.COMPLETE, pos);
            } else {
                PlayerState nextState = player.isPlaying() ? PlayerState.RESUM : PlayerState.PAUSE;
                VideoPlayer.getInstance().getPlayChangeListener()
                        .onPlayStateChanged(PlayerState.PAUSE, nextState, pos);
            }
        }
        // Passing true tells the controller to pause the video as part of pausing the activity.
        if (uiController != null)
            uiController.pauseVideo(true);
        // This ends the timed event started in onResume under the same name. buildReportProperties
        // always returns an object, so the null check always passes.
        Properties properties = buildReportProperties();
        if (properties != null)
            MtaHelper.traceEventEnd("视频浏览时长", properties);
    }

    @Override
    public void onDestroy() {
        try {
            if (uiController != null)
                uiController.stopVideo();
            // The shared flag is cleared even if stopping the video throws, because the exception
            // is caught and only logged.
            VideoPlayer.getInstance().setPlaying(false);;
        } catch (Exception ex) {
            TLog.printStackTrace(ex);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (uiController != null) {
            uiController.onResume();
        }

        Properties properties = buildReportProperties();
        if (properties != null)
            MtaHelper.traceEventStart("视频浏览时长", properties);

        // 根据播放状态，恢复播放时，回调播放状态变化接口，暂时都是resume状态。
        if (VideoPlayer.getInstance().getPlayChangeListener() != null && player != null) {
            // Unlike onPause, this passes 0 rather than the current position.
            PlayerState nextState = player.isPlaying() ? PlayerState.RESUM : PlayerState.PAUSE;
            VideoPlayer.getInstance().getPlayChangeListener()
                    .onPlayStateChanged(PlayerState.RESUM, nextState, 0L);
        }
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        setContentView(R.layout.activity_player);
        playerContainer = (ViewGroup) this.findViewById(R.id.player);
        // The flags keep the screen awake and hide the status bar while the activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // The height is forced to MATCH_PARENT so the player fills the landscape screen.
        if (playerContainer != null)
            playerContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

        startPlay();
    }

    private void startPlay() {
        // The order matters. parseParams fills the fields that setupUI and reportPlayEvent read.
        // setupUI assigns player, which bindCompletionListener dereferences without a null check.
        boolean parse = parseParams();
        // On a failed parse, the screen closes before any controller, report or broadcast is
        // created.
        if (!parse) {
            TLog.w("PlayerActivity", "parseparams failed");
            finish();
            return;
        }
        setupUI();
        bindCompletionListener();

        reportPlayEvent();

        // Other components are notified through a broadcast with this action that playback is
        // starting.
        Intent intent = new Intent();
        intent.setAction("action_play_video");
        sendBroadcast(intent);

        VideoPlayer.getInstance().setPlaying(true);

        startPlayback();

    }

    /**
     * Nothing happens unless setupUI produced both the player and the controller. An exception
     * from handleNetworkChoice is only printed, and completed is still reset afterwards.
     */
    protected void startPlayback() {
        if (player != null && uiController != null) {
            try {
                uiController.handleNetworkChoice(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            completed = false;
        }
    }

    private void setupUI() {
        if (playerContainer != null) {
            // The controller is created only once. A repeat call skips construction and only
            // reopens the video, and a seek position of 0 or less means playback starts from the
            // beginning.
            if (uiController == null) {
                uiController = new UIController(this);
                if (position > 0) {
                    uiController.setSeekPosition(position);
                }
                uiController.setFullScreenEnabled(false);
                uiController.attachTo(playerContainer);
                player = uiController.getMediaPlayer();

                // 设置视频来源标识
                uiController.setFromSource(from);
            }

            // 根据播放类型传递数据给播放器
            String source = url;
            if (playsByVid(videoType)) {
                source = vid;
            } else {
                source = url;
            }
            uiController.openVideo(this, uin, source, videoType);
        }
    }

    private static boolean playsByVid(VideoType type) {
        return type == VideoType.VIDEO_TYPE_LIVE || type == VideoType.VIDEO_TYPE_VOD
                || type == VideoType.VIDEO_TYPE_OFFLINE;
    }

    private void bindCompletionListener() {
        player.setOnCompletionListener(completionListener);
    }

    /**
     * This returns false only when no video type can be found. A successful external request keeps
     * the vid or url and sourceType taken from the URI and skips the switch, although playerType
     * is still computed so reports can use it.
     */
    private boolean parseParams() {
        position = getIntent().getLongExtra("position", 0);
        from = getIntent().getStringExtra("from");
        videoType = VideoPlayer.getInstance().getVideoType();
        // The user number is stored as text because it goes straight into the analytics
        // Properties.
        uin = Long.toString(VideoPlayer.getInstance().getUin());
        openId = VideoPlayer.getInstance().getOpenId();
        // An external request can overwrite videoType, openId, vid or url, and from with values
        // from the data URI.
        boolean isExteral = processExternalRequest();
        // Both branches fail the same way; they differ only in whether the failure is logged.
        if (!isExteral && videoType == null) {
            TLog.e("PlayerActivity", "isExteral :" + isExteral + " videoType:" + videoType);
            Toast.makeText(this, "未指定播放视频类型！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (videoType == null) {
            Toast.makeText(this, "未指定播放视频类型！", Toast.LENGTH_SHORT).show();
            return false;
        }

        playerType = VideoPlayerUtils.getVideoTypeCode(videoType);
        if (isExteral)
            return true;
        // For internal launches, the type code decides whether the vid or the url is taken from
        // VideoPlayer and which description label is used. Unknown codes leave both fields unset.
        switch (playerType) {
            case 1:
            case 2:
                vid = VideoPlayer.getInstance().getVid();
                sourceType = "vid";
                break;
            case 3:
                vid = VideoPlayer.getInstance().getVid();
                sourceType = "offline";
                break;
            case 4:
                url = VideoPlayer.getInstance().getUrl();
                sourceType = "local";
                break;
            case 5:
                url = VideoPlayer.getInstance().getUrl();
                sourceType = "byUrl";
                break;
            default:
                sourceType = "unkown";
                break;
        }
        return true;
    }

    /**
     * This returns false when there is no data URI or when the URI has neither a vid nor a url.
     * When both are present, the vid takes precedence.
     */
    private boolean processExternalRequest() {
        Uri uri = getIntent().getData();
        if (uri == null) {
            TLog.e("PlayerActivity", "processExternalRequest data == null");
            return false;
        }

        String tmpVid = uri.getQueryParameter("vid");
        String tmpUrl = uri.getQueryParameter("url");
        if (!TextUtils.isEmpty(tmpVid)) {
            vid = tmpVid;
            sourceType = "vid";
        } else if (!TextUtils.isEmpty(tmpUrl)) {
            url = tmpUrl;
            sourceType = "byUrl";
        } else {
            TLog.e("PlayerActivity", "processExternalRequest vid:" + tmpVid + " url:" + tmpUrl);
            return false;
        }

        openId = uri.getQueryParameter("openId");
        int type = NumUtil.toInt(uri.getQueryParameter("type"));
        // type is an ordinal index into VideoType, so reordering the enum changes what external
        // links play. Out-of-range values fall back to VOD, or to the by-url type for url links.
        if (type >= 0 && type < VideoType.values().length)
            videoType = VideoType.values()[type];
        else
            videoType = VideoType.VIDEO_TYPE_VOD;
        // This keeps the type consistent with the source actually found. For example, a vid link
        // whose type index names a url-based type is switched to VOD.
        boolean vidBased = playsByVid(videoType);
        if (!TextUtils.isEmpty(tmpVid) && !vidBased)
            videoType = VideoType.VIDEO_TYPE_VOD;
        else if (TextUtils.isEmpty(tmpVid) && vidBased)
            videoType = VideoType.VIDEO_TYPE_URL;
        // The URI's from value is used only when the intent extra is missing or empty.
        if (from == null || from.length() <= 0) {
            from = uri.getQueryParameter("from");
        }
        return true;
    }

    /**
     * This records a single play event when playback starts. A null openId is sent as the text
     * "null" because of the string concatenation, and any exception is printed instead of stopping
     * startPlay.
     */
    public void reportPlayEvent() {
        try {
            Properties properties = new Properties();
            properties.setProperty("uin", uin);

            switch (playerType) {
                case 1:
                case 2:
                case 3:
                    properties.setProperty("vid", vid == null ? "" : vid);
                    break;
                case 4:
                case 5:
                    properties.setProperty("url", url == null ? "" : url);
                    break;
            }

            if (playerType == 1) {
                properties.setProperty("type", "live");
            } else {
                properties.setProperty("type", "vod");
            }

            properties.setProperty("openId", openId + "");
            properties.setProperty("wifi", Boolean.toString(NetWorkHelper
                    .isWifiConnected(this)));
            MtaHelper.traceEvent("视频播放", properties);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This builds the same keys as reportPlayEvent plus the description. Properties rejects a null
     * value, so if sourceType was never set, the first put throws and the catch returns the object
     * empty.
     */
    private Properties buildReportProperties() {
        Properties pro = new Properties();
        try {
            pro.put("description", sourceType);
            pro.setProperty("uin", uin);
            switch (playerType) {
                case 1:
                case 2:
                case 3:
                    pro.setProperty("vid", vid == null ? "" : vid);
                    break;
                case 4:
                case 5:
                    pro.setProperty("url", url == null ? "" : url);
                    break;
            }

            if (playerType == 1) {
                pro.setProperty("type", "live");
            } else {
                pro.setProperty("type", "vod");
            }

            pro.setProperty("openId", openId + "");
            pro.setProperty("wifi", Boolean.toString(NetWorkHelper
                    .isWifiConnected(this)));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return pro;
    }

}
