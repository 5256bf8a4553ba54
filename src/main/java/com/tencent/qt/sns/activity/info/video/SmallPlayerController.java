/*
 * Drives the overlay on a TVK media player: progress, pause and play, full-screen switching,
 * definition and share menus, and a status row with clock and battery. initViews must run after
 * construction: it inflates the panel, wires the static listener classes, registers one receiver
 * for battery and clock broadcasts, and starts a one-minute repeating alarm that feeds that
 * receiver. Progress flows from a 500 ms Timer through a main-thread Handler into the seek bar and
 * time text. The seek bar maps 0 to 1000 back to a position only when a drag ends. Most clicks are
 * forwarded to the host through ControllerCallback and ShareCallback. release undoes the timer,
 * the attachment, the popup, the receiver and the alarm.
 */
package com.tencent.qt.sns.activity.info.video;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qt.sns.R;
import com.tencent.video.player.PlayState;
import com.tencent.video.player.PlayerManager;
import com.tencent.video.player.view.BatteryView;

import java.util.ArrayList;
import java.util.Timer;

public class SmallPlayerController extends RelativeLayout
{
    /**
     * Both are kept so release can cancel the same repeating alarm that startTimeAlarm set.
     */
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    /**
     * Shared by the progress handler, seeking, pausing and openUrl; the handler is the only user
     * that checks it for null.
     */
    TVK_IMediaPlayer mediaPlayer;
    private PlayerManager.PlayType playType;
    private String playMode = "";
    private TVK_UserInfo userInfo = null;
    private TVK_PlayerVideoInfo playerInfo = null;
    /**
     * Keeps attachToParent and detachFromParent from adding or removing this view twice.
     */
    private boolean attached = false;
    View anchorView;
    /**
     * Guards enterFullScreen so it only saves the small-screen layout once; exitFullScreen clears
     * it after restoring that layout.
     */
    boolean fullScreen = false;
    private boolean showNetType = false;
    /**
     * Written by the setter and set to true on every exitFullScreen call; this class only reads it
     * back through the getter.
     */
    private boolean forceToPortrait = false;

    /**
     * Written by setCurrentTime; the progress handler passes bufferPosition back unchanged with
     * each new position.
     */
    int currentPosition;
    int bufferPosition;
    Timer playTimer;
    /**
     * Built while the controller is constructed, so it binds to that thread's Looper; Handler()
     * throws if that thread has none.
     */
    Handler handler = new PlayerControllerHandler(this);

    public void setOnControllerActionCallback(ControllerCallback callback)
    {
        this.controllerCallback = callback;
    }

    /**
     * One receiver serves both the battery broadcast and the app's own minute alarm, so a single
     * register and unregister pair covers both.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            String str = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(str))
            {
                int i = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int j = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                // The level is scaled to a percentage; for example, level 3 on scale 5 gives 60.
                batteryView.setPower(i * 100 / j);
            }
            else if ("action_update_time".equals(str))
            {
                updateTime();
            }
        }
    };

    /**
     * Swaps the like icon; LikeClickListener does not change it, so the host calls this once it
     * knows the result.
     */
    public void setLikeSelected(boolean selected)
    {
        if (selected)
            likeButton.setImageResource(R.drawable.icon_vedio_praise_selected);
        else
            likeButton.setImageResource(R.drawable.ic_player_like);
    }

    public void setVideoTitle(String title)
    {
        TextView titleView = (TextView)findViewById(R.id.title);
        if ((titleView != null) && (!TextUtils.isEmpty(title)))
            titleView.setText(title);
    }

    /**
     * Only stores references; no views exist until initViews runs, so every method that touches a
     * view needs initViews first.
     */
    public SmallPlayerController(Context context, String playMode, View anchorView, TVK_IMediaPlayer mediaPlayer, ViewGroup parentLayout)
    {
        super(context);
        this.context = context;
        this.playMode = playMode;
        this.mediaPlayer = mediaPlayer;
        this.anchorView = anchorView;
        this.parentLayout = parentLayout;
    }

    /**
     * The host supplies the small-screen button and the cover image, which sit outside the
     * inflated panel but are shown and hidden with the full-screen state.
     */
    public void initViews(ImageView smallScreenButton, ImageView coverImage)
    {
        this.smallScreenButton = smallScreenButton;
        this.coverImage = coverImage;
        this.fullScreenPanel = LayoutInflater.from(this.context).inflate(R.layout.controller_panel_fullscreen, null);
        RelativeLayout.LayoutParams layoutParams = new  RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.fullScreenPanel.setVisibility(View.VISIBLE);
        addView(this.fullScreenPanel, layoutParams);
        this.titleLayout = ((LinearLayout)findViewById(R.id.title_layout));
        this.titleBar = ((LinearLayout)findViewById(R.id.title_bar));
        this.netTypeText = ((TextView)findViewById(R.id.tv_net_type));
        // Called only after netTypeText is found, because setNetType writes to it.
        setNetType(false);
        this.timeText = ((TextView)findViewById(R.id.tv_timer));
        this.batteryView = ((BatteryView)findViewById(R.id.battery_view));
        this.totalTimeText = ((TextView)findViewById(R.id.total_time));
        this.currentTimeText = ((TextView)findViewById(R.id.current_time));
        this.seekBar = ((SeekBar)findViewById(R.id.seek_bar));
        // The seek bar works in thousandths of the duration; the progress handler and
        // progressToPosition both use this 0 to 1000 range.
        this.seekBar.setMax(1000);
        this.seekBar.setProgress(0);
        this.seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));
        this.pauseButton = ((ImageView)findViewById(R.id.pause));
        this.pauseButton.setOnClickListener(new PauseClickListener(this));
        this.smallScreenButton.setOnClickListener(new SmallScreenButtonClickListener(this));
        this.fullScreenButton = ((ImageView)findViewById(R.id.full_screen_btn));
        this.fullScreenButton.setVisibility(View.VISIBLE);
        this.fullScreenButton.setOnClickListener(new FullScreenClickListener(this));
        this.fullScreenBackButton = ((ImageView)findViewById(R.id.fullscreen_back));
        this.fullScreenBackButton.setVisibility(View.GONE);
        this.fullScreenBackButton.setOnClickListener(new FullScreenBackClickListener(this));
        this.saveButton = ((ImageView)findViewById(R.id.iv_save));
        this.saveButton.setVisibility(View.GONE);
        this.saveButton.setOnClickListener(new SaveClickListener(this));
        this.starButton = ((ImageView)findViewById(R.id.iv_star));
        this.starButton.setVisibility(View.GONE);
        this.likeButton = ((ImageView)findViewById(R.id.iv_like));
        this.likeButton.setVisibility(View.GONE);
        this.likeButton.setOnClickListener(new LikeClickListener(this));
        this.definitionButton = ((Button)findViewById(R.id.btn_definition));
        this.definitionButton.setText("");
        this.definitionButton.setEnabled(false);
        this.definitionButton.setTextColor(getResources().getColor(R.color.gray));
        this.definitionButton.setOnClickListener(new DefinitionClickListener(this));
        this.definitionButton.setVisibility(View.GONE);
        this.moreMenuButton = ((ImageButton)findViewById(R.id.btn_more_menu));
        this.moreMenuButton.setVisibility(View.GONE);
        this.moreMenuButton.setOnClickListener(new MoreMenuClickListener(this));
        this.netHintContainer = ((LinearLayout)findViewById(R.id.net_hint_container));
        this.netHintContainer.setVisibility(View.GONE);
        this.playText = ((TextView)findViewById(R.id.tv_play));
        this.playText.setOnClickListener(new PlayClickListener(this));
        this.noPlayText = ((TextView)findViewById(R.id.tv_no_play));
        this.noPlayText.setOnClickListener(new NoPlayClickListener(this));
        // Must follow the timeText lookup, because startTimeAlarm calls updateTime at once.
        // release undoes both this and the receiver registration.
        startTimeAlarm();
        registerTimeReceiver();
    }

    ViewGroup parentLayout;
    LinearLayout.LayoutParams originalLayoutParams;
    /**
     * Stretches the parent layout to match its parent, keeps the screen on, and requests
     * full-screen landscape. It also switches the controls to their full-screen set.
     */
    public void enterFullScreen()
    {
        if (!this.fullScreen){
            ViewGroup.LayoutParams layoutParams = this.parentLayout.getLayoutParams();
            // The copy is taken before layoutParams is changed in place, because that same object
            // is then set back on the parent; exitFullScreen restores the copy.
            this.originalLayoutParams = new LinearLayout.LayoutParams(layoutParams);
            this.originalLayoutParams.width = layoutParams.width;
            this.originalLayoutParams.height = layoutParams.height;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            this.parentLayout.setLayoutParams(layoutParams);
            this.fullScreen = true;

            ((Activity)this.context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            ((Activity)this.context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((Activity)this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            this.titleLayout.setVisibility(View.VISIBLE);
            this.titleBar.setBackgroundResource(R.drawable.ic_player_controller_bg_new);
            this.timeText.setVisibility(View.VISIBLE);

            // The network type only shows when setNetType(true) was called earlier.
            this.netTypeText.setVisibility(View.GONE);
            if (this.showNetType){
                this.netTypeText.setVisibility(View.VISIBLE);
            }
            this.batteryView.setVisibility(View.VISIBLE);
            this.fullScreenButton.setVisibility(View.GONE);
            this.smallScreenButton.setVisibility(View.GONE);
            this.coverImage.setVisibility(View.GONE);
            this.fullScreenBackButton.setVisibility(View.VISIBLE);
            this.definitionButton.setVisibility(View.GONE);
            this.saveButton.setVisibility(View.GONE);
            this.moreMenuButton.setVisibility(View.VISIBLE);
            // playType comes from setVideoType, so that call must come before this for the
            // definition and save buttons to show.
            if (this.playType == PlayerManager.PlayType.PLAY_TYPE_VID){
                this.definitionButton.setVisibility(View.VISIBLE);
                this.saveButton.setVisibility(View.VISIBLE);
            }

            this.likeButton.setVisibility(View.VISIBLE);
        }
    }

    public boolean isFullScreen()
    {
        return fullScreen;
    }

    public void setForceToPortrait(boolean ret)
    {
        forceToPortrait = ret;
    }

    public boolean getForceToPortrait()
    {
        return forceToPortrait;
    }

    /**
     * Always sets forceToPortrait and tells the callback, even when the controller is not in full
     * screen; only the control swap depends on fullScreen.
     */
    public void exitFullScreen()
    {
        forceToPortrait = true;
        if (fullScreen){
            this.titleLayout.setVisibility(View.INVISIBLE);
            this.titleBar.setBackgroundColor(0);
            this.timeText.setVisibility(View.GONE);
            this.netTypeText.setVisibility(View.GONE);
            this.batteryView.setVisibility(View.GONE);
            this.fullScreenButton.setVisibility(View.VISIBLE);
            this.smallScreenButton.setVisibility(View.VISIBLE);
            this.coverImage.setVisibility(View.VISIBLE);
            this.fullScreenBackButton.setVisibility(View.GONE);
            this.definitionButton.setVisibility(View.GONE);
            this.saveButton.setVisibility(View.GONE);
            this.moreMenuButton.setVisibility(View.GONE);
            this.saveButton.setVisibility(View.GONE);
            this.starButton.setVisibility(View.GONE);
            this.likeButton.setVisibility(View.GONE);
        }

        // In landscape, turns the screen back to portrait and clears the fullscreen window flag.
        int i = getResources().getConfiguration().orientation;
        if (i == Configuration.ORIENTATION_LANDSCAPE){
            setLandscape(false);
        }

        // Reads the flags after the step above; setLandscape(true) runs only when the whole flags
        // word equals FLAG_FULLSCREEN with no other bit set.
        i = ((Activity)this.context).getWindow().getAttributes().flags;
        if (i == WindowManager.LayoutParams.FLAG_FULLSCREEN){
            setLandscape(true);
        }

        // Puts back the size saved by enterFullScreen; with no earlier full-screen entry the
        // parent keeps its current params.
        if (originalLayoutParams != null){
            parentLayout.setLayoutParams(originalLayoutParams);
        }
        fullScreen = false;
        if (this.controllerCallback != null){
            this.controllerCallback.onExitFullScreen();
        }
    }

    /**
     * The parameter selects the direction: true asks for landscape with the fullscreen flag, and
     * false asks for portrait and clears that flag and FLAG_LAYOUT_NO_LIMITS.
     */
    public void setLandscape(boolean fullScreen)
    {
        if (fullScreen){
            ((Activity)this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ((Activity)this.context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            WindowManager.LayoutParams attributes = ((Activity)this.context).getWindow().getAttributes();
            ((Activity)this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // XOR with all ones is the bitwise complement, so the AND clears only the fullscreen
            // bit and keeps every other flag.
            attributes.flags &= (WindowManager.LayoutParams.FLAG_FULLSCREEN ^ 0xFFFFFFFF);
            ((Activity)this.context).getWindow().setAttributes(attributes);
            ((Activity)this.context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    public void showNetHint()
    {
        this.netHintContainer.setVisibility(View.VISIBLE);
    }

    /**
     * A fresh Timer is made on each call because a cancelled java.util.Timer accepts no new tasks.
     * Ticks start at once and repeat every 500 ms.
     */
    public void startProgressTimer(){
        setTotalTime((int)mediaPlayer.getDuration());
        playTimer = new Timer();
        playTimer.schedule(new ProgressTimerTask(this), 0L, 500L);
    }

    /**
     * Cancels the progress timer and shows the play icon, zero progress and zeroed times.
     * setPlayState must have been called first, because playState is used here without a null
     * check.
     */
    public void resetPlayerUi(){
        if (playTimer != null)
            playTimer.cancel();
        seekBar.setProgress(0);
        pauseButton.setImageDrawable(getResources().getDrawable(R.drawable.control_icon_play));
        playState.setState(1);
        totalTimeText.setText("00:00");
        currentTimeText.setText("00:00");
        definitionButton.setClickable(false);
        saveButton.setClickable(false);
        seekBar.setClickable(false);
    }

    /**
     * The flag is stored for enterFullScreen as well. The text shows only while both the flag and
     * full screen are set.
     */
    public void setNetType(boolean showNetType)
    {
        this.showNetType = showNetType;
        if (this.showNetType && this.fullScreen){
            this.netTypeText.setVisibility(View.VISIBLE);
        } else {
            this.netTypeText.setVisibility(View.GONE);
        }
    }

    private void registerTimeReceiver()
    {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentfilter.addAction("action_update_time");
        context.registerReceiver(timeReceiver, intentfilter);
    }

    /**
     * Must be paired with registerTimeReceiver; Android throws IllegalArgumentException for a
     * receiver that is not registered.
     */
    private void unregisterTimeReceiver()
    {
        context.unregisterReceiver(timeReceiver);
    }

    /**
     * Shows the time once at once, then relies on the minute broadcast from the alarm to keep it
     * current.
     */
    private void startTimeAlarm()
    {
        updateTime();
        alarmManager = ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE));
        Intent intent = new Intent("action_update_time");
        intent.setPackage(context.getPackageName());
        // FLAG_UPDATE_CURRENT makes a repeated start reuse the same PendingIntent, and cancel in
        // release matches it; FLAG_IMMUTABLE is one Android 12 on requires to be stated.
        // setPackage keeps the broadcast inside this app.
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long l = SystemClock.elapsedRealtime();
        // This fires every 60 s starting now, measured from boot, and does
        // not wake the device.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, l, 60000L, alarmIntent);
    }

    /**
     * "hh" is 12-hour with two digits and no AM/PM, so 14:05 shows as "02:05".
     */
    final void updateTime()
    {
        CharSequence charSequence = DateFormat.format("hh:mm", System.currentTimeMillis());
        timeText.setText(charSequence);
        TLog.log("SmallPlayer", "refresh timer:" + charSequence);
    }

    private void setSeekBarState(boolean enable)
    {
        if (enable){
            seekBar.setVisibility(View.VISIBLE);
            currentTimeText.setVisibility(View.VISIBLE);
            totalTimeText.setVisibility(View.VISIBLE);
        } else {
            seekBar.setVisibility(View.INVISIBLE);
            currentTimeText.setVisibility(View.INVISIBLE);
            totalTimeText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Converts milliseconds to minutes and seconds: 125000 gives "02:05", and 3725000 gives
     * "62:05", since minutes are not wrapped into hours.
     */
    public void setTotalTime(int time)
    {
        time /= 1000;
        totalTimeText.setText(String.format("%02d:%02d", new Object[] { Integer.valueOf(time / 60), Integer.valueOf(time % 60) }));
    }

    public void setCurrentTime(int current, int buffer){
        currentPosition = current;
        bufferPosition = buffer;
    }

    TextView totalTimeText;
    TextView currentTimeText;
    TextView timeText;
    TextView playText;
    TextView noPlayText;
    TextView netTypeText;
    BatteryView batteryView;
    ImageView pauseButton;
    SeekBar seekBar;
    ImageView coverImage;
    ImageView smallScreenButton;
    LinearLayout titleBar;
    LinearLayout titleLayout;
    ImageView fullScreenButton;
    ImageView fullScreenBackButton;
    ImageView saveButton;
    ImageView starButton;
    ImageView likeButton;
    Button definitionButton;
    ImageButton moreMenuButton;
    View fullScreenPanel;
    LinearLayout netHintContainer;
    PlayState playState;

    Context context;
    private int videoState;
    public void setPlayState(PlayState state)
    {
        playState = state;
    }

    /**
     * Stores the type that enterFullScreen reads. URL and local types hide the definition button,
     * and the local type also hides save.
     */
    public void setVideoType(PlayerManager.PlayType type){
        playType = type;
        if (type == PlayerManager.PlayType.PLAY_TYPE_VID) {
            if (videoState == 1){
                saveButton.setVisibility(View.GONE);
                setSeekBarState(false);
            }
        } else if (type == PlayerManager.PlayType.PLAY_TYPE_URL){
            definitionButton.setVisibility(View.GONE);
            if (videoState == 1) {
                setSeekBarState(false);
            }
        } else if (type == PlayerManager.PlayType.PLAY_TYPE_LOCAL){
            definitionButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        }
    }

    public void setPlayMode(String playMode)
    {
        this.playMode = playMode;
    }

    public String getPlayMode()
    {
        return playMode;
    }

    ControllerCallback controllerCallback;
    /**
     * The host's hooks, set through setOnControllerActionCallback. Every call site checks for
     * null, so with no callback set the events are dropped. onExitFullScreen fires from
     * exitFullScreen; the other three fire from button clicks.
     */
    interface ControllerCallback
    {
        void onShowPanel();
        void onHidePanel();
        void onExitFullScreen();
        void onLikeChanged(boolean ret);
    }

    public void setUserinfo(TVK_UserInfo userInfo)
    {
        this.userInfo = userInfo;
    }

    public void setPlayerInfo(TVK_PlayerVideoInfo playerInfo)
    {
        this.playerInfo = playerInfo;
    }

    boolean manualPaused = false;
    /**
     * Passed to the popup in showDefinitionMenu. As a field initializer it exists before any menu
     * is opened.
     */
    private AdapterView.OnItemClickListener itemClickListener = new MoreMenuItemClickListener(this);

    public SeekBar getSeekBar(){
        return seekBar;
    }

    /**
     * Called when a drag ends; it converts the seek bar's thousandths into a position and seeks
     * the player there.
     */
    public void seekToProgress() {
        mediaPlayer.seekTo(progressToPosition(seekBar));
    }

    private int progressToPosition(SeekBar seekBar) {
        // Progress is first cut to whole percent by integer division, then scaled. For example,
        // progress 259 with duration 120000 gives 25 * 120000 / 100 = 30000 ms.
        int k = (int)(seekBar.getProgress() / 10 * mediaPlayer.getDuration()) / 100;
        return k;
    }

    TVK_NetVideoInfo.DefnInfo currentDefinition;
    /**
     * A null definition keeps the button's old text but still becomes currentDefinition.
     */
    public void setPlayVideoDefinition(TVK_NetVideoInfo.DefnInfo defnInfo){
        currentDefinition = defnInfo;
        if (defnInfo != null)
            definitionButton.setText(defnInfo.getmDefnName());
    }

    ArrayList<TVK_NetVideoInfo.DefnInfo> definitions;
    com.tencent.video.player.view.VideoDefineView definitionView;
    com.tencent.video.player.view.VideoDefineView.DefineChecked changeDefnListener;
    com.tencent.video.player.share.PlayerSharePopupWindow definitionPopup;
    public void setChangeDefnListener(com.tencent.video.player.view.VideoDefineView.DefineChecked listener) {
        this.changeDefnListener = listener;
    }

    /**
     * Enables the definition button only for a non-empty list; a null or empty list leaves it as
     * initViews set it, disabled and gray.
     */
    public void setDefinitionsArrayList(ArrayList<TVK_NetVideoInfo.DefnInfo> defnInfoArrayList){
        definitions = defnInfoArrayList;
        if ((definitions != null) && (definitions.size() > 0)){
            definitionButton.setEnabled(true);
            definitionButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Cancels the progress timer but starts no new one, so startProgressTimer has to be called
     * again. With a null player only the timer is stopped.
     */
    public void openUrl(String url){
        if (playTimer != null)
            playTimer.cancel();

        long l1;
        long l2;
        if (mediaPlayer != null){
            l1 = mediaPlayer.getCurrentPostion();
            l2 = mediaPlayer.getDuration();
            mediaPlayer.stop(true);
            // Reopens the new URL at the old position, cast to int milliseconds, so playback
            // continues where it was.
            mediaPlayer.openMediaPlayer(this.context, this.userInfo, this.playerInfo, url, (int)l1, 0L);
        }
    }

    public boolean getIsManualPaused() {
        return manualPaused;
    }

    /**
     * State 3 shows the play icon and any other state shows the pause icon; nothing changes when
     * no PlayState is set.
     */
    public void updatePauseIcon(){
        if (playState!=null){
            if (playState.getState() == 3){
                pauseButton.setImageDrawable(getResources().getDrawable(R.drawable.control_icon_play));
            } else {
                pauseButton.setImageDrawable(getResources().getDrawable(R.drawable.control_icon_pause));
            }
        }
    }
    /**
     * Despite its name, this opens the share popup anchored to the more-menu button. Any previous
     * popup is dismissed first so only one is kept in definitionPopup.
     */
    final void showDefinitionMenu() {
        if (definitionPopup != null){
            definitionPopup.dismiss();
        }
        definitionPopup = new com.tencent.video.player.share.PlayerSharePopupWindow(context, this.moreMenuButton, itemClickListener, true);
        definitionPopup.show();
    }

    /**
     * Nulling the field lets showDefinitionMenu and release tell that no popup is open.
     */
    private void dismissDefinitionMenu() {
        if (definitionPopup != null) {
            definitionPopup.dismiss();
            definitionPopup = null;
        }
    }

    ShareCallback shareCallback;
    public void setShareCallBack(ShareCallback callback){
        shareCallback = callback;
    }

    /**
     * Adds this view to the anchor's grandparent. attached is set before the parent lookups, so a
     * missing parent or grandparent is not retried on a later call.
     */
    public void attachToParent() {
        if (!attached && anchorView != null) {
            attached = true;
            ViewGroup parent = (ViewGroup) anchorView.getParent();
            if (parent != null) {
                ViewGroup grandParent = (ViewGroup) parent.getParent();
                if (grandParent != null) {
                    grandParent.addView(this);
                }
            }
        }
    }

    /**
     * Mirrors attachToParent and removes the view from the same grandparent, provided the anchor
     * still has those parents.
     */
    public void detachFromParent() {
        if (attached && anchorView != null) {
            attached = false;
            ViewGroup parent = (ViewGroup) anchorView.getParent();
            if (parent != null) {
                ViewGroup grandParent = (ViewGroup) parent.getParent();
                if (grandParent != null) {
                    grandParent.removeView(this);
                }
            }
        }
    }

    /**
     * Expects initViews to have run once, since it unregisters the receiver registered there. The
     * alarm cancel is wrapped so a failure there is only logged.
     */
    public void release(){
        if (playTimer != null){
            playTimer.cancel();
        }

        detachFromParent();
        dismissDefinitionMenu();
        unregisterTimeReceiver();
        try {
            // Cancels by the same PendingIntent that startTimeAlarm built.
            alarmManager.cancel(alarmIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ShareCallback
    {
        void onShare(int shareType);
    }

    static final int MSG_UPDATE_PROGRESS = 0;

    /**
     * Runs on the main thread: moves the seek bar and the current time to the player's position.
     */
    static class PlayerControllerHandler extends Handler
    {
        /**
         * A weak reference, so queued progress messages do not keep a discarded controller in
         * memory.
         */
        private final java.lang.ref.WeakReference<SmallPlayerController> controllerRef;

        PlayerControllerHandler(SmallPlayerController controller)
        {
            this.controllerRef = new java.lang.ref.WeakReference<SmallPlayerController>(controller);
        }

        @Override
        public void handleMessage(android.os.Message msg)
        {
            SmallPlayerController controller = controllerRef.get();
            // Drops the message when the controller is gone, the code is not a progress update, or
            // there is no player.
            if (controller == null || msg.what != MSG_UPDATE_PROGRESS || controller.mediaPlayer == null)
                return;
            long duration = controller.mediaPlayer.getDuration();
            long position = controller.mediaPlayer.getCurrentPostion();
            controller.setCurrentTime((int) position, controller.bufferPosition);
            if (duration > 0)
                controller.seekBar.setProgress((int) (position * 1000L / duration));
            int seconds = (int) (position / 1000L);
            // Same minutes and seconds format as setTotalTime: 30000 ms shows "00:30".
            controller.currentTimeText.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
        }
    }

    /**
     * Ticks on the Timer's thread and hands the update to the main thread.
     */
    static class ProgressTimerTask extends java.util.TimerTask
    {
        private final SmallPlayerController controller;

        ProgressTimerTask(SmallPlayerController controller)
        {
            this.controller = controller;
        }

        @Override
        public void run()
        {
            // Only posts a message, because the seek bar and text may be changed only on the
            // Handler's thread.
            controller.handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }
    }

    /**
     * Seeks only when the drag is released.
     */
    static class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener
    {
        private final SmallPlayerController controller;

        PlayerSeekBarListener(SmallPlayerController controller)
        {
            this.controller = controller;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            // Seeking only here means dragging moves the thumb without making the player seek on
            // every step.
            controller.seekToProgress();
        }
    }

    /**
     * State 2 (playing) pauses, state 3 (paused) plays on; other states ignore the tap.
     */
    static class PauseClickListener implements View.OnClickListener
    {
        private final SmallPlayerController controller;

        PauseClickListener(SmallPlayerController controller)
        {
            this.controller = controller;
        }

        @Override
        public void onClick(View v)
        {
            if (controller.playState == null)
                return;
            if (controller.playState.getState() == 2)
            {
                controller.playState.setState(3);
                controller.mediaPlayer.pause();
                // manualPaused lets the host, through getIsManualPaused, tell a user pause from
                // other stops.
                controller.manualPaused = true;
            }
            else if (controller.playState.getState() == 3)
            {
                controller.playState.setState(2);
                controller.mediaPlayer.start();
                controller.manualPaused = false;
            }
            // Redraws the icon after any tap, including taps in other states where nothing
            // changed.
            controller.updatePauseIcon();
        }
    }

    /**
     * The small screen's back button closes the player screen.
     */
    static class SmallScreenButtonClickListener implements View.OnClickListener
    {
        private final SmallPlayerController controller;

        SmallScreenButtonClickListener(SmallPlayerController controller)
        {
            this.controller = controller;
        }

        @Override
        public void onClick(View v)
        {
            ((Activity) controller.context).finish();
        }
    }

    /**
     * The full-screen button enters full screen; a second tap changes nothing because of the
     * fullScreen guard.
     */
    static class FullScreenClickListener implements View.OnClickListener
    {
        private final SmallPlayerController controller;

        FullScreenClickListener(SmallPlayerController controller)
        {
            this.controller = controller;
        }

        @Override
        public void onClick(View v)
        {
            controller.enterFullScreen();
        }
    }

    /**
     * The full-screen back button leaves full screen and restores the small layout.
     */
    static class FullScreenBackClickListener implements View.OnClickListener
    {
        private final SmallPlayerController controller;

        FullScreenBackClickListener(SmallPlayerController controller)
        {
            this.controller = controller;
        }

        @Override
        public void onClick(View v)
        {
            controller.exitFullScreen();
        }
    }

    /**
     * Save asks the host to cache the video (the host's onShowPanel).
     */
    static class SaveClickListener implements View.OnClickListener
    {
        private final SmallPlayerController controller;

        SaveClickListener(SmallPlayerController controller)
        {
            this.controller = controller;
        }

        @Override
        public void onClick(View v)
        {
            if (controller.controllerCallback != null)
                controller.controllerCallback.onShowPanel();
        }
    }

    /**
     * Asks the host to like the video or take the like back (the host's onHidePanel); the mark
     * changes once the host has the answer.
     */
    static class LikeClickListener implements View.OnClickListener
    {
        private final SmallPlayerController controller;

        LikeClickListener(SmallPlayerController controller)
        {
            this.controller = controller;
        }

        @Override
        public void onClick(View v)
        {
            if (controller.controllerCallback != null)
                controller.controllerCallback.onHidePanel();
        }
    }

    /**
     * Opens the definition menu with the controller hidden.
     */
    static class DefinitionClickListener implements View.OnClickListener
    {
        private final SmallPlayerController controller;

        DefinitionClickListener(SmallPlayerController controller)
        {
            this.controller = controller;
        }

        @Override
        public void onClick(View v)
        {
            if (controller.definitionView != null)
                controller.definitionView.dismiss();
            controller.definitionView = new com.tencent.video.player.view.VideoDefineView(controller.definitionButton,
                    controller.definitions, controller.currentDefinition, controller.changeDefnListener);
            // The whole controller is hidden before the menu opens; nothing in this class shows it
            // again.
            controller.setVisibility(View.GONE);
            if (!controller.definitionView.isShowing())
                controller.definitionView.showMenu();
        }
    }

    static class MoreMenuClickListener implements View.OnClickListener
    {
        private final SmallPlayerController controller;

        MoreMenuClickListener(SmallPlayerController controller)
        {
            this.controller = controller;
        }

        @Override
        public void onClick(View v)
        {
            controller.showDefinitionMenu();
        }
    }

    /**
     * Every item of the more-menu carries its share platform as an Integer tag.
     */
    static class MoreMenuItemClickListener implements AdapterView.OnItemClickListener
    {
        private final SmallPlayerController controller;

        MoreMenuItemClickListener(SmallPlayerController controller)
        {
            this.controller = controller;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The tag is unboxed directly, so every item view must carry a non-null Integer.
            int platform = (Integer) view.getTag();
            if (controller.shareCallback != null)
                controller.shareCallback.onShare(platform);
            // The popup is dismissed after every item tap, whether or not a share callback is set.
            controller.dismissDefinitionMenu();
        }
    }

    /**
     * "Play on" in the mobile network hint: the host stops pausing on mobile networks and plays
     * on (its onLikeChanged(true)).
     */
    static class PlayClickListener implements View.OnClickListener
    {
        private final SmallPlayerController controller;

        PlayClickListener(SmallPlayerController controller)
        {
            this.controller = controller;
        }

        @Override
        public void onClick(View v)
        {
            controller.netHintContainer.setVisibility(View.GONE);
            if (controller.controllerCallback != null)
                controller.controllerCallback.onLikeChanged(true);
        }
    }

    /**
     * "Don't play" in the mobile network hint leaves the video paused and closes the hint.
     */
    static class NoPlayClickListener implements View.OnClickListener
    {
        private final SmallPlayerController controller;

        NoPlayClickListener(SmallPlayerController controller)
        {
            this.controller = controller;
        }

        @Override
        public void onClick(View v)
        {
            // Only the hint is hidden; the player and the callback are left untouched.
            controller.netHintContainer.setVisibility(View.GONE);
        }
    }
}
