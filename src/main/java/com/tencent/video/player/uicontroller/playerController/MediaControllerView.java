/*
 * Builds and drives an on-screen video controller overlay: a top title bar, a bottom control bar
 * with play, time, seek, danmu and definition controls, centered panels for volume, brightness and
 * swipe seeking, and popups for definitions and more options. User actions become calls on a
 * UIControllerListener, which also supplies the duration, position and video info that the view
 * polls. A single Handler (MessageHandler2) runs UI work on its looper: delayed hide and
 * auto-hide, progress text refreshes posted from a one-second Timer thread, layout rebuilds after
 * size changes, and the near-end callback. Orientation or mode changes rebuild the bars from
 * scratch, so most view fields are replaced rather than updated, while playState, totalDuration
 * and the danmu flags carry state across rebuilds. init must run once playback is ready; it
 * enables seeking and sets the playing state.
 */
package com.tencent.video.player.uicontroller.playerController;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.qt.alg.util.AndroidNewApi;
import com.tencent.ui.ToastHelper;
import com.tencent.video.player.R;
import com.tencent.video.player.uicontroller.BatteryView;
import com.tencent.video.player.uicontroller.DefnInfoUI;
import com.tencent.video.player.uicontroller.DigitalClock;
import com.tencent.video.player.uicontroller.UIControllerListener;
import com.tencent.video.player.uicontroller.Utils;
import com.tencent.video.player.uicontroller.Utils.DIRECTORY;
import com.tencent.video.player.uicontroller.config.UIconfig;
import com.tencent.video.player.uicontroller.playerController.api.IMediaControllerView;
import com.tencent.wegame.common.utils.DeviceUtils;

import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every touch that reaches this FrameLayout is consumed by onTouchEvent, which feeds both the
 * pinch logic and a GestureDetector; the bars are TouchTrackingLayout instances so their own
 * clicks still work.
 */
public class MediaControllerView extends FrameLayout implements IMediaControllerView
{
	/**
	 * Playback state as tracked by this view; it changes through user actions, init, release and
	 * refreshDefinition, not through player callbacks. In PLAY_END, the play button and a seek-bar
	 * release call onRecommendSelected instead of toggling playback.
	 */
	public enum VideoState
	{
		PLAY_START, PLAY_PAUSE, PLAY_IDLE, PLAY_END
	};
	
	/**
	 * Replaced on every rebuild; isControllerVisible reads only this bar's visibility.
	 */
	protected LinearLayout controlBar;
	private ImageView playButton;
	private TextView definitionButton;
	private TextView totalTimeText;
	private TextView currentTimeText;
	private TextView totalTimeAfterText;
	private TextView danmuButton;
	private TextView writeDanmuButton;

	/**
	 * Message codes dispatched by handleMessage; they only need to be distinct.
	 */
	private static final int MSG_HIDE_CONTROLLER = 1;
	private static final int MSG_CHANGESTATE = 4;
	private static final int MSG_UPDATEPROGRESS = 3;
	private static final int MSG_AUTOHIDE = 8;
	private static final int MSG_LIVERESTART = 9;	

	/**
	 * Milliseconds before the controller hides itself after the last interaction; also used as the
	 * delay before an open menu auto-closes.
	 */
	private static final long HIDE_CONTROLLER_DELAY = 5000L;
	/**
	 * getPlayIndex() value that puts the view in live mode: times and seek bar are hidden, swipe
	 * seeking is disabled and releasing the seek bar snaps it back to zero.
	 */
	private static final int PLAYTYPE_LIVE = 1;
	/**
	 * Carried in arg1 of MSG_CHANGESTATE; rebuildLayout keeps and re-animates the existing title
	 * bar for this value instead of recreating it.
	 */
	private static final int WIDE_SCREEN = 103;
	/**
	 * layoutState starts at NONE so the first onSizeChanged, from the initial layout pass, does
	 * not trigger a rebuild.
	 */
	private static final int LAYOUT_STATE_NONE = 0;
	private static final int LAYOUT_STATE_LAND = 1;

	/**
	 * Last size from onSizeChanged; swipe gestures divide by these, so they are zero until the
	 * first layout pass.
	 */
	private int viewWidth;
	private int viewHeight;
	
	/**
	 * Starts IDLE, which keeps the seek bar disabled and makes the more and definition buttons
	 * ignore taps until init sets PLAY_START.
	 */
	protected VideoState playState = VideoState.PLAY_IDLE;
	private Animation showAnimation;
	private Animation hideAnimation;
	
	protected LinearLayout titleBar;
	/**
	 * Inflated from R.layout.lol_seekbar in initSeekBar and replaced on each rebuild.
	 */
	protected AnimaitonSeekBar seekBar;

	private TextView titleText;
	private ImageView fullScreenButton;
	private LinearLayout showMoreView;

	private TextView volumeText;
	private LinearLayout volumeLayout;
	private ImageView volumeIcon;
	/**
	 * Background timer that polls the position every second; replaced by stopProgressUpdates and
	 * cancelled by refreshDefinition.
	 */
	private Timer progressTimer;

	private BatteryView batteryView;
	private LinearLayout clockLayout;
	private LinearLayout screenShotLayout;

	private LinearLayout seekLayout;
	private ImageView seekIcon;
	private TextView seekTimeText;
	private LinearLayout playOverlayLayout;
	/**
	 * When true, the play button is replaced by a full-view overlay, MSG_HIDE_CONTROLLER is
	 * ignored and the total-time texts swap roles. Tapping that overlay clears it.
	 */
	private boolean compactMode = false;
	private boolean screenShotEnabled = false;

	/**
	 * List the definition popup was built from; each item view uses its index in this list as its
	 * view id.
	 */
	private List<DefnInfoUI> definitionList;
	protected Context context;

	private ImageView screenShotButton;
	private ImageView backButton;
	private ImageView moreButton;
	/**
	 * Global UIconfig.config read at construction. Flags such as showLock, showBattery,
	 * showProgress and showEpisodeList gate buttons and gestures.
	 */
	private UIconfig.CONFIG config;
	private UIControllerListener controllerListener;
	/**
	 * Full-screen button handler: calls onPlay on the listener and marks the view full screen,
	 * which later gates danmu callbacks and the pause toast. With no listener it does nothing.
	 */
	View.OnClickListener fullScreenListener = new View.OnClickListener()
	{

		@Override
		public void onClick(final View v)
		{
			if (controllerListener != null)
			{
				controllerListener.onPlay();
				isFullScreen = true;
			}

		}
	};
	
	private ImageView bigPlayIcon;
	/**
	 * Built in initControlBar; the big centered icon reuses it, so both act the same.
	 */
	private View.OnClickListener playClickListener;

	private ScheduleUpdateTimeListener scheduleUpdateTimeListener;
		

	private GestureDetector gestureDetector;
	private int gestureMode = gestureModeDefault;

	/**
	 * maxVolume is the STREAM_MUSIC maximum. originalVolume and originalBrightness are captured on
	 * ACTION_DOWN, so each swipe adjusts relative to the value at its start.
	 */
	private int maxVolume;
	private int originalVolume;
	private int originalBrightness;

	private AudioManager audioManager;

	private static final int MODE_SEEK = 2;
	private static final int MODE_VOLUME = 3;

	/**
	 * gestureMode holds this value between gestures and becomes MODE_SEEK or MODE_VOLUME once a
	 * swipe picks a direction; it is reset on ACTION_UP or ACTION_CANCEL.
	 */
	private static final int gestureModeDefault = -1;
	/**
	 * Target position in milliseconds computed by seekByScroll and applied with onStateChanged
	 * only when the finger lifts.
	 */
	private long seekTargetTime = 0;
	private float currentPinchDistance;
	private float lastPinchDistance;
	/**
	 * Pinch zoom factor, kept between 1.0 and 3.0 and passed to onSeek on each pinch move; it
	 * persists across gestures.
	 */
	private float zoomScale = 1.0f;
	private boolean danmuAvailable = false;
	private boolean isPinching = false;
	private boolean hasTouched = false;
	/**
	 * True while a horizontal swipe seek is in progress, so the thumb animation and show() run
	 * once per swipe rather than on every scroll event.
	 */
	private boolean isSeeking = false;
	/**
	 * True while the definition or more popup is open; a single tap then closes menus instead of
	 * toggling the controller.
	 */
	private boolean isMenuShowing = false;
	/**
	 * Taps on a bar background post MSG_AUTOHIDE, whose handler closes any open popup, shows the
	 * controller and restarts its hide delay.
	 */
	View.OnClickListener controlClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(final View v)
		{
			postDelayedMessage(MSG_AUTOHIDE, HIDE_CONTROLLER_DELAY);
		}

	};

	/**
	 * Tapping the popup area outside an item closes the definition popup and shows the controller
	 * again. Both pending hide messages are removed first, so an older timer cannot hide it before
	 * the fresh 5 s delay ends.
	 */
	View.OnClickListener definitionPopupListener = new View.OnClickListener()
	{

		@Override
		public void onClick(final View view)
		{
			if (definitionLayout != null && definitionLayout.getVisibility() == View.VISIBLE)
			{
				definitionLayout.setVisibility(View.GONE);
				isMenuShowing = false;
				handler.removeMessages(MSG_HIDE_CONTROLLER);
				handler.removeMessages(MSG_AUTOHIDE);
				show();
				handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, HIDE_CONTROLLER_DELAY);

			}
		}
	};

	/**
	 * Same behaviour as the definition popup listener, for the more-options view.
	 */
	View.OnClickListener showMorePopupListener = new View.OnClickListener()
	{

		@Override
		public void onClick(final View view)
		{
			if (showMoreView != null && showMoreView.getVisibility() == View.VISIBLE)
			{
				showMoreView.setVisibility(View.GONE);
				isMenuShowing = false;
				handler.removeMessages(MSG_HIDE_CONTROLLER);
				handler.removeMessages(MSG_AUTOHIDE);
				show();
				handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, HIDE_CONTROLLER_DELAY);

			}
		}
	};

	private LinearLayout definitionLayout;
	/**
	 * Code of the highlighted definition, set while the popup is built; compared
	 * case-insensitively to detect taps on the current entry.
	 */
	private String currentDefinition = null;
	/**
	 * Created at field initialisation, so it is bound to the looper of the thread that constructs
	 * the view; the timer thread reaches the UI only through messages sent to it.
	 */
	private MessageHandler2 handler = new MessageHandler2();
	/**
	 * Time shown by MSG_UPDATEPROGRESS; setTimeValues writes it from the timer thread or the seek
	 * listener just before that message is sent.
	 */
	protected int minutes;
	protected int seconds;
	protected PlayControllerViewListener playControllerViewListener;

	/**
	 * progress bar的事件响应
	 */
	protected SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
	{

		/**
		 * 停止拖动的时候，seek到相应时间
		 */
		@Override
		public void onStopTrackingTouch(final SeekBar bar)
		{
			// Clearing the flag lets the timer move the bar again and lets MSG_HIDE_CONTROLLER
			// hide the controller.
			isUserSeeking = false;


			// Live content cannot seek, so a release only snaps the bar back to zero.
			if (controllerListener != null && controllerListener.getVideoInfo() != null && controllerListener.getVideoInfo().getPlayIndex() == PLAYTYPE_LIVE)
			{
				setProgress(0);

			}else if(playState == VideoState.PLAY_END){
				
				if(controllerListener != null){
					// Progress is per-mille (max 1000), and integer division by 10 first reduces
					// it to a whole percent: progress 537 with totalDuration 600000 gives 53 *
					// 600000 / 100 = 318000 ms. After the end state this position goes to
					// onRecommendSelected, and the state drops to IDLE.
					controllerListener.onRecommendSelected(bar.getProgress()/10 * totalDuration/100,null ,null,null);
				}
				playState = VideoState.PLAY_IDLE;
			}
			else
			{
				bar.getProgress();
				controllerListener.getDuration();

				// Same percent formula using the listener's duration: progress 537 and duration
				// 600000 give 318000 ms.
				int tmpTime = (int) (bar.getProgress() / 10 * controllerListener.getDuration()) / 100;

				// A target within 3 s of the end is pulled back to duration - 3000. For example,
				// duration 600000 and target 598500 become 597000, the same limit swipe seeking
				// uses.
				if (controllerListener.getDuration() - tmpTime < 3000)
				{
					controllerListener.onStateChanged((int) (controllerListener.getDuration() - 3000));
				}
				else
				{
					controllerListener.onStateChanged((int) (bar.getProgress() / 10 * controllerListener.getDuration()) / 100);
				}
				// The controller hides again 5 s after the drag ends.
				postDelayedMessage(MSG_HIDE_CONTROLLER, HIDE_CONTROLLER_DELAY);
		        seekBar.stopThumbAnimation();
			}

		}

		/**
		 * 开始拖动要,切断刷新
		 */
		@Override
		public void onStartTrackingTouch(final SeekBar bar)
		{
			// Stops the timer from overwriting the bar and suppresses auto-hide while the thumb is
			// held.
			isUserSeeking = true;
	        seekBar.startThumbAnimation();
		}

		/**
		 * 拖动时刷新显示时间
		 */
		@Override
		public void onProgressChanged(final SeekBar bar, final int progress, final boolean fromUser)
		{
			if (fromUser)
			{
				// Converts the dragged position to whole seconds for the current-time text:
				// progress 537 and duration 600000 give 318 s, shown as 05:18 once
				// MSG_UPDATEPROGRESS runs. Changes made in code, such as the timer's setProgress
				// calls, are skipped.
				int tmpTime = (int) (bar.getProgress() / 10 * controllerListener.getDuration()) / 100 / 1000;
				int minutes = tmpTime / 60;
				int seconds = tmpTime % 60;

				setTimeValues(minutes, seconds);

				handler.sendEmptyMessage(MSG_UPDATEPROGRESS);
			}

		}

	};

	// 是否已报告过视频接近结尾
	private boolean nearEndReported = false;

	// 标示用户是否进行seek操作
	protected boolean isUserSeeking = false;

	// 标记是否正在切换清晰度
	private boolean definitionSwitching = false;

	// 视频总长度
	private int totalDuration = 0;
	// 是否已经收到过尺寸变化
	private int layoutState = LAYOUT_STATE_NONE;
	/**
	 * Set from orientation at construction. The full-screen button sets it and the landscape back
	 * button clears it. It gates danmu callbacks and the pause toast.
	 */
	private boolean isFullScreen = false;
	
	
	/**
	 * Order matters. The handler owner is set before anything can post, config is read before
	 * initControlBar uses it, and the overlays are added last so they draw above both bars.
	 * UIconfig.config must be non-null because showShare is read directly.
	 */
	public MediaControllerView(final Context context, final UIControllerListener listener, final Boolean isCompactMode)
	{

		super(context);

		this.context = context;

		handler.setOwner(this);

		this.controllerListener = listener;

		this.config = UIconfig.config;
		screenShotEnabled = config.showShare;
		compactMode = isCompactMode;
		// Subclass hook that runs before any child view is built.
		initHook();
		initControlBar();
		if (seekBar != null)
		{
			// Seeking stays disabled until init marks playback as started.
			seekBar.setEnabled(false);
		}
		// danmuButton exists by now, but isFullScreen is still false, so this only records
		// availability when showLock is set. The danmu buttons were already built unattached and
		// appear only after a later rebuild.
		updateDanmuButton(true);
		initTitleBar();

		if (screenShotEnabled)
		{
			initScreenShotButton();
		}

		// Landscape counts as full screen and portrait does not.
		if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT)
		{
			isFullScreen = false;
		}
		else
		{
			isFullScreen = true;
		}

		gestureDetector = new GestureDetector(context, new GestureHandler());

		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Read once; the volume swipe scales by this maximum.
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		initVolumeOverlay();

		initSeekOverlay();
		// Resets the flag so the first onSizeChanged only arms later rebuilds.
		layoutState = LAYOUT_STATE_NONE;
	}

	@Override
		public void setPlayControllerViewListener(PlayControllerViewListener f) {
			playControllerViewListener = f;
		}

	protected void initHook(){
		
	}

	/**
	 * Recreates the control bar and screenshot button from the current fields; callers must remove
	 * the old views first, as rebuildLayout does. The new bar starts visible, so the 5 s hide
	 * timer restarts after every rebuild.
	 */
	private void refreshLayout()
	{
		initControlBar();

		if (screenShotEnabled)
		{
			initScreenShotButton();
		}

		if (isControllerVisible())
		{
			handler.removeMessages(MSG_HIDE_CONTROLLER);
			handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, HIDE_CONTROLLER_DELAY);
		}

	}

	/**
	 * Builds a right-aligned screenshot button and adds it as a child; in portrait it is hidden
	 * and has no click listener.
	 */
	private void initScreenShotButton()
	{
		screenShotLayout = new LinearLayout(context);
		screenShotLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		screenShotButton = new ImageView(context);

		screenShotButton.setImageDrawable(Utils.loadDrawable("screen_shot.png", DIRECTORY.CONTROLLERBASE, context,
				Utils.density / 2));
		// 79 by 60 dp converted to pixels through Utils.density.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (79 * Utils.density),
				(int) (60 * Utils.density));
		screenShotLayout.addView(screenShotButton, params);
		this.addView(screenShotLayout);

		if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT)
		{
			screenShotLayout.setVisibility(View.GONE);
			screenShotButton.setOnClickListener(null);
		}
	}

	/**
	 * Builds the top bar from a back button, a title that takes the spare width, a more button and
	 * a battery-and-clock column. It then adds the bar at the top with the orientation-dependent
	 * height and runs animateTitleBar(true) to apply the orientation rules.
	 */
	protected void initTitleBar()
	{
		this.titleBar = new TouchTrackingLayout(context);

		titleBar.setGravity(Gravity.TOP);
		titleBar.setOrientation(LinearLayout.HORIZONTAL);
		AndroidNewApi.setBackgroundCompat(
				titleBar,
				Utils.loadDrawable("ic_player_controller_title_bg.png", DIRECTORY.CONTROLLERBASE, context,
						Utils.density / 2));
		
		
		
		titleBar.setOnClickListener(controlClickListener);

		backButton = new ImageView(context);
		backButton.setPadding((int) (16 * Utils.density), 0, 0, 0);
		backButton.setImageDrawable(createStateDrawable("ic_back_bg_player.png",
				"ic_back_bg_player_s.png", DIRECTORY.COMMON));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		backButton.setScaleType(ImageView.ScaleType.CENTER);
		titleBar.addView(backButton, params);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(backClickListener);

		titleText = new TextView(context);
		// The title falls back to empty text when there is no listener, video info or title; init
		// and rebuildLayout set it again later.
		if (controllerListener != null && controllerListener.getVideoInfo() != null && controllerListener.getVideoInfo().getTitle() != null)
		{
			titleText.setText(controllerListener.getVideoInfo().getTitle());
		}
		else
		{
			titleText.setText("");
		}

		titleText.setTextColor(Color.WHITE);
		titleText.setSingleLine(true);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		titleText.setGravity(Gravity.CENTER);
		// Weight 0.5 is the only weight among the bar's direct children, so the title takes all
		// remaining width and the icons keep their natural size.
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0.5f);
		titleText.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
				postDelayedMessage(MSG_HIDE_CONTROLLER, HIDE_CONTROLLER_DELAY);

			}

		});

		titleBar.addView(titleText, params);

		int paddingRight = (int) (12 * Utils.density);
		int paddingLeft = (int) (12 * Utils.density);
		moreButton = new ImageView(context);
		moreButton.setScaleType(ImageView.ScaleType.CENTER);
		moreButton.setImageDrawable(createStateDrawable(
				"icon_more_white.png",
				"icon_more_white.png", Utils.DIRECTORY.COMMON, (float) 2 / 3, (float) 2 / 3));
		moreButton.setPadding(paddingLeft, 0, paddingRight, 0);
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// animateTitleBar, called at the end of this method, sets the more button's visibility
		// again from the orientation.
		if (config != null && !config.showProgress)
		{
			moreButton.setVisibility(View.GONE);
		}

		titleBar.addView(moreButton, params);
		moreButton.setOnClickListener(moreClickListener);

		clockLayout = new LinearLayout(context);
		clockLayout.setGravity(Gravity.CENTER);
		clockLayout.setOrientation(LinearLayout.VERTICAL);

		batteryView = new BatteryView(context);
		batteryView.setScaleType(ImageView.ScaleType.CENTER);

		LinearLayout.LayoutParams timeParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 0.5f);
		clockLayout.setGravity(Gravity.CENTER);
		clockLayout.addView(batteryView, timeParam);

		LinearLayout.LayoutParams timeParam1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 0.5f);
		DigitalClock digitalClock = new DigitalClock(context);
		digitalClock.setGravity(Gravity.CENTER);
		digitalClock.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		digitalClock.setTextColor(Color.rgb(255, 255, 255));
		clockLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
				postDelayedMessage(MSG_HIDE_CONTROLLER, HIDE_CONTROLLER_DELAY);

			}

		});
		clockLayout.addView(digitalClock, timeParam1);

		LinearLayout.LayoutParams batteryParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		batteryParam.leftMargin = (int) (12 * Utils.density);
		batteryParam.rightMargin = (int) (16 * Utils.density);
		batteryParam.gravity = Gravity.CENTER;

		titleBar.addView(clockLayout, batteryParam);
		
		/*
		 * 设置titleBar样式
		 */
		titleBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_title_background));
		// Height follows the orientation: 40 dp in portrait, 52 dp in landscape.
		FrameLayout.LayoutParams tParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				getCurrentHeigth());
		tParams.gravity = Gravity.TOP;

		this.addView(titleBar, tParams);

		// A new bar is already VISIBLE, so this call only applies the orientation rules for text
		// size, the more button and the clock.
		animateTitleBar(true);

	}

	/**
	 * Shows or hides the title bar with a 110 px vertical slide, and applies orientation rules on
	 * every call: portrait shrinks the title and hides the more button and the clock. Showing is
	 * skipped when the bar is already visible. Hiding always runs and marks the bar GONE as the
	 * animation starts.
	 */
	private void animateTitleBar(final boolean show)
	{
		if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT)
		{
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			moreButton.setVisibility(View.GONE);
			clockLayout.setVisibility(View.GONE);
		}
		else
		{
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			moreButton.setVisibility(View.VISIBLE);
			clockLayout.setVisibility(View.VISIBLE);
		}

		if (show)
		{

			if (titleBar.getVisibility() != View.VISIBLE)
			{
				// Slides in from 110 px above; setTitleLayout makes the bar visible before the
				// animation starts.
				showAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
						Animation.ABSOLUTE, -110, Animation.ABSOLUTE, 0); // TOP控制条的方向
				showAnimation.reset();
				showAnimation.setDuration(getAnimDuration());
				setTitleLayout(true);
				titleBar.setAnimation(showAnimation);
				showAnimation.startNow();
			}

		}
		else
		{

			hideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, -110);
			hideAnimation.reset();
			hideAnimation.setDuration(getAnimDuration());
			hideAnimation.setAnimationListener(new Animation.AnimationListener()
			{

				@Override
				public void onAnimationStart(final Animation animation)
				{
					// Visibility flips to GONE as soon as the slide begins.
					setTitleLayout(false);
				}

				@Override
				public void onAnimationRepeat(final Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(final Animation animation)
				{

				}

			});

			titleBar.setAnimation(hideAnimation);
			hideAnimation.startNow();

		}
	}

	protected void setTitleLayout(final boolean show)
	{
		if (show)
		{
			titleBar.setVisibility(View.VISIBLE);
		}
		else
		{
			titleBar.setVisibility(View.GONE);
		}

	}

	/**
	 * Builds a button selector from two image names, with a scale factor that depends on
	 * orientation. With density 3 the factor is 2*3/5 = 1.2 in portrait and 9*3/20 = 1.35 in
	 * landscape. The second image serves the pressed and focused states, and the main one serves
	 * the plain enabled and default states.
	 */
	public StateListDrawable createStateDrawable(final String main, final String second, final DIRECTORY directory)
	{

		StateListDrawable stateListDrawable = new StateListDrawable();
		Drawable drawable;

		float factor = 0;

		if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT)
		{
			factor = 2f * Utils.density / 5;

		}
		else
		{
			factor = 9 * Utils.density / 20;

		}

		drawable = Utils.loadDrawable(main, directory, context, factor);
		Drawable main_drawable = Utils.loadDrawable(second, directory, context, factor);
		Drawable second_drawable = Utils.loadDrawable(second, directory, context, factor);
		// StateListDrawable picks the first state set that matches, so pressed-and-enabled must
		// come before plain enabled or the pressed image would never show.
		stateListDrawable.addState(
				new int[]
				{ android.R.attr.state_pressed, android.R.attr.state_enabled }, second_drawable);
		stateListDrawable.addState(
				new int[]
				{ android.R.attr.state_enabled, android.R.attr.state_focused }, main_drawable);
		stateListDrawable.addState(new int[]
		{ android.R.attr.state_enabled }, drawable);
		stateListDrawable.addState(new int[]
		{ android.R.attr.state_focused }, main_drawable);
		// EMPTY_STATE_SET matches every state, so it is the fallback and must stay last.
		stateListDrawable.addState(View.EMPTY_STATE_SET, drawable);
		return stateListDrawable;
	}
	
	
	/**
	 * 创建状态图片，包括横屏状态和竖屏状态
	 * @param main 普通状态的图片文件名
	 * @param second 选种状态的图片文件名
	 * @param directory 图片文件所在文件夹
	 * @param portDp 竖屏时的图片尺寸
	 * @param landDp 横屏时的图片尺寸
	 * @return 一个根据enable，focused，pressed等状态更改的图片
	 */
	public StateListDrawable createStateDrawable(final String main, final String second, final DIRECTORY directory, 
			final float portDp, final float landDp)
	{

		StateListDrawable stateListDrawable = new StateListDrawable();
		Drawable drawable;

		float factor = 0;

		if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT)
		{
			// Here the factor is density times the given size: with density 3 and 2/3 it is 2.0.
			// The state order is the same as in the three-argument version.
			factor = Utils.density * portDp;

		}
		else
		{
			factor = Utils.density * landDp;

		}

		drawable = Utils.loadDrawable(main, directory, context, factor);
		Drawable main_drawable = Utils.loadDrawable(second, directory, context, factor);
		Drawable second_drawable = Utils.loadDrawable(second, directory, context, factor);
		stateListDrawable.addState(
				new int[]
				{ android.R.attr.state_pressed, android.R.attr.state_enabled }, second_drawable);
		stateListDrawable.addState(
				new int[]
				{ android.R.attr.state_enabled, android.R.attr.state_focused }, main_drawable);
		stateListDrawable.addState(new int[]
		{ android.R.attr.state_enabled }, drawable);
		stateListDrawable.addState(new int[]
		{ android.R.attr.state_focused }, main_drawable);
		stateListDrawable.addState(View.EMPTY_STATE_SET, drawable);
		return stateListDrawable;
	}
	
	

	/**
	 * 初始化视频播放控制条
	 * 
	 */
	protected void initControlBar()
	{
		// Each call creates a fresh bar and fresh child views and overwrites the old field
		// references; the caller removes the previous bar from this view first.
		this.controlBar = new TouchTrackingLayout(context);

		controlBar.setGravity(Gravity.BOTTOM);
		controlBar.setOrientation(LinearLayout.HORIZONTAL);
		AndroidNewApi.setBackgroundCompat(
				controlBar,
				Utils.loadDrawable("ic_player_controller_bar_bg.png", DIRECTORY.CONTROLLERBASE, context,
						Utils.density / 2));
		controlBar.setOnClickListener(controlClickListener);
		/**
		 * 播放按钮
		 */
		playButton = new ImageView(context);
		playButton = new ImageView(context);

		// The icon follows playState, so a rebuild during playback keeps the pause icon.
		if (playState == VideoState.PLAY_START)
		{
			playButton.setImageDrawable(createStateDrawable("control_icon_pause_n.png", "control_icon_pause_s.png", DIRECTORY.CONTROLLERBASE));
		}
		else
		{
			playButton.setImageDrawable(createStateDrawable("control_icon_play_n.png", "control_icon_play_s.png", DIRECTORY.CONTROLLERBASE));
		}

		int paddingLeft = 0;
		int paddingRight = 0;
		if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT)
		{
			paddingLeft = (int) (12 * Utils.density);
			paddingRight = (int) (12 * Utils.density);
		}
		else
		{
			paddingLeft = (int) (22.5 * Utils.density);
			paddingRight = (int) (6 * Utils.density);
		}
		playButton.setPadding(paddingLeft, 0, paddingRight, 0);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		playButton.setScaleType(ImageView.ScaleType.CENTER);

		// In PLAY_END, calls onRecommendSelected at position 0 and goes IDLE. Otherwise, from IDLE
		// or PAUSE it calls onFullScreenChanged(true) and goes START with the pause icon. From
		// START it calls onFullScreenChanged(false) and goes PAUSE. Those two branches also
		// restart the hide timer. controllerListener must be non-null.
		playClickListener = new View.OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{			
				if (playState == VideoState.PLAY_END)
				{
					controllerListener.onRecommendSelected(0, null, null,null);
					playState = VideoState.PLAY_IDLE;
				}
				else
				{
					if (playState == VideoState.PLAY_IDLE || playState == VideoState.PLAY_PAUSE)
					{
						controllerListener.onFullScreenChanged(true);
						playState = VideoState.PLAY_START;
						playButton.setImageDrawable(createStateDrawable("control_icon_pause_n.png", "control_icon_pause_s.png", DIRECTORY.CONTROLLERBASE));
					}
					else
					{
						controllerListener.onFullScreenChanged(false);
						playState = VideoState.PLAY_PAUSE;
						playButton.setImageDrawable(createStateDrawable("control_icon_play_n.png", "control_icon_play_s.png", DIRECTORY.CONTROLLERBASE));
					}
					postDelayedMessage(MSG_HIDE_CONTROLLER, HIDE_CONTROLLER_DELAY);
				}
			}

		};
		playButton.setOnClickListener(playClickListener);
		// Normal mode puts the play button in the bar. Compact mode leaves it out and adds a
		// full-size overlay with a play image instead.
		if (!compactMode)
		{
			controlBar.addView(playButton, params);
		}
		else
		{
			playOverlayLayout = new TouchTrackingLayout(context);
			ImageView bigBtn = new ImageView(context);
			bigBtn.setImageDrawable(createStateDrawable("control_icon_play_n.png", "control_icon_play_s.png", DIRECTORY.CONTROLLERBASE));
			bigBtn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(final View v)
				{
					// Tapping the overlay calls onFullScreenChanged(true), hides the overlay and
					// leaves compact mode; the bar keeps its compact layout until the next
					// rebuild.
					if (controllerListener != null)
					{
						controllerListener.onFullScreenChanged(true);
						playOverlayLayout.setVisibility(View.INVISIBLE);
						compactMode = false;
					}

				}
			});
			LinearLayout.LayoutParams playOverleyParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			playOverlayLayout.setGravity(Gravity.CENTER);
			playOverlayLayout.setPadding(0, 0, 0, (int) (10 * Utils.density));
			playOverlayLayout.addView(bigBtn);
			this.addView(playOverlayLayout, playOverleyParam);
		}

		/**
		 * 当前播放时间控件
		 */
		currentTimeText = new TextView(context);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		currentTimeText.setGravity(Gravity.CENTER);
		currentTimeText.setText("00:00");
		currentTimeText.setTextColor(Color.rgb(255, 255, 255));
		if (compactMode)
		{
			int padding = (int) (12 * Utils.density);
			currentTimeText.setPadding(padding, 0, 0, 0);
		}
		currentTimeText.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
				postDelayedMessage(MSG_HIDE_CONTROLLER, HIDE_CONTROLLER_DELAY);

			}

		});

		controlBar.addView(currentTimeText, params3);
		if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE)
		{
			currentTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}
		else
		{
			currentTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
		}

		/**
		 * seek bar
		 */
		isUserSeeking = false;
		// The seek bar is inflated into controlBar at this point, so it sits between the
		// current-time and total-time texts; moving the call would change the order.
		initSeekBar();

		totalTimeText = new TextView(context);
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		totalTimeText.setGravity(Gravity.CENTER);
		// Source for the total time, where the first non-zero value wins: the saved totalDuration,
		// then the listener's duration, then the video info size times 1000. Otherwise a
		// placeholder is shown, with a leading slash in portrait.
		if (totalDuration != 0)
		{
			setTotalTime(totalDuration);
		}
		else
		{
			long totalTime = 0;
			if(controllerListener != null){
				totalTime = controllerListener.getDuration();
			}
			if (totalTime != 0)
			{
				setTotalTime((int) totalTime);
			}
			else
			{
				if (controllerListener != null && controllerListener.getVideoInfo() != null && controllerListener.getVideoInfo().getSize() != 0)
				{
					setTotalTime(controllerListener.getVideoInfo().getSize() * 1000);
				}
				else
				{
					if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE)
					{
						totalTimeText.setText("00:00");
					}
					else
					{
						totalTimeText.setText("/00:00");
					}

				}
			}
		}

		if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE)
		{
			totalTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}
		else
		{
			totalTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
		}

		// Landscape outside compact mode shows the total after the seek bar through
		// totalTimeAfterText, while portrait or compact mode hides that text instead. Outside live
		// mode, exactly one of the two total-time texts is visible.
		if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE && !compactMode)
		{
			totalTimeText.setVisibility(View.GONE);
		}

		totalTimeText.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
				postDelayedMessage(MSG_HIDE_CONTROLLER, HIDE_CONTROLLER_DELAY);

			}

		});
		totalTimeText.setTextColor(Color.rgb(255, 255, 255));
		totalTimeText.setPadding(0, 0, (int) (12 * Utils.density), 0);
		controlBar.addView(totalTimeText, params4);

		totalTimeAfterText = new TextView(context);
		LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		totalTimeAfterText.setGravity(Gravity.CENTER);
		// Same fallback order as above, without the video-info size step.
		if (totalDuration != 0)
		{
			setTotleTimeAfter(totalDuration);
		}
		else
		{
			long totalTime =0;
			if(controllerListener != null){
				totalTime = controllerListener.getDuration();
			}
			if (totalTime != 0)
			{
				setTotleTimeAfter((int) totalTime);
			}
			else
			{
				if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE)
				{
					totalTimeAfterText.setText("00:00");
				}
				else
				{
					totalTimeAfterText.setText("/00:00");
				}
			}
		}
		if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE)
		{
			totalTimeAfterText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}
		else
		{
			totalTimeAfterText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
		}
		totalTimeAfterText.setTextColor(Color.rgb(255, 255, 255));
		totalTimeAfterText.setPadding((int) (10 * Utils.density), 0, (int) (10 * Utils.density), 0);
		controlBar.addView(totalTimeAfterText, params5);
		if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT || compactMode)
		{
			totalTimeAfterText.setVisibility(View.GONE);
		}

		totalTimeAfterText.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{

				postDelayedMessage(MSG_HIDE_CONTROLLER, HIDE_CONTROLLER_DELAY);

			}

		});

		/**
		 * 右下角全屏选择按钮
		 */
		fullScreenButton = new ImageView(context);
		setFullScreenImageDrawable(fullScreenButton);
		paddingRight = (int) (12 * Utils.density);
		fullScreenButton.setPadding(0, 0, paddingRight, 0);
		LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		fullScreenButton.setScaleType(ImageView.ScaleType.CENTER);
		controlBar.addView(fullScreenButton, params6);
		fullScreenButton.setOnClickListener(fullScreenListener);
		// Shown only in portrait.
		if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE)
		{
			fullScreenButton.setVisibility(View.GONE);
		}

		writeDanmuButton = new TextView(context);
		LinearLayout.LayoutParams wDanmuParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		wDanmuParams.leftMargin = (int) (12 * Utils.density);
		wDanmuParams.rightMargin = (int) (12 * Utils.density);
		wDanmuParams.gravity = Gravity.CENTER;
		writeDanmuButton.setGravity(Gravity.CENTER);
		writeDanmuButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		
		// The write-danmu and danmu buttons are attached only when config.showLock is set, the
		// screen is not portrait and danmuAvailable is true. Otherwise they are created but never
		// added to the bar.
		if (config != null && config.showLock && Utils.getScreenOrientation(context) != Configuration.ORIENTATION_PORTRAIT
				&& danmuAvailable)
		{
			
			//写弹幕 icon
			AndroidNewApi
					.setBackgroundCompat(
							writeDanmuButton,
							Utils.loadDrawable("write_danmu.png", Utils.DIRECTORY.CONTROLLERBASE, context,
									Utils.density / 2));
			
			controlBar.addView(writeDanmuButton, wDanmuParams);
			writeDanmuButton.setOnClickListener(writeDanmuClickListener);
			writeDanmuButton.setVisibility(View.VISIBLE);
		}
		else
		{
			writeDanmuButton.setVisibility(View.GONE);
		}
		
		danmuButton = new TextView(context);
		LinearLayout.LayoutParams danmuParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		danmuParams.leftMargin = (int) (12 * Utils.density);
		danmuParams.rightMargin = (int) (12 * Utils.density);
		danmuParams.gravity = Gravity.CENTER;
		danmuButton.setGravity(Gravity.CENTER);
		danmuButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		if (config != null && config.showLock && Utils.getScreenOrientation(context) != Configuration.ORIENTATION_PORTRAIT
				&& danmuAvailable)
		{
			// The icon reflects isDanmuOn, so the toggle survives rebuilds.
			if (!isDanmuOn)
			{
				AndroidNewApi.setBackgroundCompat(
						danmuButton,
						Utils.loadDrawable("fullplayer_danmu_off.png", Utils.DIRECTORY.CONTROLLERBASE, context,
								Utils.density / 2));
			}
			else
			{
				AndroidNewApi.setBackgroundCompat(
						danmuButton,
						Utils.loadDrawable("fullplayer_danmu_on.png", Utils.DIRECTORY.CONTROLLERBASE, context,
								Utils.density / 2));
			}
			controlBar.addView(danmuButton, danmuParams);
			danmuButton.setOnClickListener(danmuClickListener);
			danmuButton.setVisibility(View.VISIBLE);
		}
		else
		{
			danmuButton.setVisibility(View.GONE);
		}
		
		/**
		 * 清晰度选择
		 */
		int[][] states = new int[][]
		{ new int[]
		{ android.R.attr.state_pressed, android.R.attr.state_enabled },
				new int[]
				{ android.R.attr.state_enabled, android.R.attr.state_focused },
				new int[]
				{ android.R.attr.state_enabled }, new int[]
				{ android.R.attr.state_focused }, View.EMPTY_STATE_SET, };

		// Paired with the state sets above by index. The pressed and focused entries get the
		// highlight color, which 0xFFFF7F00 and #FF7F00 both express as the same value. The plain
		// enabled and default entries get white. The order matters for the same first-match reason
		// as in createStateDrawable.
		int[] colors = new int[]
		{
				0xFFFF7F00,
				Color.parseColor("#FF7F00"),
				Color.WHITE,
				Color.parseColor("#FF7F00"),
				Color.WHITE

		};
		ColorStateList csl = new ColorStateList(states, colors);
		definitionButton = new TextView(context);
		paddingLeft = (int) (18 * Utils.density);
		paddingRight = (int) (15 * Utils.density);
		definitionButton.setPadding(paddingLeft, 0, paddingRight, 0);
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		// Shows only the first two characters of the current definition name; substring needs a
		// name of at least two characters.
		if (controllerListener != null && controllerListener.getVideoInfo() != null
				&& controllerListener.getVideoInfo().getDefnInfo() != null && controllerListener.getVideoInfo().getDefnInfo().getName() != null)
		{
			String str = controllerListener.getVideoInfo().getDefnInfo().getName();
			String tmpStr = str.substring(0, 2);
			definitionButton.setText(tmpStr);
		}
		definitionButton.setTextColor(csl);
		definitionButton.setGravity(Gravity.CENTER);

		controlBar.addView(definitionButton, params);

		if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT)
		{
			definitionButton.setVisibility(View.GONE);
		}

		// Also hidden when config.showBattery is false, in either orientation.
		if (config != null && !config.showBattery)
		{
			definitionButton.setVisibility(View.GONE);
		}

		definitionButton.setOnClickListener(definitionClickListener);

		if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT)
		{
			definitionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		}
		else
			definitionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

		// Bottom-aligned, with the same orientation-dependent height as the title bar.
		FrameLayout.LayoutParams cParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, getCurrentHeigth());
		cParams.gravity = Gravity.BOTTOM;

		// Runs before the bar is attached, so live mode also hides the times and seek bar in a
		// rebuilt bar.
		applyLiveMode();
		
		
		
		/*
		 * 设置controllBar样式
		 */
		controlBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_controller_background));
		
		// Added after the overlays created earlier, so a rebuilt bar is drawn above them.
		this.addView(controlBar, cParams);
		
		
		// The big icon is created only once; later rebuilds keep the existing one.
		initBigPlayIcon();

	}
	
	protected void initBigPlayIcon(){
		
		
		if(bigPlayIcon == null){
			bigPlayIcon = new ImageView(context);
			bigPlayIcon.setImageDrawable(getResources().getDrawable(R.drawable.play_icon_big));
			LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			addView(bigPlayIcon, params);
			bigPlayIcon.setVisibility(View.INVISIBLE);
			// Tapping the centered icon runs the same handler as the play button.
			bigPlayIcon.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(final View v)
				{
					if(playClickListener != null){
						playClickListener.onClick(playButton);
					}
					
				}
			});
		}
	}

	/**
	 * Only reveals the big play icon; playState does not change.
	 */
	@Override
	public void resetState(){
		if(bigPlayIcon != null){
			bigPlayIcon.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only hides the big play icon; the progress timer is started by stopProgressUpdates.
	 */
	@Override
	public void startProgressUpdates(){
		if(bigPlayIcon != null){
			bigPlayIcon.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 初始化seekbar
	 * 
	 * 
	 */
	protected void initSeekBar()
	{

		// With attachToRoot true, the inflated views are added to controlBar and the root is
		// returned, so the seek bar is then found by id. The layout must contain an
		// AnimaitonSeekBar with id seekbar.
		LayoutInflater.from(context).inflate(R.layout.lol_seekbar, controlBar, true);
		seekBar = (AnimaitonSeekBar)controlBar.findViewById(R.id.seekbar);

		// Before init, the bar ignores drags and clicks.
		if (playState == VideoState.PLAY_IDLE)
		{
			seekBar.setEnabled(false);
			seekBar.setClickable(false);
		}

		int leftPadding = 0;
		int rightPadding = 0;
		if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT)
		{
			leftPadding = (int) (15 * Utils.density);
			rightPadding = (int) (15 * Utils.density);
		}
		else
		{

			leftPadding = (int) (20 * Utils.density);
			rightPadding = (int) (20 * Utils.density);
		}

		seekBar.setPadding(leftPadding, 0, rightPadding, 0);

		seekBar.setIndeterminate(false);

		// Progress is kept in per-mille: 0 to 1000 maps to zero through the full duration.
		seekBar.setMax(1000);

		// The method is looked up by reflection, so bar classes without setEnableRoundCorner still
		// work. A missing method is ignored silently, and other reflection errors are only logged.
		try {
			Method m = seekBar.getClass().getMethod("setEnableRoundCorner", boolean.class);
			m.invoke(seekBar, false);
		} catch (NoSuchMethodException e) {

		} catch (IllegalArgumentException e) {
			TLog.printStackTrace(e);
		} catch (IllegalAccessException e) {
			TLog.printStackTrace(e);
		} catch (InvocationTargetException e) {
			TLog.printStackTrace(e);
		} 

		seekBar.setSecondaryProgress(0);

		Utils.setFieldValue(seekBar, "mOnlyIndeterminate", Boolean.valueOf(false));

		seekBar.setOnSeekBarChangeListener(seekBarListener);
	}

	public Drawable getProgressBgDrawable()
	{
		// Scale factor 1.5 times density, e.g. 4.5 for density 3.
		Drawable drawable = Utils.loadDrawable("progress_lol_bg.9.png", DIRECTORY.CONTROLLERBASE, context, 3 * Utils.density / 2);
		return drawable;
	}

	public Drawable getSecondProgressDrawable()
	{

		Drawable drawable = Utils.loadDrawable("progress_lol_bg.9.png", DIRECTORY.CONTROLLERBASE, context, 3 * Utils.density / 2);
		return drawable;
	}

	public Drawable getProgressDrawable()
	{
		Drawable drawable;

		drawable = Utils.loadDrawable("progress_lol_line.9.png", DIRECTORY.CONTROLLERBASE, context, 3 * Utils.density / 2);

		return drawable;
	}

	/**
	 * Portrait keeps the fractional value, while landscape truncates to whole pixels first. With
	 * density 1.5 this gives 18.0 in portrait and 33.0 in landscape.
	 */
	protected float getPadding()
	{
		float padding;
		if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT)
		{
			padding = 12 * Utils.density;
		}
		else
		{
			padding = (int) (22.5 * Utils.density);
		}
		return padding;
	}

	protected int getPlaySeekBarHeight()
	{
		return -1;
	}

	// 控制条播放进度条高度
	protected int getProgroressHeight()
	{
		return 200;
	}

	/**
	 * Both states use the same image at half density in either orientation.
	 */
	protected void setFullScreenImageDrawable(final ImageView imageView)
	{

		imageView.setImageDrawable(createStateDrawable("control_icon_full_screen_n.png", "control_icon_full_screen_n.png",
				DIRECTORY.CONTROLLERBASE, 0.5f, 0.5f));

	}

	/**
	 * 直播处理
	 */
	public void applyLiveMode()
	{
		// Acts only when the video info reports live play and the bar views exist. It never makes
		// them visible again, so leaving live mode depends on a rebuild recreating the views.
		if (controllerListener != null && controllerListener.getVideoInfo() != null
				&& controllerListener.getVideoInfo().getPlayIndex() == PLAYTYPE_LIVE && currentTimeText != null
				&& totalTimeText != null && seekBar != null)
		{
			currentTimeText.setVisibility(View.INVISIBLE);
			totalTimeText.setVisibility(View.INVISIBLE);
			setSeekBarVisible(false);
			totalTimeAfterText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Uses INVISIBLE rather than GONE, so the seek bar keeps its space and the rest of the bar
	 * does not shift.
	 */
	public void setSeekBarVisible(final boolean visible)
	{
		if (visible)
		{
			seekBar.setVisibility(View.VISIBLE);
		}
		else
		{
			seekBar.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 获取视频顶部和底部控制条高度
	 */
	protected int getCurrentHeigth()
	{
		int height;
		// 40 dp in portrait and 52 dp in landscape; with density 2 that is 80 and 104 px.
		if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT)
		{
			height = (int) (40 * Utils.density);
		}
		else
			height = (int) (52 * Utils.density);

		return height;
	}
	
	/**
	 * 处理触摸屏事件，这样就能处理多点缩放等
	 * @param event
	 * @return
	 */

	public boolean handleTouchEvent(final MotionEvent event)
	{
		// ACTION_DOWN captures the baseline volume and brightness that onScroll adjusts from.
		// context must be an Activity for the brightness cast.
		final int action = event.getAction();
		if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
		{
			originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			originalBrightness = ScreenBrightnessUtil.getBrightness((Activity) context);
		}
		// Pinch zoom runs only when config.showEpisodeList is set. A second finger going down
		// starts it and records the finger distance, and any finger lifting ends it.
		if(config != null && config.showEpisodeList && (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN)
		{
			isPinching = true;
			lastPinchDistance = (float) Math.sqrt((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1)) + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));
		}
		else if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP){
			isPinching = false;
		}
		if(isPinching && (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE){
			currentPinchDistance= (float) Math.sqrt((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1)) + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));
			// Each move changes the zoom by the change in finger distance divided by 100, clamped
			// to 1.0 to 3.0; a distance growing from 200 to 250 px adds 0.5. The two-finger
			// midpoint, with X negated, goes to onSeek together with the zoom.
			zoomScale += (currentPinchDistance - lastPinchDistance)/100;
			if(zoomScale<1.0f){
				zoomScale = 1.0f;
			}else if(zoomScale>3.0f){
				zoomScale = 3.0f;
			}
			int midX = 0, midY = 0;
			if(event.getPointerCount() == 2){
				midX = (int) (event.getX(0) + event.getX(1)) / 2;
				midY = (int) (event.getY(0) + event.getY(1)) / 2;
				event.getX(1);
				event.getY(1);
			}
			controllerListener.onSeek(-midX,midY,zoomScale);
			
			// The next move is measured relative to this one.
			lastPinchDistance = currentPinchDistance;
		
		}
		

		// The detector sees every event, so scrolls, taps and double taps are recognised alongside
		// the pinch handling.
		gestureDetector.onTouchEvent(event);
		// On release or cancel, the swipe overlays close and a seek swipe restarts the hide timer.
		// A seek swipe is committed only here, through onStateChanged(seekTargetTime).
		if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP || (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) 
		{

			if (seekLayout != null && seekLayout.getVisibility() == View.VISIBLE)
			{
				seekLayout.setVisibility(View.GONE);
				seekBar.stopThumbAnimation();
				handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, HIDE_CONTROLLER_DELAY);
				isSeeking = false;
			}

			if (volumeLayout != null && volumeLayout.getVisibility() == View.VISIBLE) //上下滑动临时界面
			{
				volumeLayout.setVisibility(View.GONE);
			}

			if (controllerListener != null && gestureMode == MODE_SEEK) // 拖动后才真正InvokeCallbacks
			{
				controllerListener.onStateChanged((int) seekTargetTime);
			}

			gestureMode = gestureModeDefault; // 摧毁手势标志
		}
		// onTouchEvent ignores this return value.
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		// Always returns true, so this view receives the rest of each gesture after ACTION_DOWN.
		handleTouchEvent(event);
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev)
	{
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Hide the controller.
	 */
	@Override
	public void hide()
	{

		// Does nothing if the bar is already hidden. Otherwise the bar is set GONE and slides 110
		// px down, compact mode re-shows the play overlay, the title bar slides up and the
		// landscape screenshot button is hidden.
		if (!isControllerVisible())
		{
			return;
		}

		hideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
				Animation.ABSOLUTE, 110f);
		hideAnimation.reset();
		hideAnimation.setDuration(getAnimDuration());
		setControllerVisible(View.GONE);
		if (compactMode && playOverlayLayout != null)
		{
			playOverlayLayout.setVisibility(View.VISIBLE);
		}
		controlBar.setAnimation(hideAnimation);
		hideAnimation.startNow();

		animateTitleBar(false);

		if (screenShotEnabled && screenShotLayout != null
				&& Utils.getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE)
		{
			screenShotLayout.setVisibility(View.GONE);
		}
	}

	protected boolean isControllerVisible()
	{
		// Only the control bar's visibility counts here.
		return controlBar.getVisibility() == View.VISIBLE ? true : false;
	}

	protected void setControllerVisible(final int visible)
	{
		if(visible != controlBar.getVisibility()){
			controlBar.setVisibility(visible);
		}

	}

	/**
	 * Used by show, hide and the title bar slides: 300 ms.
	 */
	public long getAnimDuration()
	{
		return 300;
	}

	/**
	 * Show the controller.
	 */
	@Override
	public void show()
	{

		// Does nothing if the bar is already visible. One slide from 110 px below is set on both
		// bars. If the title was hidden, animateTitleBar then replaces the title bar's slide with
		// its own slide from above.
		if (isControllerVisible())
		{
			return;
		}

		showAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
				110f, Animation.ABSOLUTE, 0f);
		showAnimation.reset();
		showAnimation.setDuration(getAnimDuration());
		setControllerVisible(View.VISIBLE);
		if (compactMode && playOverlayLayout != null)
		{
			playOverlayLayout.setVisibility(View.VISIBLE);
		}
		controlBar.setAnimation(showAnimation);
		titleBar.setAnimation(showAnimation);
		showAnimation.startNow();

		animateTitleBar(true);

		// screenShotLayout exists whenever screenShotEnabled is set, because the constructor and
		// refreshLayout both build it in that case.
		if (screenShotEnabled && Utils.getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE)
		{
			screenShotLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setListener(final UIControllerListener listener)
	{
		// Replaces the listener used by every callback; views already built keep text taken from
		// the old listener until the next rebuild or init.
		this.controllerListener = listener;
	}

	/**
	 * Opens the more view and replaces the pending controller hide with a 5 s MSG_AUTOHIDE, which
	 * closes the menu and shows the controller again. showMoreView is created by init, so this
	 * must not run before init.
	 */
	private void showMorePopup()
	{
		showMoreView.setVisibility(View.VISIBLE);
		showMoreView.setOnClickListener(showMorePopupListener);
		isMenuShowing = true;
		handler.removeMessages(MSG_HIDE_CONTROLLER);
		handler.sendEmptyMessageDelayed(MSG_AUTOHIDE, 5000);

	}

	/**
	 * Rebuilds the popup from scratch. The old view is removed, and each entry becomes a TextView
	 * in a horizontal scroll view. The entry whose code equals definition gets a rounded outline
	 * and larger text, and its code becomes currentDefinition. A null list leaves everything
	 * unchanged. The popup covers the whole view and is added hidden.
	 */
	private void showDefinitionPopup(final List<DefnInfoUI> list, String definition)
	{
		if (list != null)
		{
			definitionList = list;
			if (definitionLayout != null)
			{
				removeView(definitionLayout);
			}
			definitionLayout = new LinearLayout(context);
			definitionLayout.setOnClickListener(definitionPopupListener);
			definitionLayout.setGravity(Gravity.CENTER);
			definitionLayout.setOrientation(LinearLayout.HORIZONTAL);
			AndroidNewApi.setBackgroundCompat(definitionLayout,
					Utils.loadDrawable("ic_player_controller_bg_new.9.png", DIRECTORY.COMMON, context, Utils.density / 2));
			HorizontalScrollView scrollView = new HorizontalScrollView(context);
			LinearLayout innerLayout = new LinearLayout(context);
			for (int i = 0; i < list.size(); i++)
			{
				TextView view = new TextView(context);
				view.setText(list.get(i).getName());
				view.setPadding((int) (20 * Utils.density), 0, (int) (20 * Utils.density), 0);
				view.setSingleLine(true);
				view.setGravity(Gravity.CENTER);

				LinearLayout.LayoutParams pb = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				pb.gravity = Gravity.CENTER;
				pb.leftMargin = (int) (15 * Utils.density);
				// The index doubles as the view id; the click listener reads it back to find the
				// entry in definitionList.
				view.setId(i);
				view.setOnClickListener(createDefinitionClickListener(i));

				// An exact, case-sensitive match here, while the click handler compares codes
				// case-insensitively.
				if (list.get(i).getCode().equals(definition))
				{
					GradientDrawable drawable = new GradientDrawable();
					drawable.setCornerRadius((int) (50 * Utils.density));
					drawable.setStroke((int) (2 * Utils.density), Color.rgb(255, 112, 0));
					AndroidNewApi.setBackgroundCompat(view, drawable);
					view.setTextColor(Color.rgb(255, 112, 0));
					view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					currentDefinition = definition;
				}
				else
				{
					view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					view.setTextColor(Color.WHITE);
				}
				innerLayout.addView(view, pb);
			}
			LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					(int) (30 * Utils.density));
			pa.leftMargin = (int) (15 * Utils.density);
			scrollView.addView(innerLayout, pa);
			definitionLayout.addView(scrollView);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			this.addView(definitionLayout, params);
			definitionLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Tapping the current definition only closes the popup. Any other entry rebuilds the popup
	 * with that entry highlighted and sets definitionSwitching, so the following refreshDefinition
	 * keeps the UI instead of showing the end state. It then asks onRecommendSelected to continue
	 * from the current position with the new code. Finally the popup is closed and its pending
	 * auto-close cancelled.
	 */
	private View.OnClickListener createDefinitionClickListener(final int id)
	{
		return new View.OnClickListener()
		{

			@Override
			public void onClick(final View view)
			{

				if (controllerListener != null && controllerListener.getVideoInfo() != null
						&& controllerListener.getVideoInfo().getDefnInfoList() != null)
				{
					// definitionList is the list the popup was built from, so the view id indexes
					// into it; the listener's list is only checked for null here.
					DefnInfoUI mDefn = definitionList.get(view.getId());
					if (mDefn.getCode().equalsIgnoreCase(currentDefinition))
					{
						definitionLayout.setVisibility(View.GONE);
						handler.removeMessages(MSG_AUTOHIDE);
						return;
					}
					showDefinitionPopup(controllerListener.getVideoInfo().getDefnInfoList(), definitionList.get(view.getId()).getCode());
					definitionSwitching = true;

					// 切换清晰度并从当前播放位置继续
					controllerListener.onRecommendSelected((int) controllerListener.getCurrentPosition(), null, definitionList.get(view.getId()).getCode(), null);

				}
				if (definitionLayout != null)
				{
					definitionLayout.setVisibility(View.GONE);
					handler.removeMessages(MSG_AUTOHIDE);
				}
			}
		};
	}

	/**
	 * Runs on the handler's looper, so every UI change requested by the timer thread passes
	 * through here. Unknown codes are ignored.
	 */
	public void handleMessage(final Message msg)
	{

		if (msg == null)
		{
			return;
		}
		switch (msg.what)
		{

			case MSG_HIDE_CONTROLLER:
				// Auto-hide is skipped while the thumb is held or in compact mode; the controller
				// then stays up until something else hides it.
				if (!isUserSeeking && !compactMode)
				{
					hide();
				}
				break;
			case MSG_UPDATEPROGRESS:
				try
				{
					// Formats the values last stored by setTimeValues (5 and 18 become 05:18),
					// then notifies the schedule listener.
					currentTimeText.setText(String.format("%02d:%02d", minutes, seconds));
					notifyScheduleUpdate();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;

			case MSG_CHANGESTATE:
				// arg1 carries the width code; every sender in this class passes WIDE_SCREEN.
				int width = msg.arg1;
				rebuildLayout(width);
				break;

			case MSG_AUTOHIDE:
				autoHideAll();
				break;
			case MSG_LIVERESTART:
				// Posted by the progress timer once per init, when playback is within 3 s of the
				// end.
				controllerListener.onNextEpisode();
				break;
		}
	}

	/**
	 * This closes any open menu, shows the controller and restarts its 5 s hide timer.
	 * showMoreView is skipped if init() has not created it yet.
	 */
	private void autoHideAll()
	{
		// Clearing the seek flag lets the MSG_HIDE_CONTROLLER posted below actually hide.
		isUserSeeking = false;
		if (definitionLayout != null && definitionLayout.getVisibility() == View.VISIBLE)
		{
			definitionLayout.setVisibility(View.GONE);
		}
		if (showMoreView != null && showMoreView.getVisibility() == View.VISIBLE)
		{
			showMoreView.setVisibility(View.GONE);
		}
		isMenuShowing = false;
		// Both pending hides are removed before show(), so only the fresh 5 s timer remains.
		handler.removeMessages(MSG_AUTOHIDE);

		handler.removeMessages(MSG_HIDE_CONTROLLER);
		show();
		handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, HIDE_CONTROLLER_DELAY);
	}

	/**
	 * Removes the control bar, the compact overlay and the screenshot button, then recreates them
	 * through refreshLayout from the current fields. For WIDE_SCREEN the existing title bar is
	 * kept, its title refreshed and the orientation rules reapplied; any other value recreates the
	 * title bar.
	 */
	private void rebuildLayout(final int width)
	{

		removeView(controlBar);
		if (playOverlayLayout != null)
		{
			removeView(playOverlayLayout);
		}
		if (screenShotEnabled)
		{
			removeView(screenShotLayout);
		}
		refreshLayout();

		if (width == WIDE_SCREEN && titleBar != null)
		{

			if (titleText != null && controllerListener != null && controllerListener.getVideoInfo() != null
					&& controllerListener.getVideoInfo().getTitle() != null)
			{
				titleText.setText(controllerListener.getVideoInfo().getTitle());
			}

			animateTitleBar(true);

		}
		else
		{
			removeView(titleBar);
			initTitleBar();
		}

	}

	@Override
	public void stopProgressUpdates()
	{

		// Sets the total time from the listener, cancels any previous timer and starts a new one.
		// The new timer runs immediately and then every 1000 ms on a background thread. On each
		// tick, unless the user is dragging, it reads position and duration, fires the near-end
		// message once, moves the bar and posts MSG_UPDATEPROGRESS for the text.
		setTotalTime((int) controllerListener.getDuration());
		if (progressTimer != null)
		{
			progressTimer.cancel();
			progressTimer = null;
		}
		progressTimer = new Timer();
		progressTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				int minutes;
				int seconds;

				double position;
				float duration;
				if (!isUserSeeking)
				{
					position = controllerListener.getCurrentPosition();
					duration = controllerListener.getDuration();
					// Fires within 3 s of the end when both values are non-zero; duration 600000
					// and position 597500 qualify. nearEndReported makes it fire once, until init
					// resets the flag.
					if (duration - 3000 < position && position != 0 && duration != 0)
					{
						if (controllerListener != null && !nearEndReported)
						{
							nearEndReported = true;
							handler.sendEmptyMessage(MSG_LIVERESTART);
						}
					}

					// progress bar;
					try
					{
						// A zero duration keeps the bar at 0 instead of dividing by zero.
						// Otherwise, position 30000 of 120000 gives 250 of 1000. Exceptions from
						// setProgress are swallowed so the timer keeps running.
						if (duration == 0)
						{
							setProgress(0);
						}
						else
						{

							setProgress((int) (position * 1000 / duration));
						}
					}
					catch (Exception ex)
					{

					}

					// Converts milliseconds to minutes and seconds: 318000 gives 318 s, so 5 and
					// 18.
					double second = position / 1000;
					minutes = (int) second / 60;
					seconds = (int) second % 60;

					setTimeValues(minutes, seconds);

					handler.sendEmptyMessage(MSG_UPDATEPROGRESS);
				}
			}

		}, 0, 1000);
	}

	/**
	 * Per-mille of the duration; callers pass values from 0 to 1000.
	 */
	public void setProgress(final int i)
	{
		seekBar.setProgress(i);
	}


	@Override
	public int getProgress()
	{

		return seekBar.getProgress();
	}
	
	@Override
	public void setScheduleUpdateTimeListener(final ScheduleUpdateTimeListener scheduleUpdateTimeListener){
		this.scheduleUpdateTimeListener = scheduleUpdateTimeListener;
	}
	
	/**
	 * Called on each MSG_UPDATEPROGRESS, about once a second during playback and on each drag
	 * step.
	 */
	protected void notifyScheduleUpdate(){
		if(scheduleUpdateTimeListener != null){
			scheduleUpdateTimeListener.onScheduleUpdate();
		}
	}

	/**
	 * Stops progress polling and disables seeking. Unless a definition switch is in progress, it
	 * also enters PLAY_END: times and bar reset to zero, the play icon is shown and the controller
	 * is revealed for 5 s. During a switch the UI is left unchanged until init clears
	 * definitionSwitching.
	 */
	@Override
	public void refreshDefinition()
	{

		if (seekBar != null)
		{
			seekBar.setEnabled(false);
		}
		if (progressTimer != null)
		{
			progressTimer.cancel();
			progressTimer = null;
		}

		if (!definitionSwitching)
		{
			playState = VideoState.PLAY_END;
			if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT)
			{

				totalTimeText.setText("/00:00");
			}
			else
			{
				totalTimeText.setText("00:00");
			}
			currentTimeText.setText("00:00");
			if (seekBar != null)
			{
				setProgress(0);
			}
			playButton.setImageDrawable(createStateDrawable("control_icon_play_n.png", "control_icon_play_s.png", DIRECTORY.CONTROLLERBASE));

			// Removing the pending hide first makes the 5 s delay count from now.
			handler.removeMessages(MSG_HIDE_CONTROLLER);

			show();
			handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, 5000);
		}

	}

	/**
	 * Only stores the values; the text changes when MSG_UPDATEPROGRESS runs on the handler's
	 * thread.
	 */
	private void setTimeValues(final int minutes, final int seconds)
	{
		this.seconds = seconds;
		this.minutes = minutes;
	}

	/**
	 * 设置总时间
	 * 
	 * 
	 */
	private void setTotalTime(final int time)
	{
		// Also records totalDuration, which later rebuilds reuse. 754000 ms gives 754 s, shown as
		// 12:34; minutes are not capped at 59, so two hours show as 120:00.
		this.totalDuration = time;

		int tMin = time / 1000 / 60;
		int tSec = time / 1000 % 60;

		totalTimeText.setText(String.format("%02d:%02d", tMin, tSec));
	}

	private void setTotleTimeAfter(final int time)
	{
		// Same conversion as setTotalTime; portrait adds a leading slash so the text reads as
		// current/total.
		this.totalDuration = time;

		int tMin = time / 1000 / 60;
		int tSec = time / 1000 % 60;

		if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT)
		{
			totalTimeAfterText.setText("/" + String.format("%02d:%02d", tMin, tSec));
		}
		else
		{
			totalTimeAfterText.setText(String.format("%02d:%02d", tMin, tSec));
		}
	}

	/**
	 * 接口被UIController调用入口接口<br>
	 * 处理Playview
	 * 
	 * @param context
	 */
	@Override
	public void init(final Context context)
	{
		// show() returns at once when the bar is already visible, so only a hidden controller is
		// rebuilt here. A rebuild also inflates a new seek bar, whose progress then waits for the
		// next timer tick.
		if (controlBar != null && controlBar.getVisibility() == View.VISIBLE)
		{
			show();
		}
		else
		{

			rebuildLayout(WIDE_SCREEN);

		}
		if (seekBar != null)
		{
			seekBar.setClickable(true);
		}

		applyLiveMode();

		// Marks playback as started and clears the one-shot near-end and definition-switch flags
		// for the new video.
		playState = VideoState.PLAY_START;
		nearEndReported = false;
		definitionSwitching = false;
		playButton.setImageDrawable(createStateDrawable("control_icon_pause_n.png", "control_icon_pause_s.png", DIRECTORY.CONTROLLERBASE));
		// The hide timer restarts only when the controller is showing.
		if (controlBar.getVisibility() == View.VISIBLE)
		{
			handler.removeMessages(MSG_HIDE_CONTROLLER);
			handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, HIDE_CONTROLLER_DELAY);
		}
		if (seekBar != null)
		{
			seekBar.setEnabled(true);
		}

		// display title
		if (controllerListener != null && controllerListener.getVideoInfo() != null && controllerListener.getVideoInfo().getTitle() != null)
		{

			titleText.setText(controllerListener.getVideoInfo().getTitle());
		}

		if (controllerListener != null && controllerListener.getVideoInfo() != null && controllerListener.getVideoInfo().getDefnInfo() != null
				&& controllerListener.getVideoInfo().getDefnInfo().getName() != null)
		{
			String str = controllerListener.getVideoInfo().getDefnInfo().getName();
			// Same two-character requirement as in initControlBar.
			String tmpStr = str.substring(0, 2);
			definitionButton.setText(tmpStr);
		}

		if (controllerListener != null && controllerListener.getVideoInfo() != null && controllerListener.getVideoInfo().getDefnInfoList() != null
				&& controllerListener.getVideoInfo().getDefnInfo() != null && controllerListener.getVideoInfo().getDefnInfo().getName() != null)
		{
			// Built hidden, so a later definition tap can open it without building it first.
			showDefinitionPopup(controllerListener.getVideoInfo().getDefnInfoList(), controllerListener.getVideoInfo().getDefnInfo().getCode());
		}

		// 添加更多选择菜单【小】
		if (showMoreView != null)
		{
			removeView(showMoreView);
		}
		// Each init() creates a new ShowMoreView. An old one is removed before being replaced.
		showMoreView = new ShowMoreView(context, controllerListener, handler, config);
		AndroidNewApi.setBackgroundCompat(showMoreView,
				Utils.loadDrawable("ic_player_controller_bg_new.9.png", DIRECTORY.COMMON, this.context, Utils.density / 2));
		LayoutParams showParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		showParams.gravity = Gravity.CENTER;
		showMoreView.setOnClickListener(showMorePopupListener);
		this.addView(showMoreView, showParams);

		showMoreView.setVisibility(View.GONE);

	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
	{
		// Stores the size for gesture scaling. The first call only moves layoutState out of NONE.
		// Every later change posts MSG_CHANGESTATE, so the bars are rebuilt for the new size on
		// the handler's next turn rather than inside this callback.
		this.viewWidth = w;
		this.viewHeight = h;

		if (layoutState != LAYOUT_STATE_NONE)
		{
			Message msg = new Message();
			msg.what = MSG_CHANGESTATE;
			msg.arg1 = WIDE_SCREEN;
			handler.sendMessage(msg);
		}
		else
		{
			layoutState = LAYOUT_STATE_LAND;
		}

		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * A centered 90 by 80 dp panel with an icon and a percentage text, shared by the volume and
	 * brightness swipes; it is added hidden and shown by onScroll.
	 */
	private void initVolumeOverlay()
	{
		volumeLayout = new LinearLayout(context);
		volumeLayout.setGravity(Gravity.CENTER);
		LinearLayout viewLayout = new LinearLayout(context);
		viewLayout.setGravity(Gravity.CENTER);
		AndroidNewApi.setBackgroundCompat(viewLayout,
				Utils.loadDrawable("ic_player_controller_bg_new.9.png", DIRECTORY.COMMON, context, Utils.density / 2));
		viewLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams subParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		volumeIcon = new ImageView(context);
		volumeIcon.setImageDrawable(Utils.loadDrawable("control_volume_center.png", DIRECTORY.CONTROLLERBASE, context,
				Utils.density / 2));
		viewLayout.addView(volumeIcon, subParam);

		volumeText = new TextView(context);
		// Initial text only; onScroll overwrites it before the panel becomes visible.
		volumeText.setText("8%");
		volumeText.setTextColor(Color.WHITE);
		volumeText.setTextSize(14);
		subParam.topMargin = (int) (4 * Utils.density);
		viewLayout.addView(volumeText, subParam);

		LinearLayout.LayoutParams subParam2 = new LinearLayout.LayoutParams((int) (90 * Utils.density),
				(int) (80 * Utils.density));
		subParam2.gravity = Gravity.CENTER;
		volumeLayout.addView(viewLayout, subParam2);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		param.gravity = Gravity.CENTER;
		volumeLayout.setVisibility(View.GONE);
		this.addView(volumeLayout, param);
	}

	/**
	 * Same panel for swipe seeking; each scroll sets the icon to forward or back and the text to
	 * the target time.
	 */
	private void initSeekOverlay()
	{
		seekLayout = new LinearLayout(context);
		seekLayout.setGravity(Gravity.CENTER);
		LinearLayout viewLayout = new LinearLayout(context);
		viewLayout.setGravity(Gravity.CENTER);
		AndroidNewApi.setBackgroundCompat(viewLayout,
				Utils.loadDrawable("ic_player_controller_bg_new.9.png", DIRECTORY.COMMON, context, Utils.density / 2));
		viewLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams subParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		seekIcon = new ImageView(context);
		viewLayout.addView(seekIcon, subParam);

		seekTimeText = new TextView(context);
		seekTimeText.setText("00:00");
		seekTimeText.setTextColor(Color.WHITE);
		seekTimeText.setTextSize(14);
		subParam.topMargin = (int) (4 * Utils.density);
		viewLayout.addView(seekTimeText, subParam);

		LinearLayout.LayoutParams subParam2 = new LinearLayout.LayoutParams((int) (90 * Utils.density),
				(int) (80 * Utils.density));
		subParam2.gravity = Gravity.CENTER;
		seekLayout.addView(viewLayout, subParam2);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		param.gravity = Gravity.CENTER;
		seekLayout.setVisibility(View.GONE);
		this.addView(seekLayout, param);
	}

	/**
	 * Turns detector callbacks into controller actions: vertical swipes change brightness on the
	 * left half or volume on the right half, horizontal swipes preview a seek, single taps toggle
	 * the controller and double taps toggle play and pause.
	 */
	private class GestureHandler extends GestureDetector.SimpleOnGestureListener
	{

		@Override
		public boolean onScroll(final MotionEvent firstEvent, final MotionEvent secondEvent, final float distanceX, final float distanceY)
		{			
			// Does nothing when either event is missing.
			if (firstEvent == null || secondEvent == null)
			{
				return true;
			}


			// Swipes have no effect while a popup is open.
			if ((definitionLayout != null && definitionLayout.getVisibility() == View.VISIBLE)
					|| (showMoreView != null && showMoreView.getVisibility() == View.VISIBLE))
			{
				return true;
			}

			// Every scroll event that gets this far calls onPause, before the direction is
			// decided.
			if (controllerListener != null)
			{
				controllerListener.onPause();
			}

			float seekPercent = 0;
			int volume = 0;
			int brightness = 0;

			// dx and dy are totals since the first event, with dy positive when the finger moves
			// up. distanceX and distanceY cover only the last step, and they decide which axis
			// dominates.
			float dx = secondEvent.getX() - firstEvent.getX();
			float dy = firstEvent.getY() - secondEvent.getY();

			// Vertical wins once the finger has moved more than 10 px up or down, the latest step
			// is more vertical than horizontal and no seek swipe has started in this gesture. The
			// gesture then stays in volume mode until release.
			if (Math.abs(dy) > 10 && Math.abs(distanceY) > Math.abs(distanceX) && gestureMode != MODE_SEEK)
			{
				gestureMode = MODE_VOLUME; // 上下拖动改变Volume的操作模式
				boolean isChangeVolume = !isLeftSide(firstEvent); // firstEvent是ACTION_DOWN事件，此处判断事件
				if (isChangeVolume)
				{
					// A quarter of the view height sweeps the full range. With maxVolume 15 and
					// viewHeight 1000, dy 125 gives 125*4*15/1000 = 7.5, truncated to 7 steps,
					// added to the volume at touch-down and clamped to 0 through max.
					volume = (int) (dy * 4 * maxVolume / viewHeight) + originalVolume;
					if (volume < 0)
					{
						volume = 0;
					}
					if (volume > maxVolume)
					{
						volume = maxVolume;
					}
					// Percentage for display: 12 of 15 shows 80%.
					seekPercent = ((float) volume / maxVolume) * 100;
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
					if (volume == 0)
					{
						volumeIcon.setImageDrawable(Utils.loadDrawable("control_volume_center_mute.png",
								Utils.DIRECTORY.CONTROLLERBASE, context, Utils.density / 2));
					}
					else
					{
						volumeIcon.setImageDrawable(Utils.loadDrawable("control_volume_center.png",
								Utils.DIRECTORY.CONTROLLERBASE, context, Utils.density / 2));
					}

				}
				else
				{
					// Same scaling on a 0 to 255 range: dy 125 with viewHeight 1000 adds 127 to
					// the brightness captured at touch-down. context must be an Activity.
					brightness = (int) (dy * 4 * 255 / viewHeight) + originalBrightness;
					if (brightness > 255)
					{
						brightness = 255;
					}
					else if (brightness < 0)
					{
						brightness = 0;
					}

					seekPercent = ((float) brightness / 255) * 100;

					ScreenBrightnessUtil.setBrightness((Activity) context, brightness);

					volumeIcon.setImageDrawable(Utils.loadDrawable("control_brightness.png",
							Utils.DIRECTORY.CONTROLLERBASE, context, Utils.density / 2));

				}
				volumeText.setText(Integer.toString((int) seekPercent) + "%");

				if (volumeLayout.getVisibility() != View.VISIBLE)
				{
					volumeLayout.setVisibility(View.VISIBLE);
				}
				if (seekLayout.getVisibility() != View.GONE)
				{
					seekLayout.setVisibility(View.GONE);
				}

			}
			else if (Math.abs(dx) > 10 && Math.abs(distanceX) > Math.abs(distanceY) && gestureMode != MODE_VOLUME
					&& controllerListener != null && controllerListener.getVideoInfo() != null
					&& controllerListener.getVideoInfo().getPlayIndex() != PLAYTYPE_LIVE)
			{
				// Reached after more than 10 px of sideways movement, with a mostly horizontal
				// last step, no volume swipe in this gesture and video info that is not live.
				gestureMode = MODE_SEEK; // 左右拖动改变Seek的操作模式

				// The first seek step of a swipe starts the thumb animation, shows the controller
				// and cancels its hide, so the bar stays up during the preview.
				if (!isSeeking && seekBar != null)
				{
					seekBar.startThumbAnimation();
					show();
					handler.removeMessages(MSG_HIDE_CONTROLLER);
					isSeeking = true;
				}

				if (seekLayout.getVisibility() != View.VISIBLE)
				{
					seekLayout.setVisibility(View.VISIBLE);
				}

				if (volumeLayout.getVisibility() != View.GONE)
				{
					volumeLayout.setVisibility(View.GONE);
				}

				// Total sideways distance as a fraction of the view width; it is negative for a
				// leftward swipe.
				seekByScroll(dx / viewWidth);
			}

			return true;
		}

		
		/**
		 * Compares with half the screen width from DeviceUtils, not the view width.
		 */
		private boolean isLeftSide(final MotionEvent event)
		{
			float x = event.getX();
			return x < DeviceUtils.getScreenWidth(context) / 2.0f;
		}

		@Override
		public boolean onSingleTapConfirmed(final MotionEvent e)
		{
			// With no popup open, a tap toggles the controller and starts the 5 s hide timer only
			// when showing it. With a popup open, autoHideAll closes it and any pending
			// MSG_AUTOHIDE is dropped.
			if (!isMenuShowing)
			{
				if (isControllerVisible()) 
				{
					hide(); 
					handler.removeMessages(MSG_HIDE_CONTROLLER);
				}
				else
				{
					show();
					handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, HIDE_CONTROLLER_DELAY);
				}
			}
			else
			{
				autoHideAll();
				handler.removeMessages(MSG_AUTOHIDE);
			}

			return true;
		}
		
		
		@Override
		public boolean onDoubleTap(final MotionEvent e)
		{
			TLog.log("player", "onDoubleTap");
			// Only PLAY_PAUSE resumes. Any other state, including IDLE and END, pauses: it calls
			// onFullScreenChanged(false), sets PLAY_PAUSE and the play icon, and shows a toast
			// when full screen. controllerListener must be non-null.
			if (playState == VideoState.PLAY_PAUSE)
			{
				controllerListener.onFullScreenChanged(true);
				playState = VideoState.PLAY_START;
				playButton.setImageDrawable(createStateDrawable("control_icon_pause_n.png", "control_icon_pause_n.png",
						DIRECTORY.CONTROLLERBASE));

			}
			else
			{
				controllerListener.onFullScreenChanged(false);
				playState = VideoState.PLAY_PAUSE;
				playButton.setImageDrawable(createStateDrawable("control_icon_play_n.png", "control_icon_play_n.png", DIRECTORY.CONTROLLERBASE));
				if (isFullScreen)
				{
					ToastHelper.showToast(MediaControllerView.this.getContext(), "已暂停");
				}
			}

			return true;
		}

	}

	

	/**
	 * Computes the preview target from the current position plus a distance-based offset, then
	 * updates the overlay icon, the time text and the bar. Nothing is sent to the player until the
	 * finger lifts.
	 */
	private void seekByScroll(final float seekPercent)
	{		
		if (controllerListener != null)
		{
			long totalTime = controllerListener.getDuration();
			// With zero duration, the preview is abandoned and both overlays hidden, in PLAY_END
			// or for a backward swipe in PLAY_IDLE.
			if (totalTime == 0 && ((seekPercent < 0 && playState == VideoState.PLAY_IDLE) || playState==VideoState.PLAY_END ))
			{

				if (seekLayout.getVisibility() != View.GONE)
				{
					seekLayout.setVisibility(View.GONE);
				}

				if (volumeLayout.getVisibility() != View.GONE)
				{
					volumeLayout.setVisibility(View.GONE);
				}
			}
			else
			{
				long seektime = controllerListener.getCurrentPosition();
				if (seektime < 0)
				{
					seektime = 0;
				}
				// For videos over 2 minutes, a full-width swipe covers about a quarter of the
				// duration: 600000 ms and half the width give 0.5*150000*1.01 = 75750 ms ahead.
				// Shorter videos use a fixed 4 minutes per full width, so half a width is 120000
				// ms.
				if (totalTime > 120000)
				{
					seekTargetTime = (long) (seekPercent * (totalTime / 4) * 1.01f) + seektime;

				}
				else
				{
					seekTargetTime = (long) (seekPercent * 4 * 60 * 1000) + seektime;
				}
				// The icon direction is chosen before clamping, so a forward swipe keeps the
				// forward icon even when the target is clamped.
				if (seekTargetTime > seektime)
				{
					seekIcon.setImageDrawable(Utils.loadDrawable("img_drag_forward.png", Utils.DIRECTORY.CONTROLLERBASE,
							context, Utils.density / 2));
				}
				else
				{
					seekIcon.setImageDrawable(Utils.loadDrawable("img_drag_back.png", Utils.DIRECTORY.CONTROLLERBASE,
							context, Utils.density / 2));
				}

				// Clamped to the range 0 through duration - 3000, with the lower bound applied
				// last, so a duration under 3 s gives 0. For example, duration 600000 and target
				// 650000 become 597000.
				if (seekTargetTime > (totalTime - 3000))
				{
					seekTargetTime = totalTime - 3000;
				}
				if (seekTargetTime < 0)
				{
					seekTargetTime = 0;
				}
				// Minutes are not wrapped at 60, so long targets show as e.g. 75:10.
				String time = String.format("%02d:%02d", seekTargetTime / 1000 / 60, (seekTargetTime / 1000) % 60);
				seekTimeText.setText(time);
				// The bar moves only when the duration is known, in per-mille: 300000 of 600000
				// gives 500.
				if (totalTime > 0)
				{
					setProgress((int) (seekTargetTime * 1000 / totalTime));
				}

			}
		}

	}

	/**
	 * Removes any pending message with the same code before posting, so repeated taps push the
	 * deadline back rather than stacking several hides.
	 */
	private void postDelayedMessage(final int what, final long delayMillis)
	{
		if (handler != null)
		{
			handler.removeMessages(what);
			handler.sendEmptyMessageDelayed(what, delayMillis);
		}
	}

	public void setViewVisibility(final int visibility)
	{
		this.setVisibility(visibility);

	}

	/**
	 * 把自己放进viewGroup
	 */
	@Override
	public void attachTo(final ViewGroup group)
	{
		// Adds this view with default layout parameters; it must not already have a parent.
		group.addView(this);
	}

	/**
	 * 更新弹幕按键的可用状态
	 * 
	 * @param danmuAvailable
	 */
	public void updateDanmuButton(final boolean danmuAvailable)
	{
		// Acts only when config.showLock is set and the button exists. When danmu is unavailable
		// it hides the button. When available, it shows the button only in full screen and, if
		// danmu is on, calls onSwitchdefinition. The stored flag decides whether the next
		// initControlBar attaches the danmu buttons.
		if (!danmuAvailable)
		{
			if (config.showLock && danmuButton != null)
			{
				danmuButton.setVisibility(View.INVISIBLE);
				this.danmuAvailable = false;
			}
		}
		else
		{
			if (config.showLock && danmuButton != null)
			{
				if (isFullScreen)
				{
					danmuButton.setVisibility(View.VISIBLE);
					if (isDanmuOn)
					{
						if (controllerListener != null)
						{
							controllerListener.onSwitchdefinition();
						}
					}
				}
				this.danmuAvailable = true;
			}
		}
	}

	// 是否开启弹幕
	private boolean isDanmuOn = false;

	/**
	 * Toggles isDanmuOn and the icon. Turning danmu off calls onReplay; turning it on calls
	 * onSwitchdefinition only in full screen. The hide timer restarts either way.
	 */
	View.OnClickListener danmuClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View view)
		{
			if (isDanmuOn)
			{
				// 关闭弹幕
				AndroidNewApi.setBackgroundCompat(
						danmuButton,
						Utils.loadDrawable("fullplayer_danmu_off.png", Utils.DIRECTORY.CONTROLLERBASE, context,
								Utils.density / 2));
				isDanmuOn = false;
				if (controllerListener != null)
				{
					controllerListener.onReplay();
				}
			}
			else
			{
				// 开启弹幕
				AndroidNewApi.setBackgroundCompat(
						danmuButton,
						Utils.loadDrawable("fullplayer_danmu_on.png", Utils.DIRECTORY.CONTROLLERBASE, context,
								Utils.density / 2));
				isDanmuOn = true;
				if (controllerListener != null && isFullScreen)
				{
					controllerListener.onSwitchdefinition();
				}
			}
			postDelayedMessage(MSG_HIDE_CONTROLLER, HIDE_CONTROLLER_DELAY);
		}

	};

	/**
	 * Ignored while IDLE. Otherwise it pauses playback, builds the popup if init has not, and
	 * returns if there is still no popup. It then shows the popup, hides the controller and
	 * schedules MSG_AUTOHIDE to close it in 5 s.
	 */
	View.OnClickListener definitionClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View view)
		{
			if (playState != VideoState.PLAY_IDLE)
			{
				if (controllerListener != null)
				{
					controllerListener.onPause();
				}
				if (definitionLayout == null)
				{
					if (controllerListener != null && controllerListener.getVideoInfo() != null
							&& controllerListener.getVideoInfo().getDefnInfoList() != null && controllerListener.getVideoInfo().getDefnInfo() != null
							&& controllerListener.getVideoInfo().getDefnInfo().getName() != null)
					{
						showDefinitionPopup(controllerListener.getVideoInfo().getDefnInfoList(), controllerListener.getVideoInfo().getDefnInfo().getCode());
					}
					if (definitionLayout == null)
					{
						return;
					}
				}
				definitionLayout.setVisibility(View.VISIBLE);
				isMenuShowing = true;
				hide();
				handler.removeMessages(MSG_HIDE_CONTROLLER);

				handler.sendEmptyMessageDelayed(MSG_AUTOHIDE, HIDE_CONTROLLER_DELAY);
			}
		}

	};

	/**
	 * In portrait, only reports BACK_CLICK. In landscape, it clears isFullScreen, reports
	 * BACK_CLICK_ON_FULLSCREEN and calls onBack. With no listener nothing happens.
	 */
	View.OnClickListener backClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View view)
		{
			if (Utils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT)
			{
				if (controllerListener != null)
				{
					controllerListener.onResponseState(UIconfig.RESPANSESTATE.BACK_CLICK);
				}
			}
			else
			{
				if (controllerListener != null)
				{
					isFullScreen = false;
					controllerListener.onResponseState(UIconfig.RESPANSESTATE.BACK_CLICK_ON_FULLSCREEN);
					controllerListener.onBack();
				}
			}
		}

	};

	View.OnClickListener writeDanmuClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View view)
		{
			if (controllerListener != null && isFullScreen)
			{
			}
			// A tap restarts the controller's hide timer.
			postDelayedMessage(MSG_HIDE_CONTROLLER, HIDE_CONTROLLER_DELAY);
		}
	};

	/**
	 * Ignored while IDLE; otherwise it hides the controller, pauses playback and opens the more
	 * view.
	 */
	View.OnClickListener moreClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View view)
		{
			if (playState != VideoState.PLAY_IDLE)
			{
				hide();
				if (controllerListener != null)
				{
					controllerListener.onPause();
				}
				showMorePopup();
			}
		}
	};

	/**
	 * 重置为暂停状态
	 */
	@Override
	public void release() {
		// Only the icon and playState change to paused; the listener is not called, and nothing
		// happens if the bar was never built.
		if (playButton != null)
		{
			playButton.setImageDrawable(createStateDrawable("control_icon_play_n.png", "control_icon_play_s.png", DIRECTORY.CONTROLLERBASE));
			playState = VideoState.PLAY_PAUSE;
		}

	}

	
	/**
	 * The argument becomes compactMode, and a rebuild is posted so initControlBar lays out the bar
	 * for the new mode.
	 */
	@Override
	public void setControlsVisible(final boolean visible)
	{
		compactMode = visible;
		if (handler != null)
		{
			Message msg = new Message();
			msg.what = MSG_CHANGESTATE;
			msg.arg1 = WIDE_SCREEN;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Static, so queued messages do not hold the view strongly. It reaches the view through a
	 * SoftReference and drops messages once the view is collected, or if setOwner was never given
	 * a non-null view.
	 */
	private static class MessageHandler2 extends Handler
	{

		private SoftReference<MediaControllerView> viewRef;

		public void setOwner(final MediaControllerView view)
		{
			if (view != null)
			{
				viewRef = new SoftReference<MediaControllerView>(view);
			}
		}

		@Override
		public void handleMessage(final Message msg)
		{
			if (viewRef != null)
			{
				MediaControllerView mcView = viewRef.get();
				if (mcView != null)
				{
					mcView.handleMessage(msg);
				}
			}
		}

	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Unregistered on detach and registered again on attach, so the receiver is active only
		// while the view is in a window.
		unregisterVolumeReceiver();
		super.onDetachedFromWindow();

	}

	@Override
	protected void onAttachedToWindow()
	{
		registerVolumeReceiver();
		super.onAttachedToWindow();
	}

	/**
	 * The null check prevents registering twice. Registration failures are swallowed and leave the
	 * receiver set, so unregistering still tries later.
	 */
	private void registerVolumeReceiver()
	{

		if (volumeReceiver == null)
		{
			volumeReceiver = new VolumeChangeReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.media.VOLUME_CHANGED_ACTION");
			try
			{
				context.registerReceiver(volumeReceiver, filter);
			}
			catch (Exception e)
			{
			}
		}

	}

	/**
	 * 注销VolumeReceiver
	 */
	private void unregisterVolumeReceiver()
	{

		if (volumeReceiver != null)
		{
			try
			{
				context.unregisterReceiver(volumeReceiver);
			}
			catch (Exception e)
			{
				// not registered yet
			}
			// Cleared even if unregistering failed, so the next attach registers a new receiver.
			volumeReceiver = null;
		}
	}

	/**
	 * Refreshes the volume shown in the more view when the system volume changes; showMoreView is
	 * non-null only after init.
	 */
	private class VolumeChangeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION"))
			{
				if (showMoreView != null)
				{
					((ShowMoreView) (showMoreView)).refreshVolume();
				}
			}
		}
	}

	/**
	 * Null while no receiver is registered.
	 */
	private VolumeChangeReceiver volumeReceiver;

	/**
	 * LinearLayout used for the bars and the compact overlay; it sets hasTouched whenever it or a
	 * child handles a touch event.
	 */
	private class TouchTrackingLayout extends LinearLayout
	{

		public TouchTrackingLayout(final Context context)
		{
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(final MotionEvent event)
		{
			boolean result = super.dispatchTouchEvent(event);
			if (result)
			{
				hasTouched = true;
			}
			return result;
		}
	}
	
}
