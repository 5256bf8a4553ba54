/*
 * Runs a small inline video screen: it builds the player view and its controller, reads what to
 * play from the launching intent, and opens the video either by vid or by url. Player callbacks
 * (preparing, prepared, info, error, completion, seek) are posted to the UI thread, where they
 * drive the loading indicator and the integer play state shared by pause, resume and stop. Touches
 * on the video area either toggle the controls or, on a horizontal drag, move the seek bar and
 * show a time hint. A network receiver, registered once playback is prepared and dropped on pause,
 * pauses playback on a switch to mobile data. Watch time, shares, definition changes and cache
 * requests are reported as events.
 */
package com.tencent.qt.sns.activity.info.video;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.common.base.QTActivity;
import com.tencent.common.log.Logger;
import com.tencent.common.report.EventReporter;
import com.tencent.httpproxy.api.FactoryManager;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_MediaPlayerFactory;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView;
import com.tencent.qt.alg.display.DisplayUtils;
import com.tencent.qt.base.net.status.NetworkStatus;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.NewsVideo;
import com.tencent.qt.sns.activity.info.data.VideoDownloader;
import com.tencent.qt.sns.activity.user.growth.WatchDurationReporter;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.share.ShareHelper;
import com.tencent.qt.sns.share.ShareManager;
import com.tencent.video.player.PlayState;
import com.tencent.video.player.PlayerManager.PlayType;
import com.tencent.video.player.VideoPlayer;
import com.tencent.video.player.utils.VideoPlayerUtils;
import com.tencent.video.player.view.VideoDefineView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Timer;

/**
 * 播放器base类
 */
public class SmallPlayerBaseActivity extends QTActivity implements
		SmallPlayerController.ControllerCallback {

	protected String channel;
	protected long videoId;
	protected String sourceTag;
	/**
	 * 1 marks live video, which skips position saving, drag seeking and caching; readIntentParams
	 * always sets 2 (on-demand).
	 */
	protected int videoType;
	protected String fromSource; // 视频来源
	private ViewGroup playerContainer;
	protected FrameLayout contentContainer;
	ImageView backButton;
	private ImageView shareButton;
	private View rootLayout; // touch target: hide/show controller, seek

	private TVK_PlayerVideoView playerView = null;

	TVK_IMediaPlayer mediaPlayer = null;

	SmallPlayerController playerController;

	private TVK_UserInfo userInfo = null;
	private TVK_PlayerVideoInfo playerVideoInfo = null;

	private boolean resumeOnReturn = false; // set in onPause, brings the player component to front on resume
	/**
	 * Set from the controller's like toggle; while true the network receiver does not pause on
	 * mobile data, and turning it on resumes playback.
	 */
	private boolean isAutoPlayBlocked = false;
	protected PlayType playType = PlayType.PLAY_TYPE_VID;
	protected String vid;
	protected String url;
	/**
	 * Last seen ConnectivityManager type; the receiver pauses only on a change to mobile, so
	 * repeated mobile broadcasts do not pause again.
	 */
	protected int networkType;
	private Timer hideTimer;
	private Toast toast;
	private TextView forwardText;
	private ImageView forwardImage;
	private TextView forwardTimeText;
	protected int screenWidthPortrait; // screen width, portrait
	protected int screenWidthLandscape; // screen width, landscape
	/**
	 * True from the first horizontal move of a gesture until its up or cancel; it decides whether
	 * the up event seeks or toggles the controls.
	 */
	private volatile boolean isSliding;
	private boolean isHorizontalScrolling;
	private boolean isVerticalScrolling;
	/**
	 * Position saved by stopPlayback for on-demand video; the prepared callback seeks to it once
	 * and zeroes it, so a later open starts at 0.
	 */
	private long lastPosition = 0;
	/**
	 * Codes used in this class: 1 stopped, 2 opening or playing, 3 paused; resume and pause branch
	 * on them.
	 */
	PlayState playState;
	private String userUin;
	NewsVideo newsVideo;
	private String description;

	boolean isFullscreen;
	/**
	 * False from openVideo until the prepared callback; while false, onResume keeps the controller
	 * visible.
	 */
	boolean isStarted;
	
	private ImageView loadingImage; // loading image
	private AnimationDrawable loadingDrawable; // loading icon, animated
												// drawable
	private Animation loadingAnimation;

	private ShareHelper shareHelper;

	/**
	 * Filled by the net-info callback, so it stays null until the first vid open reports its
	 * definitions.
	 */
	ArrayList<TVK_NetVideoInfo.DefnInfo> definitions;


	/**
	 * Start of the current watch-time span; reportWatchDuration measures from it and restarts it.
	 */
	private long startTime;
	
	/**
	 * Built at field initialisation, before initContentView hands it to the controller.
	 */
	private VideoDefineView.DefineChecked definitionListener = new ChangeDefnListener(this);

	/**
	 * The title reaches the controller only when one exists and the video is non-null; otherwise
	 * the old title stays.
	 */
	public void setNewsVideo(NewsVideo info) {
		newsVideo = info;
		if (this.playerController != null && newsVideo != null) {
			this.playerController.setVideoTitle(newsVideo.getTitle());
		}
	}

	/**
	 * Dereferences playerController without a check, so it may only run after initContentView; the
	 * like button mirrors the new value.
	 */
	public void setFullscreenMode(boolean isFullscreen) {
		this.isFullscreen = isFullscreen;
		this.playerController.setLikeSelected(this.isFullscreen);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_video_detail;
	}

	protected boolean shouldShowTitleBar() {
		return false;
	}

	@Override
	protected void initContentView() {
		super.initContentView();
		
		// Marks the start of the first watch-time span reported on completion, reset or destroy.
		startTime = System.currentTimeMillis();

		ViewGroup.LayoutParams layoutParms = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		final LayoutInflater inflater = getLayoutInflater();
		// Inflated without a parent, then added with match-parent params so it fills the
		// container.
		View contentView = inflater.inflate(
				R.layout.small_video_player, null);
		playerContainer = (ViewGroup) findViewById(R.id.playerContainer);
		playerContainer.addView(contentView, layoutParms);

		contentContainer = (FrameLayout) findViewById(R.id.content_container);

		backButton = (ImageView) findViewById(R.id.img_back);
		backButton.setOnClickListener(new BackClickListener(this));
		
		shareButton = (ImageView) findViewById(R.id.img_small_share);
		shareButton.setOnClickListener(new ShareClickListener(this));

		playerView = (TVK_PlayerVideoView) findViewById(R.id.player);
		// The player renders into playerView, so the view must be found before the player is
		// created.
		mediaPlayer = TVK_MediaPlayerFactory.createMediaPlayer(this, playerView);
		playState = new PlayState();
		// The controller gets the state object before initViews and attachToParent, so its first
		// icon update reads state 1 once set below.
		playerController = new SmallPlayerController(this, "VOD",	playerView, mediaPlayer, playerContainer);
		playerController.setOnControllerActionCallback(this);
		playerController.setPlayState(playState);
		playerController.initViews(backButton, shareButton);
		playerController.attachToParent();
		playerController.setChangeDefnListener(definitionListener);
		playerController.setShareCallBack(shareCallback);

		rootLayout = contentView.findViewById(R.id.layout_root);
		// All gestures on the video area go to TouchHandler, which consumes every event.
		rootLayout.setOnTouchListener(new TouchHandler());
		
		// The listener fields are set by their initialisers during construction, so none is null
		// here.
		bindPlayerListeners();

		playState.setState(1); // set to stop state
		
		initLoadingAnimation();
		// Runs after the controller exists, since a Wi-Fi result calls setNetType on it.
		checkNetworkType();
		
		readIntentParams();
		

		// Height is taken as the landscape width; calcDeltaPercent uses it when the controller is
		// full screen.
		screenWidthPortrait = com.tencent.common.util.DeviceUtils.getScreenWidth(getApplicationContext());
		screenWidthLandscape = com.tencent.common.util.DeviceUtils.getScreenHeight(getApplicationContext());
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Pairs with appToBack in onPause, so the component comes to front only after this
			// screen was paused.
			if (resumeOnReturn) {
				FactoryManager.getComponentManager().appToFront();
				resumeOnReturn = false;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// refresh the controller state and show it
		playerController.updatePauseIcon();
		// Before the first prepare the controls stay up; after it they remain as the user left
		// them.
		if (!isStarted) {
			playerController.setVisibility(View.VISIBLE);
		}

		// Drops any pending hide and starts a fresh 6 s countdown to hide the controls.
		handler.removeMessages(MSG_WHAT_HIDE_CONTROLLER);
		handler.sendEmptyMessageDelayed(MSG_WHAT_HIDE_CONTROLLER,
				HIDE_CONTROLLER_DELAY);

		if(playerView != null) {
			playerView.OnResume();
		}

		// Opens the timed browse event that onPause closes with the same kind of properties.
		Properties p = getReportProperties();
		if(p != null){
			EventReporter.beginTimed("视频浏览时长", p);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Unregistered here and re-registered by the next prepared callback, so no network change
		// is handled while paused.
		unregisterNetworkReceiver();
		hideLoading();

		// Only a playing video (state 2) is paused; state 3 then lets onLikeChanged or retry
		// resume it.
		pausePlayback();
		if (playerView!=null){
			playerView.onPaused();
		}
		resumeOnReturn = true;
		try {
			FactoryManager.getComponentManager().appToBack();
		} catch (Exception e) {
			e.printStackTrace();	
		}

		// Closes the timed event begun in onResume.
		Properties p = getReportProperties();
		if(p != null){
			EventReporter.endTimed("视频浏览时长", p);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Reports first while startTime still belongs to this session, then stops, releases the
		// player, animations and controller, and finally clears queued hide messages so none touch
		// released views.
		reportWatchDuration();

		// reset player resouces
		stopPlayback();
		unregisterNetworkReceiver();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		if (loadingDrawable != null) {
			loadingDrawable.stop();
		}
		if (loadingAnimation != null) {
			loadingImage.clearAnimation();
		}

		if (playerController != null) {
			playerController.release();
		}
		if(handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	/**
	 * Sends seconds watched since startTime, keyed by the numeric id for vid playback or by an MD5
	 * of the video url otherwise; an empty url sends an empty id. With no video nothing is sent
	 * and the clock is zeroed.
	 */
	private void reportWatchDuration() {
		if (newsVideo == null) {
			startTime = 0;
			return;
		}
		WatchDurationReporter reporter = new WatchDurationReporter();
		String video_id = "";
		if (playType == PlayType.PLAY_TYPE_VID) {
			video_id = String.valueOf(newsVideo.getId());
		} else {
			if (!TextUtils.isEmpty(newsVideo.getVideoUrl())) {
				video_id = com.tencent.qt.alg.crypto.Md5Util.md5(newsVideo.getVideoUrl());
			}
		}
		// Example: 95400 ms elapsed gives 95.4, cast to 95 seconds.
		reporter.report(video_id, (int)((System.currentTimeMillis() - startTime)/1000.0f));
		// Restarts the span so a later report (reset then destroy) does not count the same time
		// twice.
		startTime = System.currentTimeMillis();
	}

	/**
	 * In full screen, Back leaves full screen and is consumed; otherwise the base class handles
	 * the key, which may finish the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;

		// handle BACK key
		if (keyCode == KeyEvent.KEYCODE_BACK 
				&& playerController != null && playerController.isFullScreen()) {
			playerController.exitFullScreen();
			processed = true;
		} else {
			processed = super.onKeyDown(keyCode, event);
		}

		return processed;

	}

	/**
	 * The controller's panel open triggers a cache request for the current video.
	 */
	@Override
	public void onShowPanel() {
		downloadVideo();
	}

	@Override
	public void onHidePanel() {
		if (newsVideo != null) {
			VideoProfile defReq = new VideoProfile();
			// isFullscreen holds the like mark (setFullscreenMode shows it on the like button): a
			// liked video asks for 2, taking the like back, any other for 1, adding it.
			int videoTypeTmp = isFullscreen ? 2 : 1;
			defReq.updateDigg(newsVideo.getId()+"", videoTypeTmp, new DefnRequestCallback(this));
		}
	}

	/**
	 * Posts the current video, possibly null, to the notification center when full screen is left.
	 */
	@Override
	public void onExitFullScreen() {
		VideoEvent event = new VideoEvent();
		event.video = newsVideo;
		com.tencent.qt.base.notification.NotificationCenter.getInstance().post(event);
	}

	/**
	 * Selecting the like toggle also resumes a stopped or paused video through resumePlayback.
	 */
	@Override
	public void onLikeChanged(boolean selected) {
		isAutoPlayBlocked = selected;

		if (isAutoPlayBlocked) {
			resumePlayback();
		}
	}

	/**
	 * Checks connectivity first and shows a toast without downloading when offline. Live video
	 * gets a refusal toast; on-demand video with a vid is downloaded and reported with "全屏" or
	 * fromSource as its origin. Url playback has no vid, so nothing happens for it.
	 */
	protected void downloadVideo() {
		if (!NetworkStatus.isAvailable()) {
			Toast.makeText(activity, "网络异常，请稍后重试！", Toast.LENGTH_LONG).show();
			return;
		}
		if (videoType == 1) {
			// 直播提示信息
			Toast mToast = Toast.makeText(activity, "直播视频不支持下载！",
					Toast.LENGTH_LONG);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.show();
		} else if (!TextUtils.isEmpty(vid)) {
			if (videoType == 2 && !TextUtils.isEmpty(vid)) {
				VideoDownloader.download(activity, vid, channel,sourceTag);

				Properties props = new Properties();
				if(playerController.isFullScreen()){
					props.put("from", "全屏");
				} else {
					props.put("from",fromSource);
				}
				EventReporter.report("视频模块_详情页视频缓存", props);
			}
		}
	}

	/**
	 * Sets the seek bar directly; the player itself seeks only on finger up, through
	 * seekToProgress in TouchHandler.
	 */
	private void moveSeek(int prevProgress, float deltaX) {
		if (videoType == 1) {
			// 直播不能快进
			Logger.warn("SmallPlayer", "live video can not be forwarded");
		} else {
			playerController.getSeekBar().setProgress(calculateProgress(prevProgress, deltaX));
			// change forward time in percentage
			float deltaPercent = calcDeltaPercent(deltaX);
			// change forward time in seconds
			int deltaSec = calcDeltaSeconds(deltaPercent);

			Logger.debug("SmallPlayer", "move, deltaPercent:" + deltaPercent + ", deltaSec:" + deltaSec + ", duration:" + mediaPlayer.getDuration());
			showForwardToast(deltaX > 0, deltaSec);
		}
	}

	/**
	 * deltaX is down minus current x, so a drag to the right is negative and raises progress.
	 * Example: start 500, delta percent 100 gives 400; the result is clamped to 0..1000.
	 */
	private int calculateProgress(int prevProgress, float deltaX) {
		int newProgress;
		newProgress = (int) (prevProgress - calcDeltaPercent(deltaX));
		Logger.debug("PlayerActivity", "curProgress:" + prevProgress + ", new:" + newProgress);
		if(newProgress < 0) {
			newProgress = 0;
		} else if(newProgress < 1000) {
			newProgress = newProgress;
		} else {
			newProgress = 1000;
		}
		return newProgress;
	}

	// slide distance as a progress delta (0..1000 scale), relative to four screen widths
	private float calcDeltaPercent(float deltaX) {
		// Example: portrait width 1080 and deltaX 432 give 432 / 4320 * 1000 = 100, a tenth of the
		// bar; a full drag across one screen moves a quarter of it.
		return playerController.isFullScreen() ? deltaX / (screenWidthLandscape * 4) * 1000.0F
				: deltaX / (screenWidthPortrait * 4) * 1000.0F;
	}

	/**
	 * Scales the duration by the progress fraction: a duration of 600000 and a delta of 100 give
	 * 600 * 0.1 = 60.
	 */
	private int calcDeltaSeconds(float deltaPercent) {
		return (int) (mediaPlayer.getDuration() / 1000.0F * (deltaPercent / 1000.0F));
	}

	/**
	 * Shows a toast with a custom view; isForward (drag to the left, deltaX > 0) picks the 快退
	 * label and rewind drawable, otherwise 快进 and forward. No hint is shown while the bar sits at
	 * 0 or 1000.
	 */
	private void showForwardToast(boolean isForward, int delta) {
		// ignore forward when progress reaches 0/1000 
		if(playerController.getSeekBar().getProgress() == 0 
				|| playerController.getSeekBar().getProgress() == 1000) {
			return;
		}

		// Only the size of the jump is shown; the sign lives in the label and icon.
		int seconds = Math.abs(delta);
		int minutes = seconds / 60;
		seconds = seconds % 60;

		String indicator = isForward ? "快退" : "快进";
		// No zero padding: 65 seconds shows as 1:5, 75 as 1:15.
		String time = String.format("%s:%s", minutes, seconds);

		// The toast and its views are built once per gesture; hideForwardToast nulls it on finger
		// up, so a later gesture rebuilds it with the layout for the current screen mode.
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), time, Toast.LENGTH_SHORT);

			int layoutId = playerController.isFullScreen() ? R.layout.video_forward : R.layout.video_forward_smaller;

			LayoutInflater inflater = getLayoutInflater();
			View toastView = inflater.inflate(layoutId, (ViewGroup) findViewById(R.id.toast_root));
			forwardText = (TextView) toastView.findViewById(R.id.forward_text);
			forwardTimeText = (TextView) toastView.findViewById(R.id.time_text);
			forwardImage = (ImageView) toastView.findViewById(R.id.forward_img);
			toast.setView(toastView);
		}

		// Small mode places the hint 50 dp below the top; full screen centres it.
		if(!playerController.isFullScreen()) {
			// 非全屏处理非全屏快进界面位置
			int offset = DisplayUtils.dipToPx(activity, 50);
			toast.setGravity(Gravity.TOP, 0, offset);
		} else {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}

		// update UI
		int resId = isForward ? R.drawable.rewind : R.drawable.forward;
		// Relies on the view fields found when the toast was built above.
		forwardImage.setImageResource(resId);
		forwardText.setText(indicator);
		forwardTimeText.setText(time);
		toast.show();
	}

	/**
	 * Cancels and forgets the toast so the next gesture inflates a fresh one.
	 */
	private void hideForwardToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	/**
	 * Off Wi-Fi, retry only shows the network hint; on Wi-Fi it reopens in the controller's
	 * current definition.
	 */
	protected void retryPlay() {
		if (!NetworkStatus.isWifi()) {
			playerController.showNetHint();
		} else {
			openVideo(playerController.getPlayMode());
		}
	}

	/**
	 * Order matters: report, then stop, then reset the UI, rewind to 0 (the last position is
	 * cleared so playback restarts at 0), and drop the cached info.
	 */
	protected void resetPlayer() {
		reportWatchDuration();
		stopPlayback();

		playerController.resetPlayerUi();

		mediaPlayer.seekTo(0);
		lastPosition = 0;

		// reset variables
		userInfo = null;
		playerVideoInfo = null;
	}

	/**
	 * Saves the live position for on-demand video (live keeps 0), stops the player, marks state 1
	 * and cancels any hide timer; exceptions are printed and swallowed.
	 */
	private void stopPlayback() {
		try {
			if (mediaPlayer != null) {
				lastPosition = 0;
				if (videoType != 1) {
					// 非直播才能记录最后的播放位置
					lastPosition = mediaPlayer.getCurrentPostion();
				}
				mediaPlayer.stop();
				playState.setState(1);
			}
			if (hideTimer != null) {
				hideTimer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void resumePlayback() {
		if (mediaPlayer != null) {
			try {
				// From stopped, a full reopen is needed; the prepared callback then seeks to any
				// saved position.
				if (playState.getState() == 1) {
					// resume the player
					openVideo(playerController.getPlayMode());
				} else if (playState.getState() == 3) {
					// From paused, downloading and playback restart in place and the state returns
					// to 2.
					mediaPlayer.resumeDownload();
					playState.setState(2);
					mediaPlayer.start();
					playerController.updatePauseIcon();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	protected void pausePlayback() {
		if (mediaPlayer != null) {
			try {
				// Both the state and the player must agree that it is playing; any other state
				// leaves it unchanged.
				if (playState.getState() == 2 && mediaPlayer.isPlaying()) {
					mediaPlayer.pauseDownload();
					playState.setState(3);
					mediaPlayer.pause();
					playerController.updatePauseIcon();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The flag keeps the receiver from being registered twice between prepares.
	 */
	final void registerNetworkReceiver() {
		if (!isReceiverRegistered) {
			networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(networkReceiver, networkFilter);
			isReceiverRegistered = true;
		}
	}

	/**
	 * Safe to call repeatedly: onPause and onDestroy both call it, and only the first unregisters.
	 */
	private void unregisterNetworkReceiver() {
		if (isReceiverRegistered) {
			unregisterReceiver(networkReceiver);
			isReceiverRegistered = false;
		}
	}

	/**
	 * Turns gestures on the video area into control toggles or drag seeks. A move shorter than the
	 * system touch slop is a tap; the first longer move locks the gesture to vertical (ignored) or
	 * horizontal (seek) until finger up.
	 */
	private class TouchHandler implements View.OnTouchListener {
		private int touchSlop = ViewConfiguration.get(activity)
				.getScaledTouchSlop();
		/**
		 * Compared with squared distances so no square root is needed.
		 */
		private int touchSlopSquare = touchSlop * touchSlop;
		private float downX;
		private float downY;
		private int seekStartProgress;

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Live video never seeks, though a drag still shows the controls and moves the bar.
			boolean isLive = (videoType == 1);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Every drag is measured from the bar position at finger down, not from the last
				// move.
				seekStartProgress = playerController.getSeekBar().getProgress();

				handler.removeMessages(MSG_WHAT_HIDE_CONTROLLER);

				// Coordinates are truncated to whole pixels before being stored.
				downX = (int) event.getX();
				downY = (int) event.getY();
				Logger.debug("SmallPlayer", "down, x:" + downX+", mTouchSlopSquare:"+touchSlopSquare);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				Logger.debug("SmallPlayer", "up or cacel, mIsSlide:" + isSliding+", X:"+event.getX());
				// A drag ends in a seek and a new hide countdown; a tap with no drag toggles the
				// controls.
				if (isSliding) {
					// finish seek sequence
					if(!isLive) playerController.seekToProgress();
					// autohide
					handler.sendEmptyMessageDelayed(MSG_WHAT_HIDE_CONTROLLER,
							HIDE_CONTROLLER_DELAY);
				} else if (playerController.getVisibility() == View.GONE) {
					// Back and share buttons return only in small mode; in full screen the
					// controller alone is shown.
					playerController.setVisibility(View.VISIBLE);
					if(!playerController.isFullScreen()) {
						shareButton.setVisibility(View.VISIBLE);
						backButton.setVisibility(View.VISIBLE);
					}
					// autohide
					handler.sendEmptyMessageDelayed(MSG_WHAT_HIDE_CONTROLLER,
							HIDE_CONTROLLER_DELAY);
				} else if (playerController.getVisibility() == View.VISIBLE) {
					// Hiding by tap sets no countdown, since nothing is left to hide.
					playerController.setVisibility(View.GONE);
					shareButton.setVisibility(View.GONE);
					backButton.setVisibility(View.GONE);
				}

				// Gesture state is cleared on every up or cancel so the next touch starts
				// undecided.
				isSliding = false;
				isVerticalScrolling = false;
				isHorizontalScrolling = false;
				downX = 0f;
				downY = 0f;

				// dismiss seek tips
				hideForwardToast();
				break;

			case MotionEvent.ACTION_MOVE:
				float currentX = event.getX();
				float currentY = event.getY();
				// Positive deltaX means the finger moved left of where it went down.
				float deltaX = downX - currentX;
				float deltaY = downY - currentY;

				// determine on horizontal/vertical scroll
				if (!isVerticalScrolling && !isHorizontalScrolling) {
					// moves below the touch slop are taps
					int distance = (int) (deltaX * deltaX + deltaY * deltaY);
					Logger.debug("SmallPlayer", "deltaX:"+deltaX+", deltaY:"+deltaY+", distance:"+distance);
					// Example: a slop of 16 px gives 256; a move of dx 10, dy 10 is 200 and still
					// counts as a tap.
					if(distance < touchSlopSquare) {
						Logger.debug("SmallPlayer", "tap detected, return");
						return true;
					}

					// Equal horizontal and vertical distance sets neither flag, so that move seeks
					// and the next move decides again.
					if (Math.abs(deltaX) < Math.abs(deltaY)) {
						isVerticalScrolling = true;
					} else if (Math.abs(deltaX) > Math.abs(deltaY)) {
						isHorizontalScrolling = true;
					}
				}

				// Vertical gestures are consumed without effect.
				if (isVerticalScrolling) {
					Logger.debug("SmallPlayer", "mverticalscrool, return");
					return true;
				}

				// Controls stay visible during a drag; the hide countdown was removed at finger
				// down.
				playerController.setVisibility(View.VISIBLE);
				isSliding = true;
				
				// seekStartProgress keeps each move relative to the bar position when the finger
				// went down.
				moveSeek(seekStartProgress, deltaX);
				break;
				
			default:
				break;
			}
			// Every event is consumed so the view keeps receiving the rest of the gesture.
			return true;
		}
	};

	/**
	 * Shows loading and marks state 2 before opening, so an empty vid or url returns with that
	 * already done and skips setVideoType and the play record. For vid playback it opens with the
	 * given definition; url and local playback open the url directly.
	 */
	private void openVideo(final String defn) {
		showLoading();
		playState.setState(2);
		isStarted = false;

		if (playType == PlayType.PLAY_TYPE_VID) {
			if(TextUtils.isEmpty(vid)) {
				return;
			}
			
			// User and video info are built once and reused on later opens; resetPlayer nulls them
			// so the next open rebuilds them.
			if (userInfo == null) {
				userInfo = new TVK_UserInfo();
				userInfo.setLoginCookie("");
				userInfo.setUin(userUin);
			}

			if (playerVideoInfo == null) {
				playerVideoInfo = new TVK_PlayerVideoInfo();
				playerVideoInfo.setDrm(false);
				playerVideoInfo.setVid(vid);
				playerVideoInfo.setCid(vid);
				playerVideoInfo.setPlayType(videoType);
			}
	
			playerController.setUserinfo(userInfo);
			playerController.setPlayerInfo(playerVideoInfo);
		
			Logger.info("SmallPlayer","vid: " + vid);
			// Both trailing arguments are 0, so the player is not asked to start at a position
			// here; the saved position is applied after prepare instead.
			mediaPlayer.openMediaPlayer(this, userInfo, playerVideoInfo, defn,
					0, 0);
		} else if (playType == PlayType.PLAY_TYPE_URL || playType == PlayType.PLAY_TYPE_LOCAL) {
			if(TextUtils.isEmpty(url)) {
				return;
			}
			mediaPlayer.openMediaPlayerByUrl(this, url, 0, 0);
		}

		// tell controller the playmode
		playerController.setVideoType(playType);
		// Each open, including a retry or reopen, records a play for the video.
		if (newsVideo != null) {
			VideoPlayRecorder.recordPlay(newsVideo.getId());
		}
	}

	/**
	 * Uses the image's own frame animation when it has one, otherwise loads a view animation;
	 * showLoading and hideLoading run whichever was chosen.
	 */
	private void initLoadingAnimation() {
		this.loadingImage = ((ImageView) findViewById(R.id.iv_loading));
		Drawable drawable = loadingImage.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			loadingDrawable = (AnimationDrawable) drawable;
		} else {
			loadingAnimation = AnimationUtils.loadAnimation(this,
					R.anim.list_refreshing_ani);
		}
	}

	final void showLoading() {
		loadingImage.setVisibility(View.VISIBLE);
		if (loadingDrawable != null)
			loadingDrawable.start();
		else if (loadingAnimation != null) {
			loadingImage.startAnimation(loadingAnimation);
		}
	}

	final void hideLoading() {
		loadingImage.setVisibility(View.GONE);
		if (loadingDrawable != null)
			loadingDrawable.stop();
		else if (loadingAnimation != null) {
			loadingImage.clearAnimation();
		}
	}

	/**
	 * Routes all player callbacks to the listener fields below; each posts its work to the UI
	 * thread.
	 */
	private void bindPlayerListeners() {
		mediaPlayer.setOnVideoPreparedListener(preparedListener);
		mediaPlayer.setOnCompletionListener(completionListener);
		mediaPlayer.setOnNetVideoInfoListener(netVideoInfoListener);
		mediaPlayer.setOnGetVideoPlayUrlListener(playUrlListener);
		mediaPlayer.setOnVideoPreparingListener(preparingListener);
		mediaPlayer.setOnInfoListener(infoListener);
		mediaPlayer.setOnErrorListener(errorListener);
		mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
		mediaPlayer.setOnControllerClickListener(controllerClickListener);
	}

	/**
	 * Clears the Wi-Fi flag on every connectivity change and sets it again only when Wi-Fi is
	 * connected, so a lost connection leaves it false.
	 */
	protected class NetworkBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& intent.getAction().equals(
							ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (playerController != null) {
					playerController.setNetType(false);
				}

				// With no active network nothing else changes; networkType keeps its last value.
				NetworkInfo info = manager.getActiveNetworkInfo();
				if (info != null) {
					int type = info.getType();
					// switched to a mobile network: pause and show the hint
					if (!isAutoPlayBlocked && info.isAvailable()
							&& info.isConnected()
							&& type == ConnectivityManager.TYPE_MOBILE
							&& type != networkType) {
						// Example: Wi-Fi (1) to mobile (0) pauses and shows the hint; a second
						// mobile broadcast finds type equal to networkType and does nothing.
						networkType = type;

						pausePlayback();
						playerController.showNetHint();
					}
					if (info.isAvailable() && info.isConnected()
							&& type == ConnectivityManager.TYPE_WIFI
							&& playerController != null) {
						networkType = type;
						playerController.setNetType(true);
					}
				}
			}
		}
	}

	/**
	 * Initialised at construction so bindPlayerListeners, run later from initContentView, finds
	 * them set.
	 */
	TVK_IMediaPlayer.OnVideoPreparingListener preparingListener = new PlayerPreparingListener(this);
	TVK_IMediaPlayer.OnVideoPreparedListener preparedListener = new PlayerPreparedListener(this);
	TVK_IMediaPlayer.OnCompletionListener completionListener = new PlayerCompletionListener(this);
	TVK_IMediaPlayer.OnNetVideoInfoListener netVideoInfoListener = new NetVideoInfoListener(this);
	TVK_IMediaPlayer.OnGetVideoPlayUrlListener playUrlListener = new GetVideoPlayUrlListener(this);
	TVK_IMediaPlayer.OnErrorListener errorListener = new PlayerErrorListener(this);
	TVK_IMediaPlayer.OnInfoListener infoListener = new PlayerInfoListener(this);
	TVK_IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new SeekCompleteListener(this);
	private TVK_IMediaPlayer.OnControllerClickListener controllerClickListener = new ControllerClickListener(this);

	/**
	 * Carries the delayed hide message used by onResume, the touch handler and this handler's
	 * switch.
	 */
	Handler handler = new ActivityHandler(this);
	static final int MSG_WHAT_HIDE_CONTROLLER = 0;
	static final int MSG_DELAY_START_PLAY = 1;

	/**
	 * Handler delays are in milliseconds, so the controls hide 6 s after the last show.
	 */
	static final int HIDE_CONTROLLER_DELAY = 6000;

	/**
	 * The receiver is registered only from the prepared callback, through registerNetworkReceiver.
	 */
	private NetworkBroadcastReceiver networkReceiver = new NetworkBroadcastReceiver();
	private boolean isReceiverRegistered = false;
	private IntentFilter networkFilter = new IntentFilter();
	ShareManager shareManager = new ShareManager(activity);
	private SmallPlayerController.ShareCallback shareCallback = new ShareCallbackImpl(this);

	boolean hasPendingSeek = false;

	/**
	 * Holds the screen weakly so queued messages do not keep it alive; after it is collected
	 * messages are ignored.
	 */
	static class ActivityHandler extends Handler {
		private WeakReference<SmallPlayerBaseActivity> activityRef;
		ActivityHandler(SmallPlayerBaseActivity activity) {
			activityRef = new WeakReference<SmallPlayerBaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Hiding checks each view for null, since a message may run before views exist or
			// after release.
			SmallPlayerBaseActivity instance = activityRef.get();
			if(instance != null) {
				switch (msg.what) {
				case MSG_WHAT_HIDE_CONTROLLER: {
					if(instance.playerController != null) {
						instance.playerController.setVisibility(View.GONE);
					}
					if(instance.shareButton != null && instance.backButton != null) {
						instance.shareButton.setVisibility(View.GONE);
						instance.backButton.setVisibility(View.GONE);
					}
				}break;
	
				case MSG_DELAY_START_PLAY: {
					if(instance.playerController != null){
					}
				}break;
				
				default:
					break;
				}
			}
		}
	}

	/**
	 * Reads the active network once at start so the receiver can tell a later switch to mobile
	 * from the first state.
	 */
	private void checkNetworkType() {
		try {
			ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = mgr.getActiveNetworkInfo();
			if (info != null) {
				networkType = info.getType();
			}
		} catch (Exception e) {
			e.printStackTrace();
			networkType = -1;
		}
		// A failed lookup leaves -1.
		if (networkType == ConnectivityManager.TYPE_WIFI) {
			playerController.setNetType(true);
		}
	}

	private void readIntentParams() {
		// The uin is read from the login session here and used in player user info and report
		// properties.
		userUin = Long.toString(AuthorizeSession.getInstance().getUin()) ;
		
		Intent intent = getIntent();
		// Type 0 plays by vid, 1 by url; any other value keeps the default vid mode with vid left
		// null.
		int type = intent.getIntExtra("type", 0);
		videoId = intent.getLongExtra("videoId", 0);
			
		switch (type) {
		case 0:
			playType = PlayType.PLAY_TYPE_VID;
			vid = intent.getStringExtra("vid");
			break;
		case 1:
			playType = PlayType.PLAY_TYPE_URL;
			url = intent.getStringExtra("url");
			break;
		default:
			break;
		}
		
		//默认为点播
		videoType = 2;
	}

	/**
	 * Builds a share of the current video's title, picture and page link; nothing happens when no
	 * video is set.
	 */
	final void shareVideo() {
		if (newsVideo != null) {
			String picUrl = null;
			Bitmap pic = null;
			if (!TextUtils.isEmpty(newsVideo.getPicUrl())) {
				picUrl = newsVideo.getPicUrl();
				try {
					// The picture is taken from the loader's memory cache, then from its disk
					// cache; a miss or failure shares with a null bitmap.
					ImageLoader imageLoader = ImageLoader.getInstance();
					pic = imageLoader.getMemoryCache().get(picUrl);
					if (pic == null) {
						File file = imageLoader.getDiskCache().get(picUrl);
						if (file != null && file.exists()) {
							pic = BitmapFactory.decodeFile(file.getAbsolutePath());
						}
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
			}

			String title = newsVideo.getTitle() != null ? newsVideo.getTitle() : "掌上穿越火线";

			// get url
			String webpageUrl ;
			// Source type 1 shares the video url itself, any other the page url.
			if(newsVideo.getSourceType()==1){
				webpageUrl = newsVideo.getVideoUrl();
			}else{
				webpageUrl = newsVideo.getPageUrl();
			}
			String url = webpageUrl;
			// Example: "a/b" becomes "a/b?share=1", while "a?id=3" becomes "a?id=3&share=1".
			if (url.lastIndexOf("?") < 0)
				url += "?share=1";
			else
				url += "&share=1";

			// Created once and reused; its result listener reports successful shares.
			if (shareHelper == null) {
				shareHelper = new ShareHelper(this);
				shareHelper.setShareResultListener(new ShareResultCallback(this));
			}
			shareHelper.share(14, pic, null, title, picUrl, url, "来自掌上穿越火线的分享");
		}
	}

	/**
	 * The same Properties is sent twice: first with type only, then with type and from added.
	 */
	private void reportShare(NewsVideo forum, int shareType) {
		if(forum != null) {
			Properties p = new Properties();
			String type = "unknown";
			// The share id is first turned into a platform code; unknown codes keep the label
			// "unknown".
			shareType = mapShareType(shareType);
			if(shareType == 1) type = "QQ";
			else if(shareType == 2) type = "QQ空间";
			else if(shareType == 3) type = "微信朋友圈";
			else if(shareType == 4) type = "微信";
			p.put("type", type);
			EventReporter.report("情报战_视频分享", p);

			p.put("from",fromSource);
			EventReporter.report("视频模块_详情页视频分享", p);
		}

	}

	/**
	 * Example: share id 3 gives 1 and id 1 gives 3; ids other than 1 to 4 give 0.
	 */
	private int mapShareType(int shareType){
		if(shareType == 3) return 1;
		else if(shareType == 4) return 2;
		else if(shareType == 1) return 3;
		else if(shareType == 2) return 4;
		return 0;
	}

	/**
	 * The result is never null, so the callers' null checks always pass. Properties rejects null
	 * values, so a null description is left out. An exception is caught, and a partly filled
	 * object is returned.
	 */
	private Properties getReportProperties() {
		Properties props = new Properties();
		try {
			if (description != null) {
				props.put("description", description);
			}
			props.setProperty("uin", userUin);
			switch (playType) {
			case PLAY_TYPE_VID:
				props.setProperty("vid", vid);
				break;
			case PLAY_TYPE_URL:
				break;
			case PLAY_TYPE_LOCAL:
				break;
			}
			// The live or vod label comes from the shared player instance's video type, not from
			// this screen's videoType field.
			if (VideoPlayerUtils.getVideoTypeCode(VideoPlayer.getInstance().getVideoType()) == 1) {
				props.setProperty("type", "live");
			} else {
				props.setProperty("type", "vod");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return props;
	}

	/**
	 * 上报视频清晰度
	 */
	public void reportVideoQuality(String mode) {
		// Reports a definition change with uin, vid or url, and mode. A null value throws inside
		// Properties and the catch drops the whole report.
		try {
			Properties props = new Properties();
			props.setProperty("uin", userUin);
			switch (playType) {
			case PLAY_TYPE_VID:
				props.setProperty("vid", vid);
				break;
			case PLAY_TYPE_URL:
			case PLAY_TYPE_LOCAL:
				props.setProperty("url", url);
				break;
			}
			props.setProperty("mode", mode);
			if (VideoPlayerUtils.getVideoTypeCode(VideoPlayer.getInstance().getVideoType()) == 1) {
				props.setProperty("type", "live");
			} else {
				props.setProperty("type", "vod");
			}
			EventReporter.report("视频清晰度", props);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finishes the screen, so full screen is not left first as the Back key does.
	 */
	static class BackClickListener implements View.OnClickListener {
		private final SmallPlayerBaseActivity activity;

		BackClickListener(SmallPlayerBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	static class ShareClickListener implements View.OnClickListener {
		private final SmallPlayerBaseActivity activity;

		ShareClickListener(SmallPlayerBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.shareVideo();
		}
	}

	/**
	 * The more-menu's share entry opens the share window.
	 */
	static class ShareCallbackImpl implements SmallPlayerController.ShareCallback {
		private final SmallPlayerBaseActivity activity;

		ShareCallbackImpl(SmallPlayerBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onShare(int shareType) {
			activity.shareVideo();
		}
	}

	/**
	 * A share that went out is reported with its platform.
	 */
	static class ShareResultCallback implements com.tencent.qt.sns.share.ShareBaseTool.OnShareResultListener {
		private final SmallPlayerBaseActivity activity;

		ShareResultCallback(SmallPlayerBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onShareResult(int shareID, boolean succ) {
			// Failed shares are not reported.
			if (succ) {
				activity.reportShare(activity.newsVideo, shareID);
			}
		}
	}

	/**
	 * A definition picked in the menu reopens the video at the current position in it.
	 */
	static class ChangeDefnListener implements VideoDefineView.DefineChecked {
		private final SmallPlayerBaseActivity activity;

		ChangeDefnListener(SmallPlayerBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDefinitionSelected(com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo.DefnInfo definition) {
			// A null pick is ignored and the current definition keeps playing.
			if (definition == null) {
				return;
			}
			// The controller records the choice before openUrl, so its play mode matches what is
			// reopened.
			activity.playerController.setPlayVideoDefinition(definition);
			activity.playerController.setPlayMode(definition.getmDefn());
			activity.showLoading();
			activity.playerController.openUrl(definition.getmDefn());
			activity.reportVideoQuality(definition.getmDefnName());
		}
	}

	/**
	 * The like request's answer: on success the like mark flips.
	 */
	static class DefnRequestCallback implements com.tencent.qt.sns.ui.common.util.CommonCallback<Boolean> {
		private final SmallPlayerBaseActivity activity;

		DefnRequestCallback(SmallPlayerBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResult(final boolean success, Boolean data) {
			// The answer is applied on the UI thread, since it changes the like button.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A failed request or a finishing screen leaves the like mark unchanged.
					if (success && !activity.isFinishing()) {
						activity.setFullscreenMode(!activity.isFullscreen);
					}
				}
			});
		}
	}

	static class PlayerPreparingListener implements TVK_IMediaPlayer.OnVideoPreparingListener {
		private final SmallPlayerBaseActivity activity;

		PlayerPreparingListener(SmallPlayerBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onVideoPreparing(TVK_IMediaPlayer mp) {
			// Views may only be touched on the UI thread, so the spinner is posted there.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.showLoading();
				}
			});
		}
	}

	/**
	 * Starts playing where a stopped video left off, starts the progress updates and watches for
	 * network changes from now on.
	 */
	static class PlayerPreparedListener implements TVK_IMediaPlayer.OnVideoPreparedListener {
		private final SmallPlayerBaseActivity activity;

		PlayerPreparedListener(SmallPlayerBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onVideoPrepared(TVK_IMediaPlayer mp) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A prepare that arrives while the screen is finishing starts nothing.
					if (activity.isFinishing()) {
						return;
					}
					activity.hideLoading();
					activity.isStarted = true;
					// State 2 is set before start so pause and resume see a playing video.
					activity.playState.setState(2);
					activity.mediaPlayer.start();
					// Applies the position stopPlayback saved, then clears it so later opens start
					// at 0.
					if (activity.lastPosition > 0) {
						activity.mediaPlayer.seekTo((int) activity.lastPosition);
						activity.lastPosition = 0;
					}
					SmallPlayerController controller = activity.playerController;
					// These controls become clickable only once the video is ready.
					controller.definitionButton.setClickable(true);
					controller.saveButton.setClickable(true);
					controller.seekBar.setClickable(true);
					controller.startProgressTimer();
					controller.updatePauseIcon();
					// From here on network changes are watched; onPause removes the receiver
					// again.
					activity.registerNetworkReceiver();
				}
			});
		}
	}

	/**
	 * At the end the player goes back to its start with the controller shown.
	 */
	static class PlayerCompletionListener implements TVK_IMediaPlayer.OnCompletionListener {
		private final SmallPlayerBaseActivity activity;

		PlayerCompletionListener(SmallPlayerBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCompletion(TVK_IMediaPlayer mp) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (activity.isFinishing()) {
						return;
					}
					// resetPlayer reports watch time, stops and rewinds; the controller is then
					// shown so the user can replay.
					activity.resetPlayer();
					activity.playerController.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * The video's definitions fill the definition menu.
	 */
	static class NetVideoInfoListener implements TVK_IMediaPlayer.OnNetVideoInfoListener {
		private final SmallPlayerBaseActivity activity;

		NetVideoInfoListener(SmallPlayerBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onNetVideoInfo(TVK_IMediaPlayer mp, final com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo netVideoInfo) {
			// A null info is dropped before posting, so the definition menu keeps its old entries.
			if (netVideoInfo == null) {
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The list reference is kept so the controller and this screen see the same
					// definitions.
					activity.definitions = netVideoInfo.getDefinitionList();
					activity.playerController.setDefinitionsArrayList(activity.definitions);
					activity.playerController.setPlayVideoDefinition(netVideoInfo.getCurDefinition());
				}
			});
		}
	}

	/**
	 * Only logs the resolved play url with the vid.
	 */
	static class GetVideoPlayUrlListener implements TVK_IMediaPlayer.OnGetVideoPlayUrlListener {
		private final SmallPlayerBaseActivity activity;

		GetVideoPlayUrlListener(SmallPlayerBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onGetVideoPlayUrl(TVK_IMediaPlayer mp, String url) {
			Logger.info("SmallPlayer", "vid:" + activity.vid + ", play url:" + url);
		}
	}

	/**
	 * A failed play stops, says so, and leaves the controller shown for another try.
	 */
	static class PlayerErrorListener implements TVK_IMediaPlayer.OnErrorListener {
		private final SmallPlayerBaseActivity activity;

		PlayerErrorListener(SmallPlayerBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onError(TVK_IMediaPlayer mp, final int errorType, final int errorCode, int extraCode, String detail, Object info) {
			// The error is logged on the calling thread; the UI changes are posted.
			Logger.warn("SmallPlayer", "play error type:" + errorType + ", code:" + errorCode + ", extra:" + extraCode + ", " + detail);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (activity.isFinishing()) {
						return;
					}
					activity.hideLoading();
					activity.playState.setState(1);
					activity.playerController.updatePauseIcon();
					activity.playerController.setVisibility(View.VISIBLE);
					Toast.makeText(activity, "视频播放失败(" + errorType + "," + errorCode + ")", Toast.LENGTH_SHORT).show();
				}
			});
			// Returning true tells the player the error was handled here.
			return true;
		}
	}

	/**
	 * What 21 is the start of buffering and 22 its end.
	 */
	static class PlayerInfoListener implements TVK_IMediaPlayer.OnInfoListener {
		private final SmallPlayerBaseActivity activity;

		PlayerInfoListener(SmallPlayerBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onInfo(TVK_IMediaPlayer mp, final int what, Object extra) {
			// Codes other than 21 and 22 return false, leaving them unhandled here.
			if (what != 21 && what != 22) {
				return false;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (what == 21) {
						activity.showLoading();
					} else {
						activity.hideLoading();
					}
				}
			});
			// Reports the buffering codes as handled.
			return true;
		}
	}

	/**
	 * Hides loading and refreshes the pause icon once a seek lands.
	 */
	static class SeekCompleteListener implements TVK_IMediaPlayer.OnSeekCompleteListener {
		private final SmallPlayerBaseActivity activity;

		SeekCompleteListener(SmallPlayerBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSeekComplete(TVK_IMediaPlayer mp) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.hideLoading();
					activity.playerController.updatePauseIcon();
				}
			});
		}
	}

	/**
	 * Clicks on the player component's own controls go to the same actions as this screen's
	 * controller.
	 */
	static class ControllerClickListener implements TVK_IMediaPlayer.OnControllerClickListener {
		private final SmallPlayerBaseActivity activity;

		ControllerClickListener(SmallPlayerBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAttationClick(com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo info) {
			// Attention, feedback and screenshot clicks only log.
			Logger.info("SmallPlayer", "attention click is not offered here");
		}

		@Override
		public void onBackClick(com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo info) {
			activity.finish();
		}

		@Override
		public void onBackOnFullScreenClick(com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo info) {
			activity.playerController.exitFullScreen();
		}

		@Override
		public void onCacheClick(com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo info) {
			activity.downloadVideo();
		}

		@Override
		public void onFeedbackClick(com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo info) {
			Logger.info("SmallPlayer", "feedback click is not offered here");
		}

		@Override
		public void onFullScreenClick(com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo info) {
			activity.playerController.enterFullScreen();
		}

		@Override
		public void onScreenShotClick(com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo info) {
			Logger.info("SmallPlayer", "screenshot click is not offered here");
		}

		@Override
		public void onReopenClick(com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo.RecommadInfo info) {
			activity.retryPlay();
		}
	}
}
