/*
 * Builds and drives a video player's on-screen control overlay as a FrameLayout. It holds a bottom
 * bar (play/pause, times, seek bar, full screen, danmu and definition buttons), a top title strip,
 * and overlay panels for definitions, the "more" options, volume and seek gestures. Playback
 * itself belongs to the UIControllerListener: this view calls it on user input and is driven back
 * through startInit, playTimer, stopTimer, pausePlaying and resumePlaying. UI changes go through
 * mHandler messages, chiefly HIDE_CONTROLLER for the 5-second auto-hide and DEALVIEW for closing
 * panels, while a java.util.Timer samples the play position every second. Most sizes and
 * visibilities are picked from the screen orientation at build time, so a size change rebuilds the
 * bars through UPDATAUI.
 */
package com.tencent.sns.player.uicontroller.playerController;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.ui.SafeClickListener;
import com.tencent.qt.alg.util.AndroidNewApi;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.BaseAnimationListener;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.sns.player.uicontroller.BatteryView;
import com.tencent.sns.player.uicontroller.DefnInfoUI;
import com.tencent.video.player.uicontroller.DigitalClock;
import com.tencent.sns.player.uicontroller.UIControllerListener;
import com.tencent.sns.player.uicontroller.Utils;
import com.tencent.sns.player.uicontroller.Utils.DIRECTORY;
import com.tencent.sns.player.uicontroller.config.UIconfig;
import com.tencent.sns.player.uicontroller.playerController.api.IMediaControllerView;
import com.tencent.sns.player.uicontroller.videoMtaUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户UI播放器View.
 */
public class MediaControllerView extends FrameLayout implements IMediaControllerView
{
	/**
	 * 播放状态
	 * */
	public static enum VideoState
	{
		/**
		 * Decides what the start/pause button and a double tap do next; PLAY_END makes the button
		 * reopen the video from position 0 instead of toggling pause.
		 */
		PLAY_START, PLAY_PAUSE, PLAY_IDLE, PLAY_END
	}

	/**
	 * Minutes are not wrapped into hours, so 3725000 ms is shown as "62:05".
	 */
	protected static final String TIME_FORMAT_WITHOUT_HOUR = "%02d:%02d";
	private static final String TAG = "MediaPlayerMgr";
	private static final String FILENAME = MediaControllerView.class.getSimpleName();
	/**
	 * Message codes handled by mHandler. HIDE_CONTROLLER runs the auto-hide, UPDATETIMER copies
	 * mMin and mSec into the time label, UPDATAUI rebuilds the bars, DEALVIEW closes open panels
	 * and PRELOAD asks the listener to preload.
	 */
	private static final int HIDE_CONTROLLER = 1;
	private static final int PLAY_EVENT = 2;
	private static final int UPDATETIMER = 3;
	private static final int UPDATAUI = 4;
	private static final int DEALVIEW = 8;
	private static final int PRELOAD = 9;
	private static final int ALLOCDLNA = 10;
	private static final int DEALLOCDLNA = 11;
	public static final int IDLE = 0;
	/**
	 * Sent as arg1 of UPDATAUI so that updateUI keeps and refreshes the existing title strip
	 * instead of recreating it.
	 */
	private static final int STARTCHANGE = 103;
	/**
	 * Values of state during a scroll gesture; DISABLE means no direction has been locked yet.
	 * DISABLE (-1) is also the argument handed to the share callback.
	 */
	public static final int SCROLL_HORIZONTAL = 2;
	public static final int SCROLL_VERTICAL = 3;
	/**
	 * Pixel distances a scroll must exceed, measured from the down point, before it is taken as a
	 * seek or a volume gesture.
	 */
	private static final int HORIZONTAL_MIN_DISTANCE = 10;
	private static final int VERTICAL_MIN_DISTANCE = 10;
	public static final int DISABLE = -1;
	/**
	 * Never null after construction, because the constructor substitutes a default CONFIG; many
	 * handlers read it without checking.
	 */
	private UIconfig.CONFIG mConfig;

	/**
	 * Taps on empty parts of the bottom bar and the title strip restart the DEALVIEW delay. Five
	 * seconds later any open panel closes and the controller shows with a fresh auto-hide.
	 */
	View.OnClickListener mLisTodo = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			resetMessage(DEALVIEW, 5 * 1000);
		}
	};
	/**
	 * Installed on the definition panel's full-size background, so a tap outside the list closes
	 * the panel. It clears mFixController so taps toggle the controller again, and it removes any
	 * pending HIDE_CONTROLLER and DEALVIEW first so an older message cannot fire early before the
	 * new 5-second hide is set.
	 */
	View.OnClickListener mDefnLayoutClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(mDefnLayout != null && mDefnLayout.getVisibility() == View.VISIBLE)
			{
				mDefnLayout.setVisibility(View.GONE);
				mFixController = false;
				mHandler.removeMessages(HIDE_CONTROLLER);
				mHandler.removeMessages(DEALVIEW);
				showController();
				mHandler.sendEmptyMessageDelayed(HIDE_CONTROLLER, 5*1000);
			}
		}
	};

	/**
	 * Same as the definition panel's background listener, for the "more" panel: a tap outside its
	 * content closes it and shows the controller for another 5 s.
	 */
	View.OnClickListener mShowMoreClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(mShowMoreLayout != null && mShowMoreLayout.getVisibility() == View.VISIBLE)
			{
				mShowMoreLayout.setVisibility(View.GONE);
				mFixController = false;
				mHandler.removeMessages(HIDE_CONTROLLER);
				mHandler.removeMessages(DEALVIEW);
				showController();
				mHandler.sendEmptyMessageDelayed(HIDE_CONTROLLER, 5 * 1000);
			}
		}
	};

	private Context mContext;
	// 清晰度空布局
	private LinearLayout mDefnLayout;
	// 清晰度类型
	private String mCurrentDefn = null;
	/**
	 * Definition list last passed to defnListShow; the list's click handlers look entries up in it
	 * by the clicked view's id.
	 */
	private List<DefnInfoUI> mDefnInfoUIs = null;

	// 当前播放时间
	private TextView mCurrentPlayTime;
	/**
	 * Total-time label placed after the seek bar; only landscape after start shows it, and there
	 * it takes the place of mTotleTime.
	 */
	private TextView mCurrentPlayTimeAfter;
	private UIControllerListener mPlayListener;
	// 播放控制器
	private LinearLayout mControllerLayout;
	// 播放暂停按钮
	private ImageView mStartPauseButton;

	// 播放时间
	private TextView mTotleTime;

	// 播放seekBar
	private AnimaitonSeekBar mPlaySeekBar;

	/**
	 * Samples playback once a second on its own thread; playTimer replaces it and stopTimer
	 * cancels it.
	 */
	private Timer mTimer;
	private BatteryView mPower;
	private LinearLayout mPowerLayout;
	// 显示更多
	private LinearLayout mShowMoreLayout;
	private TextView mDanmu, mSendDanmu, mDefination;
	private TextView mTitle;
	private TextView mTimeView;
	private LinearLayout mGesturePlayLayout;
	private LinearLayout mVoiceLayout;
	private ImageView dragTime;
	private ImageView gesture;
	private TextView mProgeressView;
	private LinearLayout mTitleLayout, mScreenShotLayout;
	private ImageView mScreenShotBtn;
	private boolean mHaveScreenShot = false;
	/**
	 * Starts idle, which keeps the seek bar disabled and makes the definition and "more" buttons
	 * ignore clicks until playback starts.
	 */
	private VideoState mVideoState = VideoState.PLAY_IDLE;
	/**
	 * Mirrors whether the bottom bar is shown, so hideController and showController do nothing
	 * when called twice in a row.
	 */
	private boolean mIsShowController = true;

	private Animation mFadeInAnim;
	private Animation mFadeOutAnim;
	private Animation mTitleFadeOutAnim;
	/**
	 * While true, the bar has no play/pause button and a centred start button in mStartLayout is
	 * shown instead. The auto-hide is skipped, and the total time is shown with a leading slash.
	 */
	private boolean mIsBeforeStart = false;
	private LinearLayout mStartLayout;
	
	private ImageView mShare,mLike,mCache,mMore;
	private boolean isLike = false;
	/**
	 * Current state of the title strip; dealTitleView animates only when asked for the other
	 * state, so a first call with true does not slide it in.
	 */
	private boolean isTitleShow = true;
	private int width, height;
	/**
	 * Pinch-zoom state: the finger distance at the previous move and the zoom factor accumulated
	 * so far, kept between 1 and 3.
	 */
	private float newDist;
	private float oldDist;
	private float scaleRate = 1;
	private boolean mScale = false;
	
	private MyVolumeReceiver mVolumeReceiver;
	
	//手势处理
	private GestureDetector mGestureDetector;
	private AudioManager mAudioManager;
	private int mMaxVolume;
	/**
	 * Music-stream volume captured at ACTION_DOWN; the vertical drag adds to it, so volume follows
	 * the finger relative to where the gesture began.
	 */
	private int mDownVolume;
	/**
	 * Set once a horizontal seek has started the thumb animation and shown the controller, so this
	 * happens once per gesture; ACTION_UP clears it.
	 */
	private boolean mSeekState = false;
	
	
	/**
	 * Builds the bar, title and optional capture button, then the gesture overlays, and reads the
	 * orientation to set the full-screen flag. A null config falls back to defaults, and danmu
	 * starts switched on when the config asks for it.
	 */
	public MediaControllerView(Context context, UIControllerListener listener, Boolean beforeStart, UIconfig.CONFIG mConfig)
	{
		super(context);
		TLog.log("player_dev", "MediaControllerView");
		mContext = context;
		mPlayListener = listener;
		if(mConfig == null)
		{
			this.mConfig = new UIconfig.CONFIG();
		}
		else
		{
			this.mConfig = mConfig;
		}
		mHaveScreenShot = this.mConfig.mHaveScreenShot;
		mIsBeforeStart = beforeStart;
		// This first build runs with mIsHaveDanmu still false, so the danmu buttons are not
		// attached until a later rebuild through updateUI, after preparedDanmu(true) has set the
		// flag.
		this.createControllerUI();
		if (null != this.mPlaySeekBar)
		{
			// The seek bar stays disabled until startInit enables it.
			this.mPlaySeekBar.setEnabled(false);
		}
		// Runs before mIsfullScreen is set below, so it only records mIsHaveDanmu and cannot make
		// the toggle visible or start danmu.
		preparedDanmu(true);
		this.createTitleUI();
		if(mHaveScreenShot)
		{
			this.createCaptureUI();
		}
		// Landscape counts as full screen; this flag gates starting danmu, sending danmu and the
		// pause toast.
		if(Utils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT)
		{// 判断竖屏
			mIsfullScreen = false;
		}
		else
		{
			mIsfullScreen = true;
		}
		mGestureDetector = new GestureDetector(mContext, new GestureListener());
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// Cached once; the vertical gesture maps drag length onto the range 0 to mMaxVolume.
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Added after the bars and title, so these hidden overlays draw above them until
		// addTheView reorders the children.
		this.VoiceGestureUI();
		this.ProgressUI();
		// Zero tells onSizeChanged that its first call is the initial layout rather than a change
		// that needs a rebuild.
		mChangeState = 0;

		if(this.mConfig.mHaveDanmuOpen)
		{
			mIsBullet = true;
		}
	}

	/**
	 * Rebuilds only the bottom bar and the capture button; the caller must already have removed
	 * the old views, as updateUI does. If the new bar is visible, the 5-second auto-hide is
	 * restarted.
	 */
	private void createUI()
	{
		createControllerUI();
		mIsShowController = true;
		if(mHaveScreenShot)
		{
			createCaptureUI();
		}
		if(mControllerLayout.getVisibility() == View.VISIBLE)
		{
			mHandler.removeMessages(HIDE_CONTROLLER);
			mHandler.sendEmptyMessageDelayed(HIDE_CONTROLLER, 5 * 1000);
		}
	}

	/**
	 * Adds a right-centred capture button of 79 x 60 dp; in portrait the whole layout is hidden
	 * and the button has no click listener.
	 */
	private void createCaptureUI()
	{
		mScreenShotLayout = new LinearLayout(mContext);
		mScreenShotLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		mScreenShotBtn = new ImageView(mContext);
		mScreenShotBtn.setImageDrawable(Utils.DRAWABLEFROMASSETS("screen_shot.png",
				Utils.DIRECTORY.CONTROLLERBASE, mContext, Utils.sDensity / 2));
		LayoutParams mScreenShotLayoutParams = new FrameLayout.LayoutParams((int) (79 * Utils.sDensity),
				(int) (60 * Utils.sDensity));
		mScreenShotLayout.addView(mScreenShotBtn, mScreenShotLayoutParams);
		addView(mScreenShotLayout);
		if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT)
		{
			mScreenShotLayout.setVisibility(View.GONE);
			mScreenShotBtn.setOnClickListener(null);
		}
	}

	/**
	 * Builds the top strip left to right: back, title, share, like, download and more, then a
	 * battery-and-clock block. Each optional icon is hidden when its config flag is off, the
	 * height comes from getCurrentHeigth, and dealTitleView then applies the orientation rules.
	 */
	private void createTitleUI()
	{
		TLog.log("player_dev", "createTitleUI");
		mTitleLayout = new MyLinearLayout(mContext);
		mTitleLayout.setGravity(Gravity.TOP);
		mTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
		AndroidNewApi.setBackgroundCompat(mTitleLayout, Utils.DRAWABLEFROMASSETS("ic_player_controller_title_bg.png",
				Utils.DIRECTORY.CONTROLLERBASE, mContext, Utils.sDensity / 2));
		mTitleLayout.setOnClickListener(mLisTodo);

		mBack = new ImageView(mContext);
		int backPadding = (int) (16 * Utils.sDensity);
		mBack.setPadding(backPadding, 0, 0, 0);
		mBack.setImageDrawable(Utils.DRAWABLEFROMASSETS("ic_back_bg_player.png",
				Utils.DIRECTORY.CONTROLLERBASE, mContext, Utils.sDensity / 2));
		
		LinearLayout.LayoutParams mBackLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mBack.setScaleType(ScaleType.CENTER);
		mTitleLayout.addView(mBack, mBackLayoutParams);
		mBack.setVisibility(View.VISIBLE);
		// Field initializers run before the constructor body, so mBackListener and
		// mShowMoreListener, declared further down, are already set here.
		mBack.setOnClickListener(this.mBackListener);
		
		
		mTitle = new TextView(mContext);
		// Without video info or a title the text stays empty; startInit and updateUI set it again
		// later.
		if(null != mPlayListener && null != mPlayListener.getVideoInfoUI() && mPlayListener.getVideoInfoUI().getmTitle() != null)
		{
			mTitle.setText(mPlayListener.getVideoInfoUI().getmTitle());
		}
		else
		{
			mTitle.setText("");
		}
		mTitle.setTextColor(Color.WHITE);
		mTitle.setSingleLine(true);
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		mTitle.setGravity(Gravity.CENTER);
		// A weight of 0.5 lets the title take leftover width, and the single-line end ellipsis
		// cuts long titles.
		LinearLayout.LayoutParams mTitleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0.5f);
		mTitle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resetMessage(HIDE_CONTROLLER, 5 * 1000);
			}
		});
		mTitleLayout.addView(mTitle,mTitleLayoutParams);
		
		int iconPaddingleft = (int) (10 * Utils.sDensity);
		int iconPaddingright = (int) (10 * Utils.sDensity);
		mShare = new ImageView(mContext);
		mShare.setScaleType(ScaleType.CENTER);
		mShare.setImageDrawable(Utils.DRAWABLEFROMASSETS("control_icon_share.png",
				Utils.DIRECTORY.CONTROLLERBASE, mContext, Utils.sDensity / 2));
		mShare.setPadding(iconPaddingleft, 0, iconPaddingright, 0);
		LinearLayout.LayoutParams mShareLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		if(null != this.mConfig && !this.mConfig.mHaveShare)
		{
			mShare.setVisibility(View.GONE);
		}
		mTitleLayout.addView(mShare,mShareLayoutParams);
		mShare.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(mConfig.mShareCallBack != null)
				{
					// The share callback always receives DISABLE (-1) as its argument.
					mConfig.mShareCallBack.onShareVideo(DISABLE);
				}
			}
		});
		
		mLike = new ImageView(mContext);
		mLike.setScaleType(ScaleType.CENTER);
		mLike.setPadding(iconPaddingleft, 0, iconPaddingright, 0);
		LinearLayout.LayoutParams mLikeLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Sets the initial icon from isLike, which is false at construction.
		setLike(isLike);
		if(null != this.mConfig && !this.mConfig.mHaveLike)
		{
			mLike.setVisibility(View.GONE);
		}
		mTitleLayout.addView(mLike,mLikeLayoutParams);
		mLike.setOnClickListener(new SafeClickListener()
		{

			@Override
			protected void onClicked(View v)
			{
				if(mConfig.mLikeClick != null)
				{
					// Reports the current like state; the icon changes only when the caller
					// answers through setLike.
					mConfig.mLikeClick.onLikeVideoClick(isLike);
				}
			}
		});
		
		mCache = new ImageView(mContext);
		mCache.setScaleType(ScaleType.CENTER);
		mCache.setImageDrawable(Utils.DRAWABLEFROMASSETS("ic_player_download.png",
				Utils.DIRECTORY.CONTROLLERBASE, mContext, Utils.sDensity / 2));
		mCache.setPadding(iconPaddingleft, 0, iconPaddingright, 0);
		LinearLayout.LayoutParams mCacheLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		if(null != this.mConfig && !this.mConfig.mHaveCacheDownload)
		{
			mCache.setVisibility(View.GONE);
		}
		mTitleLayout.addView(mCache,mCacheLayoutParams);
		mCache.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(mConfig.mDownloadClick != null)
				{
					// The download callback always receives an empty string.
					mConfig.mDownloadClick.onDownloadVideo("");
				}
				
			}
		});
		
		mMore = new ImageView(mContext);
		mMore.setScaleType(ScaleType.CENTER);
		mMore.setImageDrawable(Utils.DRAWABLEFROMASSETS("icon_more_white.png",
				Utils.DIRECTORY.CONTROLLERBASE, mContext, Utils.sDensity / 2));
		mMore.setPadding(iconPaddingleft, 0, iconPaddingright, 0);
		LinearLayout.LayoutParams mMoreLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		if(null != this.mConfig && !this.mConfig.mHaveShowMore)
		{
			mMore.setVisibility(View.GONE);
		}
		mTitleLayout.addView(mMore,mMoreLayoutParams);
		mMore.setOnClickListener(this.mShowMoreListener);
		
		mPowerLayout = new LinearLayout(mContext);
		mPowerLayout.setGravity(Gravity.CENTER);
		mPowerLayout.setOrientation(LinearLayout.VERTICAL);

		mPower = new BatteryView(mContext);
		mPower.setScaleType(ScaleType.CENTER);
		// The battery icon and the clock below it each take half of the vertical block through
		// equal weights of 0.5.
		LinearLayout.LayoutParams mPowerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,0.5f);
		mPowerLayout.setGravity(Gravity.CENTER);
		mPowerLayout.addView(mPower,mPowerLayoutParams);

		
		LinearLayout.LayoutParams mTimeLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,0.5f);
		DigitalClock time = new DigitalClock(mContext);
		time.setGravity(Gravity.CENTER);
		time.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		time.setTextColor(Color.rgb(255, 255, 255));
		mPowerLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resetMessage(HIDE_CONTROLLER, 5 * 1000);
			}
		});
		mPowerLayout.addView(time, mTimeLayoutParams);
		

		LinearLayout.LayoutParams mPowerLayoutLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPowerLayoutLayoutParams.leftMargin = (int) (12 * Utils.sDensity);
		mPowerLayoutLayoutParams.rightMargin = (int) (16 * Utils.sDensity);
		mPowerLayoutLayoutParams.gravity = Gravity.CENTER;
		mTitleLayout.addView(mPowerLayout, mPowerLayoutLayoutParams);
		
		// Same height as the bottom bar: 40 dp in portrait, 52 dp in landscape.
		FrameLayout.LayoutParams mTitleFrameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, this.getCurrentHeigth());
		mTitleFrameParams.gravity = Gravity.TOP;
		addView(mTitleLayout, mTitleFrameParams);
		// With isTitleShow true at construction, this only applies the orientation layout. After
		// updateUI has cleared isTitleShow, the same call slides the strip in.
		dealTitleView(true);
	}
	
	/**
	 * Applies orientation rules to the title strip, then slides it in or out only when isShow
	 * differs from isTitleShow. Portrait hides more, cache, like and the battery block; landscape
	 * shows each optional icon its config allows, plus the battery block.
	 */
	private void dealTitleView(boolean isShow)
	{
		TLog.log("player_dev", "dealTitleView");
		if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT)
		{
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			mMore.setVisibility(View.GONE);
			mCache.setVisibility(View.GONE);
			mLike.setVisibility(View.GONE);
			mPowerLayout.setVisibility(View.GONE);
			// A right padding equal to the back button's measured width balances the button on the
			// left so the centred text sits mid-strip; before the first measure this width is 0.
			mTitle.setPadding(0, 0, mBack.getMeasuredWidth(), 0);
			mTitle.setGravity(Gravity.CENTER);
		}
		else
		{
			mTitle.setPadding(DeviceManager.dpToPx(mContext, 8.0f),0,0,0);
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
			if(mConfig.mHaveShowMore)
			{
				mMore.setVisibility(View.VISIBLE);
			}
			if(mConfig.mHaveCacheDownload)
			{
				mCache.setVisibility(View.VISIBLE);
			}
			if(mConfig.mHaveLike)
			{
				mLike.setVisibility(View.VISIBLE);
			}
			mPowerLayout.setVisibility(View.VISIBLE);
			mTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		}
		if(isShow != isTitleShow)
		{
			if(isShow)
			{
				isTitleShow = true;
				// Slides the strip down from 110 px above its place over 100 ms.
				mFadeInAnim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
						Animation.ABSOLUTE, -110.0f, Animation.ABSOLUTE, 0.0f);
				mFadeInAnim.reset();
				mFadeInAnim.setDuration(100);
				mTitleLayout.setVisibility(View.VISIBLE);
				mTitleLayout.setAnimation(mFadeInAnim);
				mFadeInAnim.startNow();
			}
			else
			{
				isTitleShow = false;
				// Slides the strip 110 px up over 100 ms and sets it INVISIBLE only when the
				// animation ends, so it stays visible while moving.
				mTitleFadeOutAnim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
						Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -110.0f);
				mTitleFadeOutAnim.reset();
				mTitleFadeOutAnim.setDuration(100);
				mTitleFadeOutAnim.setAnimationListener(new BaseAnimationListener()
				{
					@Override
					public void onAnimationEnd(Animation animation)
					{
						mTitleLayout.setVisibility(View.INVISIBLE);
					}
				});
				mTitleLayout.setAnimation(mTitleFadeOutAnim);
				mTitleFadeOutAnim.startNow();
			}
		}
	}
	
	
	/**
	 * Builds a state drawable from two asset images: the "stop" image for pressed or focused
	 * states and the "play" image otherwise. StateListDrawable takes the first entry that matches
	 * in insertion order, so ENABLED_STATE_SET catches any enabled view and FOCUSED_STATE_SET is
	 * reached only by a disabled, focused one. The scale is density * 2/5 in portrait and density
	 * * 9/20 in landscape, e.g. 1.2 or 1.35 at density 3.
	 */
	public StateListDrawable setbg(String play, String stop, DIRECTORY path)
	{
		StateListDrawable bg = new StateListDrawable();
		float mX = Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT ? Utils.sDensity * 2 / 5
				: Utils.sDensity * 9 / 20;

		Drawable normal = Utils.DRAWABLEFROMASSETS(play, path, mContext, mX);
		Drawable checked = Utils.DRAWABLEFROMASSETS(stop, path, mContext, mX);
		Drawable pressed = Utils.DRAWABLEFROMASSETS(stop, path, mContext, mX);

		bg.addState(View.PRESSED_ENABLED_STATE_SET, pressed);
		bg.addState(View.ENABLED_FOCUSED_STATE_SET, checked);
		bg.addState(View.ENABLED_STATE_SET, normal);
		bg.addState(View.FOCUSED_STATE_SET, checked);
		bg.addState(View.EMPTY_STATE_SET, normal);
		return bg;
	}

	/**
	 * Same as setbg, but the caller supplies the scale factors: x times density in portrait and y
	 * times density in landscape.
	 */
	public StateListDrawable setbgWithScale(String play, String stop, DIRECTORY path, float x, float y)
	{
		StateListDrawable bg = new StateListDrawable();
		float mX = Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT ? Utils.sDensity * x
				: Utils.sDensity * y;

		Drawable normal = Utils.DRAWABLEFROMASSETS(play, path, mContext, mX);
		Drawable checked = Utils.DRAWABLEFROMASSETS(stop, path, mContext, mX);
		Drawable pressed = Utils.DRAWABLEFROMASSETS(stop, path, mContext, mX);

		bg.addState(View.PRESSED_ENABLED_STATE_SET, pressed);
		bg.addState(View.ENABLED_FOCUSED_STATE_SET, checked);
		bg.addState(View.ENABLED_STATE_SET, normal);
		bg.addState(View.FOCUSED_STATE_SET, checked);
		bg.addState(View.EMPTY_STATE_SET, normal);
		return bg;
	}
	

	private ImageView mBack;

	/**
	 * Builds the bottom bar left to right: start/pause, current time, total time, seek bar, time
	 * after the bar, full screen, send-danmu, danmu toggle and definition. Portrait shows
	 * "current/total" side by side before the bar; landscape shows the current time before the bar
	 * and the total after it. Before start, the total stays beside the current time.
	 */
	private void createControllerUI()
	{
		TLog.log("player_dev","createControllerUI");
		mControllerLayout = new MyLinearLayout(mContext);
		mControllerLayout.setGravity(Gravity.BOTTOM);
		mControllerLayout.setOrientation(LinearLayout.HORIZONTAL);
		AndroidNewApi.setBackgroundCompat(mControllerLayout, Utils.DRAWABLEFROMASSETS("ic_player_controller_bar_bg.png",
				Utils.DIRECTORY.CONTROLLERBASE, mContext, Utils.sDensity / 2));
		mControllerLayout.setOnClickListener(mLisTodo);

		mStartPauseButton = new ImageView(mContext);
		mStartPauseButton = new ImageView(mContext);

		// The icon follows mVideoState, so a rebuild during playback keeps the pause icon.
		if(mVideoState == VideoState.PLAY_START)
		{
			mStartPauseButton.setImageDrawable(setbg("control_icon_pause_n.png", "control_icon_pause_n.png",
					DIRECTORY.CONTROLLERBASE));
		}
		else
		{
			mStartPauseButton.setImageDrawable(setbg("control_icon_play_n.png", "control_icon_play_n.png",
					DIRECTORY.CONTROLLERBASE));
		}
		int startPausePaddingleft, startPausePaddingrigth;
		if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT)
		{
			startPausePaddingleft = (int) (12 * Utils.sDensity);
			startPausePaddingrigth = (int) (12 * Utils.sDensity);
		}
		else
		{
			startPausePaddingleft = (int) (22.5 * Utils.sDensity);
			startPausePaddingrigth = (int) (6 * Utils.sDensity);
		}
		mStartPauseButton.setPadding(startPausePaddingleft, 0, startPausePaddingrigth, 0);
		LinearLayout.LayoutParams mStartPauseButtonLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mStartPauseButton.setScaleType(ScaleType.CENTER);

		mStartPauseButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// After the end, the button reopens the video from position 0 and goes to
				// PLAY_IDLE; startInit sets the pause icon once playback begins again.
				if(mVideoState == VideoState.PLAY_END)
				{
					mPlayListener.reOpen(0, null, null, null);
					mVideoState = VideoState.PLAY_IDLE;
				}
				else
				{
					// Idle and paused both resume; any other state counts as playing and pauses.
					// Each toggle restarts the 5-second auto-hide.
					if(mVideoState == VideoState.PLAY_IDLE || mVideoState == VideoState.PLAY_PAUSE)
					{
						mPlayListener.startPlayOnClick(true);
						mVideoState = VideoState.PLAY_START;
						mStartPauseButton.setImageDrawable(setbg("control_icon_pause_n.png", "control_icon_pause_n.png",
								DIRECTORY.CONTROLLERBASE));
					}
					else
					{
						mPlayListener.startPlayOnClick(false);
						mVideoState = VideoState.PLAY_PAUSE;
						mStartPauseButton.setImageDrawable(setbg("control_icon_play_n.png", "control_icon_play_n.png",
								DIRECTORY.CONTROLLERBASE));
					}
					resetMessage(HIDE_CONTROLLER, 5 * 1000);
				}
			}

		});
		// Before start, the play/pause button is left out of the bar and a centred start button
		// over the whole view takes its role.
		if(!mIsBeforeStart)
		{
			mControllerLayout.addView(mStartPauseButton, mStartPauseButtonLayoutParams);
		}
		else
		{
			mStartLayout = new MyLinearLayout(mContext);
			ImageView start = new ImageView(mContext);
			start.setImageDrawable(setbg("control_icon_play_n.png", "control_icon_play_n.png",
					DIRECTORY.CONTROLLERBASE));
			start.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(null != mPlayListener)
					{
						// Starting hides the start overlay and clears mIsBeforeStart, which lets
						// the auto-hide work again.
						mPlayListener.startPlayOnClick(true);
						mStartLayout.setVisibility(View.INVISIBLE);
						mIsBeforeStart = false;
					}
				}
			});

			LinearLayout.LayoutParams mStartLayoutLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mStartLayout.setGravity(Gravity.CENTER);
			mStartLayout.setPadding(0, 0, 0, (int) (10 * Utils.sDensity));
			mStartLayout.addView(start);
			addView(mStartLayout, mStartLayoutLayoutParams);
		}
		mCurrentPlayTime = new TextView(mContext);
		LinearLayout.LayoutParams mCurrentPlayTimeLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mCurrentPlayTime.setGravity(Gravity.CENTER);
		mCurrentPlayTime.setText("00:00");
		mCurrentPlayTime.setTextColor(Color.rgb(255, 255, 255));
		// Before start the current-time label leads the bar, so it gets the left padding the
		// missing button would otherwise supply.
		if(this.mIsBeforeStart)
		{
			int currentMarginleft = (int) (12 * Utils.sDensity);
			mCurrentPlayTime.setPadding(currentMarginleft, 0, 0, 0);
		}
		mCurrentPlayTime.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resetMessage(HIDE_CONTROLLER, 5 * 1000);
			}
		});
		mControllerLayout.addView(mCurrentPlayTime, mCurrentPlayTimeLayoutParams);
		if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE)
		{
			mCurrentPlayTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}
		else
		{
			mCurrentPlayTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
		}

		mTotleTime = new TextView(mContext);
		LinearLayout.LayoutParams mTotleTimeLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mTotleTime.setGravity(Gravity.CENTER);
		// The total comes from the first nonzero source: cached mLastTotleTime, the listener's
		// total in ms, or the video info duration in seconds times 1000 (95 s becomes 95000 ms,
		// shown as "01:35"). With none of these, a zero placeholder is shown.
		if(mLastTotleTime != 0)
		{
			setTotalTime(mLastTotleTime);
		}
		else
		{
			long totleTime = 0;
			if(null != mPlayListener)
			{
				totleTime = mPlayListener.getTotlePlayTime();
			}

			if(totleTime != 0)
			{
				setTotalTime((int) totleTime);
			}
			else if(null != mPlayListener && null != mPlayListener.getVideoInfoUI()
					&& mPlayListener.getVideoInfoUI().getmDuration() != 0)
			{
				setTotalTime(mPlayListener.getVideoInfoUI().getmDuration() * 1000);
			}
			else
			{
				if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE)
				{
					mTotleTime.setText("00:00");
				}
				else
				{
					mTotleTime.setText("/00:00");
				}
			}
		}
		if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE)
		{
			mTotleTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}
		else
		{
			mTotleTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
		}
		// In landscape after start the total moves to mCurrentPlayTimeAfter, so this label is
		// hidden.
		if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE
				&& !this.mIsBeforeStart)
		{
			mTotleTime.setVisibility(View.GONE);
		}
		mTotleTime.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				resetMessage(HIDE_CONTROLLER, 5 * 1000);
			}
		});
		mTotleTime.setTextColor(Color.rgb(255, 255, 255));
		mControllerLayout.addView(mTotleTime, mTotleTimeLayoutParams);
		LinearLayout layout = new LinearLayout(mContext);
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		mIsSeeking = false;
		// 进度条
		mPlaySeekBar = new AnimaitonSeekBar(mContext);
		// While idle the bar cannot be dragged or clicked; startInit enables it.
		if(mVideoState == VideoState.PLAY_IDLE)
		{
			mPlaySeekBar.setEnabled(false);
			mPlaySeekBar.setClickable(false);
		}
		
		int seekbar_paddingleft, seekbar_paddingrigth;
		if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT)
		{
			seekbar_paddingleft = (int) (15 * Utils.sDensity);
			seekbar_paddingrigth = (int) (15 * Utils.sDensity);
		}
		else
		{
			seekbar_paddingleft = (int) (20 * Utils.sDensity);
			seekbar_paddingrigth = (int) (20 * Utils.sDensity);
		}
		mPlaySeekBar.setPadding(seekbar_paddingleft, 0, seekbar_paddingrigth, 0);
		LinearLayout.LayoutParams mPlaySeekBarLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1);
		mPlaySeekBar.setMinimumHeight((int) (300 * Utils.sDensity));
		mPlaySeekBar.setMinimumWidth((int) (300 * Utils.sDensity));
		mPlaySeekBar.setIndeterminate(false);

		// 设置seekbar样式
		LayerDrawable layerDrawable = (LayerDrawable) mPlaySeekBar.getProgressDrawable();
		Drawable[] d = new Drawable[layerDrawable.getNumberOfLayers()];
		for(int i = 0; i < layerDrawable.getNumberOfLayers(); i++)
		{
			int id = layerDrawable.getId(i);
			switch(id)
			{
			case android.R.id.background:
				d[i] = Utils.DRAWABLEFROMASSETS("setting_bright_seekbar_background_1.9.png", DIRECTORY.COMMON, mContext,
						Utils.sDensity * 3 / 2);
				break;
			case android.R.id.secondaryProgress:
				d[i] = Utils.DRAWABLEFROMASSETS("setting_bright_seekbar_background_1.9.png", DIRECTORY.COMMON, mContext,
						Utils.sDensity * 3 / 2);
				break;
			case android.R.id.progress:
				d[i] = layerDrawable.getDrawable(i);

				Drawable drawable = Utils.DRAWABLEFROMASSETS("progress_bg04.9.png", DIRECTORY.CONTROLLERBASE, mContext,
						Utils.sDensity * 3 / 2);
				ClipDrawable mClipDrawable = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
				mClipDrawable.setLevel(d[i].getLevel());
				d[i] = mClipDrawable;
				break;
			default:
				break;
			}
		}
		layerDrawable = new LayerDrawable(d);
		mPlaySeekBar.setProgressDrawable(layerDrawable);
		mPlaySeekBar.setFocusable(true);

		// The thumb is scaled by density * 9/20 in portrait and density / 2 in landscape.
		float seekbarsp = Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT ? Utils.sDensity * 9 / 20
				: Utils.sDensity / 2;
		Drawable thumb = Utils.DRAWABLEFROMASSETS("progress_button.png", DIRECTORY.CONTROLLERBASE, mContext, seekbarsp);
		mPlaySeekBar.setThumb(thumb);
		// Progress runs in tenths of a percent; playTimer writes 1000 * position / total, so 45000
		// of 180000 ms gives 250.
		mPlaySeekBar.setMax(1000);
		// An offset of half the thumb width lets the thumb centre reach both ends of the track.
		mPlaySeekBar.setThumbOffset(thumb.getIntrinsicWidth() / 2);
		try
		{
			// The method is looked up by reflection because the seek bar class may not have it;
			// any lookup or call failure is ignored and the default corners remain.
			Method mPlayMethod = mPlaySeekBar.getClass().getMethod("setEnableRoundCorner", boolean.class);
			Boolean paraArr = false;
			mPlayMethod.invoke(mPlaySeekBar, paraArr);
		}
		catch(NoSuchMethodException e)
		{
		}
		catch(IllegalArgumentException e)
		{
		}
		catch(IllegalAccessException e)
		{
		}
		catch(InvocationTargetException e)
		{
		}
		mPlaySeekBar.setSecondaryProgress(0);
		// Sets the seek bar's field of that name to false through Utils' reflective setter.
		Utils.setFieldValue(mPlaySeekBar, "mOnlyIndeterminate", false);
		mPlaySeekBar.setOnSeekBarChangeListener(mSeekBarListener);
		layout.addView(mPlaySeekBar, mPlaySeekBarLayoutParams);
		// Weight 1 over a 200 px base lets the seek bar container take whatever width the
		// fixed-size items leave.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(200, LayoutParams.MATCH_PARENT,1);
		mControllerLayout.addView(layout,layoutParams);

		mCurrentPlayTimeAfter = new TextView(mContext);
		LinearLayout.LayoutParams afterLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mCurrentPlayTimeAfter.setGravity(Gravity.CENTER);
		// Same source order as the total label, but without the video-info fallback.
		if(mLastTotleTime != 0)
		{
			setTotleTimeAfter(mLastTotleTime);
		}
		else
		{
			long totleTime = 0;
			if(null != mPlayListener)
			{
				totleTime = mPlayListener.getTotlePlayTime();
			}
			
			if(totleTime != 0)
			{		
				setTotleTimeAfter((int) totleTime);
			}
			else if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE)
			{
				mCurrentPlayTimeAfter.setText("00:00");
			}
			else
			{
				mCurrentPlayTimeAfter.setText("/00:00");
			}
		}
		if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE)
		{
			mCurrentPlayTimeAfter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}
		else
		{
			mCurrentPlayTimeAfter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
		}
		mCurrentPlayTimeAfter.setTextColor(Color.rgb(255, 255, 255));
		int afterPaddingleft = (int) (10 * Utils.sDensity);
		int afterPaddingrigth = (int) (10 * Utils.sDensity);
		mCurrentPlayTimeAfter.setPadding(afterPaddingleft, 0, afterPaddingrigth, 0);
		mControllerLayout.addView(mCurrentPlayTimeAfter, afterLayoutParams);
		// Shown only in landscape after start, the opposite of mTotleTime's rule.
		if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT
				|| this.mIsBeforeStart)
		{
			mCurrentPlayTimeAfter.setVisibility(View.GONE);
		}
		mCurrentPlayTimeAfter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resetMessage(HIDE_CONTROLLER, 5 * 1000);
			}
		});

		mFullScreen = new ImageView(mContext);

		mFullScreen.setImageDrawable(setbgWithScale("control_icon_full_screen_n.png",
				"control_icon_full_screen_n.png", DIRECTORY.CONTROLLERBASE, 0.5f, 0.5f));
		int fullScreenPaddingrigth = (int) (12 * Utils.sDensity);
		mFullScreen.setPadding(0, 0, fullScreenPaddingrigth, 0);
		LinearLayout.LayoutParams mFullScreenLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mFullScreen.setScaleType(ScaleType.CENTER);
		mControllerLayout.addView(mFullScreen, mFullScreenLayoutParams);

		mFullScreen.setOnClickListener(mFullScreenLis);
		// Landscape already counts as full screen, so the button is hidden there.
		if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE)
		{
			mFullScreen.setVisibility(View.GONE);
		}

		mSendDanmu = new TextView(mContext);
		LinearLayout.LayoutParams sendDanmuLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		sendDanmuLayoutParams.leftMargin = (int) (12 * Utils.sDensity);
		sendDanmuLayoutParams.rightMargin = (int) (10 * Utils.sDensity);
		sendDanmuLayoutParams.gravity = Gravity.CENTER;
		mSendDanmu.setGravity(Gravity.CENTER);
		mSendDanmu.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		
		// The send-danmu button is attached only outside portrait, when the config allows danmu
		// and mIsHaveDanmu is set; otherwise it is created but never added to the bar.
		if(null != mConfig && mConfig.mHaveDanmu && (Utils.getScreenOrientation(mContext) != Configuration.ORIENTATION_PORTRAIT)
				&& mIsHaveDanmu)
		{
			AndroidNewApi.setBackgroundCompat(mSendDanmu, Utils.DRAWABLEFROMASSETS("write_danmu.png",
					DIRECTORY.CONTROLLERBASE, mContext, Utils.sDensity / 2));
			mControllerLayout.addView(mSendDanmu, sendDanmuLayoutParams);
			mSendDanmu.setOnClickListener(mSendDanmuListener);
			mSendDanmu.setVisibility(View.VISIBLE);
		}
		else
		{
			mSendDanmu.setVisibility(View.GONE);
		}
		mDanmu = new TextView(mContext);
		LinearLayout.LayoutParams mDanmuLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mDanmuLayoutParams.leftMargin = (int) (10 * Utils.sDensity);
		mDanmuLayoutParams.rightMargin = (int) (10 * Utils.sDensity);
		mDanmuLayoutParams.gravity = Gravity.CENTER;
		mDanmu.setGravity(Gravity.CENTER);
		mDanmu.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		if(null != mConfig && mConfig.mHaveDanmu && (Utils.getScreenOrientation(mContext) != Configuration.ORIENTATION_PORTRAIT)
				&& mIsHaveDanmu)
		{
			// The background reflects mIsBullet, so a rebuild keeps the on/off look the user
			// chose.
			if(!mIsBullet)
			{
				AndroidNewApi.setBackgroundCompat(mDanmu, Utils.DRAWABLEFROMASSETS("fullplayer_danmu_off.png",
						DIRECTORY.CONTROLLERBASE, mContext, Utils.sDensity / 2));
			}
			else
			{
				AndroidNewApi.setBackgroundCompat(mDanmu, Utils.DRAWABLEFROMASSETS("fullplayer_danmu_on.png",
						DIRECTORY.CONTROLLERBASE, mContext, Utils.sDensity / 2));
			}
			mControllerLayout.addView(mDanmu, mDanmuLayoutParams);
			mDanmu.setOnClickListener(mDanmuListener);
			mDanmu.setVisibility(View.VISIBLE);
		}
		else
		{
			mDanmu.setVisibility(View.GONE);
		}
		
		// Orange for pressed or focused, white otherwise; the states follow the same first-match
		// order as setbg.
		int[][] states = new int[][] { View.PRESSED_ENABLED_STATE_SET, View.ENABLED_FOCUSED_STATE_SET,
				View.ENABLED_STATE_SET, View.FOCUSED_STATE_SET, View.EMPTY_STATE_SET };
		int[] colors = new int[] { Color.parseColor("#FF7F00"),
				Color.parseColor("#FF7F00"), Color.parseColor("#FFFFFF"), Color.parseColor("#FF7F00"),
				Color.parseColor("#FFFFFF") };
		ColorStateList csl = new ColorStateList(states, colors);
		mDefination = new TextView(mContext);
		int definepaddingleft = (int) (10 * Utils.sDensity);
		int definepaddingrigth = (int) (19 * Utils.sDensity);
		mDefination.setPadding(definepaddingleft, 0, definepaddingrigth, 0);
		LinearLayout.LayoutParams mDefinationLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		try
		{
			// Shows at most the first two characters of the definition name. Any exception while
			// reading video info is logged and leaves the label empty.
			if(null != mPlayListener && null != mPlayListener.getVideoInfoUI() && null != mPlayListener.getVideoInfoUI().getmCurDefn()
					&& !TextUtils.isEmpty(mPlayListener.getVideoInfoUI().getmCurDefn().getmDefnShowName()))
			{
				String showName = mPlayListener.getVideoInfoUI().getmCurDefn().getmDefnShowName();
				String shortDefination = showName.length() > 2 ? showName.substring(0, 2) : showName;
				mDefination.setText(shortDefination);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		mDefination.setTextColor(csl);
		mDefination.setGravity(Gravity.CENTER);
		mControllerLayout.addView(mDefination, mDefinationLayoutParams);
		if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT)
		{
			mDefination.setVisibility(View.GONE);
		}
		if(null != this.mConfig && !this.mConfig.mHaveDefn)
		{
			mDefination.setVisibility(View.GONE);
		}
		mDefination.setOnClickListener(mDefnClickListener);
		if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT)
		{
			mDefination.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		}
		else
		{
			mDefination.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		}

		FrameLayout.LayoutParams mControllerFrameParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, this.getCurrentHeigth());
		mControllerFrameParams.gravity = Gravity.BOTTOM;

		// Applied before the bar is attached, so the views for play type 1 are already hidden when
		// it first draws.
		this.deallive();
		addView(mControllerLayout, mControllerFrameParams);
	}

	/**
	 * For play type 1, hides the current time, the total, the seek bar and the after-bar time, but
	 * only once all of the first three exist. It never shows them again; only a rebuild creates
	 * them visible.
	 */
	public void deallive()
	{
		if(null != mPlayListener && null != mPlayListener.getVideoInfoUI())
		{
			if(mPlayListener.getVideoInfoUI().getmPlayType() == 1)
			{
				if(null != mCurrentPlayTime && null != mTotleTime && null != mPlaySeekBar)
				{
					mCurrentPlayTime.setVisibility(View.INVISIBLE);
					mTotleTime.setVisibility(View.INVISIBLE);
					mPlaySeekBar.setVisibility(View.INVISIBLE);
					this.mCurrentPlayTimeAfter.setVisibility(View.INVISIBLE);
				}
			}
		}

	}

	/**
	 * Bar and title height: 40 dp in portrait, 52 dp in landscape, i.e. 120 or 156 px at density
	 * 3.
	 */
	private int getCurrentHeigth()
	{
		int height = Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT ? (int) (40 * Utils.sDensity)
				: (int) (52 * Utils.sDensity);
		return height;
	}

	private ImageView mFullScreen;

	/**
	 * Asks the listener to enter full screen and marks mIsfullScreen at once, which enables
	 * starting and sending danmu.
	 */
	View.OnClickListener mFullScreenLis = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(null != mPlayListener)
			{
				mPlayListener.fullScreenOnClick();
				mIsfullScreen = true;
			}

		}
	};

	/**
	 * 0 until the first onSizeChanged, then 1 for good.
	 */
	private int mChangeState = 0;

	/**
	 * Used for the bar, title strip and start overlay. Whenever a child consumes a touch, it sets
	 * isTouchController and returns the normal dispatch result unchanged.
	 */
	private class MyLinearLayout extends LinearLayout
	{
		public MyLinearLayout(Context context)
		{
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event)
		{
			if(super.dispatchTouchEvent(event))
			{
				isTouchController = true;
				return true;
			}
			return false;
		}

	}
	
	/**
	 * Central touch routine, used by onTouchEvent and, in portrait, by dealTouch. It captures the
	 * volume at down, tracks a two-finger pinch when the config enables it, and feeds every event
	 * to mGestureDetector for taps and scrolls. On ACTION_UP it closes the gesture overlays and
	 * commits a horizontal seek.
	 */
	public boolean onTouchEvent11(MotionEvent event)
	{
		TLog.log("player_dev", "onTouchEvent11");
		final int action = event.getAction();
		if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
        {
			mDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
		
		// The pinch starts when a second pointer lands and ends when any extra pointer lifts;
		// mHaveMultiTouchScale gates only the start.
		if(mConfig != null && mConfig.mHaveMultiTouchScale && (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN)
		{
			mScale = true;
			oldDist = (float) Math.sqrt((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1)) + (event.getY(0) - event.getY(1))
					* (event.getY(0) - event.getY(1)));
		}
		else if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP)
		{
			mScale = false;
		}
		
		if(mScale)
		{
			if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) 
			{
				newDist = (float) Math.sqrt((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1)) + (event.getY(0) - event.getY(1))
						* (event.getY(0) - event.getY(1)));
				// Each 100 px change in finger spread adds 1 to the factor: going from 200 to 250
				// px apart adds 0.5. The result is clamped to 1 to 3, and oldDist moves forward so
				// each move adds only its own change.
				scaleRate = scaleRate + (newDist-oldDist)/100;
				if(scaleRate < 1)
				{
					scaleRate = 1;
				}
				else if(scaleRate > 3)
				{
					scaleRate = 3;
				}
				int x = 0,y = 0,x1 = 0,y1 = 0;
				// The pivot is the midpoint of the two fingers, passed with x negated; with any
				// other pointer count it stays at 0,0.
				if (event.getPointerCount() == 2)
				{
					x = (int)((event.getX(0) + event.getX(1))/2);
					y = (int)((event.getY(0) + event.getY(1))/2);
					x1 = (int) event.getX(1);
					y1 = (int) event.getY(1);
				}
				mPlayListener.setVideoScaleParam(-x, y, scaleRate);
				oldDist = newDist;
			}
		}

		mGestureDetector.onTouchEvent(event);
		if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
        {
			if(mGesturePlayLayout != null && mGesturePlayLayout.getVisibility() == View.VISIBLE)
            {
                mGesturePlayLayout.setVisibility(View.GONE);
                // Ends the thumb animation begun by the seek gesture and restarts the auto-hide
                // that onScroll removed.
                mPlaySeekBar.stopThumbAnimation();
                mHandler.sendEmptyMessageDelayed(HIDE_CONTROLLER, 5 * 1000);
                mSeekState = false;
            }
			if(mVoiceLayout != null && mVoiceLayout.getVisibility() == View.VISIBLE)
            {
                mVoiceLayout.setVisibility(View.GONE);
            }
			// The seek is sent once, on lift, to mNewPosition as last computed by seekRel.
			if(mPlayListener != null && state == SCROLL_HORIZONTAL)
			{
				mPlayListener.seekPlayOnClick((int)mNewPosition);
			}
			
            // Clears the direction lock so the next gesture can choose volume or seek again.
            state = DISABLE;
        }
		return super.onTouchEvent(event);
	}

	/**
	 * Returning true keeps this view receiving the rest of each gesture after ACTION_DOWN, which
	 * the detector needs to report scrolls and taps.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		onTouchEvent11(event);
		return true;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Slides the bar 110 px down over 100 ms and the title strip up, and hides the capture button
	 * in landscape. Before start, the centred start button stays visible.
	 */
	private void hideController()
	{
		TLog.log("player_dev", "hideController");
		if(mIsShowController)
		{
			mIsShowController = false;
			mFadeOutAnim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 110.0f);
			mFadeOutAnim.reset();
			mFadeOutAnim.setDuration(100);
			mControllerLayout.setVisibility(View.GONE);
			if(mIsBeforeStart && null != mStartLayout)
			{
				mStartLayout.setVisibility(View.VISIBLE);
			}
			mControllerLayout.setAnimation(mFadeOutAnim);
			mFadeOutAnim.startNow();
           
			dealTitleView(false);
			
			if(mHaveScreenShot && null != mScreenShotLayout)
			{
				if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE)
				{
					mScreenShotLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The reverse of hideController: the bar slides up from 110 px below over 100 ms, the title
	 * slides in, and the capture button returns in landscape.
	 */
	private void showController()
	{
		TLog.log("player_dev", "showController");
		if(!mIsShowController)
		{
			mIsShowController = true;
			mFadeInAnim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, 110.0f, Animation.ABSOLUTE, 0.0f);
			mFadeInAnim.reset();
			mFadeInAnim.setDuration(100);
			mControllerLayout.setVisibility(View.VISIBLE);
			if(mIsBeforeStart && null != mStartLayout)
			{
				mStartLayout.setVisibility(View.VISIBLE);
			}
			mControllerLayout.setAnimation(mFadeInAnim);
			mFadeInAnim.startNow();
            
			dealTitleView(true);
			
			if(mHaveScreenShot)
			{
				if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE)
				{
					mScreenShotLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	

	@Override
	public void setListener(UIControllerListener listener)
	{
		mPlayListener = listener;
	}

	/**
	 * In portrait, reports a plain back click. In landscape it clears mIsfullScreen, reports a
	 * full-screen back click and asks the listener to leave full screen.
	 */
	View.OnClickListener mBackListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT)
			{
				if(null != mPlayListener)
				{
					mPlayListener.UIClickResponse(UIconfig.RESPANSESTATE.BACK_CLICK);
				}
			}
			else
			{
				if(null != mPlayListener)
				{
					mIsfullScreen = false;
					mPlayListener.UIClickResponse(UIconfig.RESPANSESTATE.BACK_CLICK_ON_FULLSCREEN);
					mPlayListener.exitFullScreen();
				}

			}
		}
	};
	/**
	 * The user's danmu on/off choice, true at start when the config asks for danmu open;
	 * isDanmuOpen returns it.
	 */
	public boolean mIsBullet = false;
	/**
	 * Direction lock of the current scroll gesture: SCROLL_VERTICAL, SCROLL_HORIZONTAL or DISABLE.
	 */
	private int state = DISABLE;

	/**
	 * 是否全屏播放
	 */
	private boolean mIsfullScreen = false;
	/**
	 * Ignored while idle. Opens the definition panel, building it on first use from the listener's
	 * video info; without a definition list or current definition the click does nothing.
	 */
	View.OnClickListener mDefnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(mVideoState != VideoState.PLAY_IDLE)
			{
				if(null != mPlayListener)
				{
					mPlayListener.hideLoading();
				}
				if(mDefnLayout == null)
				{
					if(null != mPlayListener && null != mPlayListener.getVideoInfoUI() && null != mPlayListener.getVideoInfoUI().getmDefnList()
							&& null != mPlayListener.getVideoInfoUI().getmCurDefn()
							&& null != mPlayListener.getVideoInfoUI().getmCurDefn().getmDefnShowName())
					{
						defnListShow(mPlayListener.getVideoInfoUI().getmDefnList(), mPlayListener.getVideoInfoUI().getmCurDefn().getmDefn());
					}
					if(mDefnLayout == null)
					{
						return;
					}
				}
				mDefnLayout.setVisibility(View.VISIBLE);
				// mFixController stops single taps from toggling the controller while the panel is
				// open; DEALVIEW closes it after 5 s.
				mFixController = true;
				hideController();
				mHandler.removeMessages(HIDE_CONTROLLER);
				mHandler.sendEmptyMessageDelayed(DEALVIEW, 5 * 1000);
			}
		}
	};
	/**
	 * Seek target in ms, computed by seekRel during a horizontal drag and sent on ACTION_UP.
	 */
	private long mNewPosition = 0;
	/**
	 * Set by preparedDanmu; the danmu buttons are attached only if this is true when the bar is
	 * built.
	 */
	private boolean mIsHaveDanmu = false;
	private boolean isTouchController = false;

	/**
	 * Created with no looper argument, so it runs on the thread that built this view; the timer
	 * thread posts here for label updates and preloading.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg == null)
			{
				return;
			}
			switch(msg.what)
			{
			case HIDE_CONTROLLER:
				// The auto-hide is skipped while the seek bar is being dragged and before playback
				// starts, so the controller stays up then.
				if(!mIsSeeking &&!mIsBeforeStart)
				{
					hideController();
				}
				break;
			case UPDATETIMER:
				try
				{
					mCurrentPlayTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, mMin, mSec));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
			case DEALVIEW:
				dealview();
				break;
			case UPDATAUI:
				updateUI(msg.arg1);
				break;
			case PRELOAD:
				// Runs on the handler's thread and is posted at most once per playback, guarded by
				// mIsPreLoad.
				mPlayListener.preLoading();
				break;
			}
		}
	};
	
	/**
	 * True between the start and end of a seek-bar drag; it stops the timer's progress updates and
	 * the auto-hide for that time.
	 */
	protected boolean mIsSeeking = false;
	//清晰度有没有改变
	private boolean mIsChangeDefn = false;
	/**
	 * Last total in ms, cached by setTotalTime and setTotleTimeAfter so rebuilt bars and an
	 * after-end drag can use it.
	 */
	private int mLastTotleTime = 0;
	/**
	 * 播放进度改变回调
	 */
	SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener()
	{
		// Turns progress into ms as progress / 10 * total / 100 with integer division, so targets
		// move in 1 % steps: progress 537 on a 200000 ms video gives 53 * 200000 / 100 = 106000
		// ms.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			mIsSeeking = false;
			if(mPlayListener != null && mPlayListener.getVideoInfoUI() != null && mPlayListener.getVideoInfoUI().getmPlayType() == 1)
			{
				// Play type 1 snaps the bar back to 0 and sends no seek.
				mPlaySeekBar.setProgress(0);
			}
			else
			{
				if(mVideoState == VideoState.PLAY_END)
				{
					if(null != mPlayListener)
					{
						// After the end, a drag reopens the video at the target computed from the
						// cached total and returns to PLAY_IDLE.
						mPlayListener.reOpen((seekBar.getProgress() / 10 * mLastTotleTime) / 100, null, null, null);
					}
					mVideoState = VideoState.PLAY_IDLE;
				}
				else
				{
					int currentPlayTime = (int) (seekBar.getProgress() / 10 * mPlayListener.getTotlePlayTime()) / 100;
					// Targets in the last 3 s are pulled back to total minus 3000: 99 % of 200000
					// ms, i.e. 198000, becomes 197000.
					if(mPlayListener.getTotlePlayTime() - currentPlayTime < 3 * 1000)
					{
						mPlayListener.seekPlayOnClick((int) (mPlayListener.getTotlePlayTime() - 3 * 1000));
					}
					else
					{
						mPlayListener.seekPlayOnClick((int) (seekBar.getProgress() / 10 * mPlayListener.getTotlePlayTime()) / 100);
					}
					resetMessage(HIDE_CONTROLLER, 5 * 1000);
					mPlaySeekBar.stopThumbAnimation();
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			mIsSeeking = true;
			mPlaySeekBar.startThumbAnimation();
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int newprogress, boolean iskeep)
		{
			// Only changes made by the user update the label; setProgress calls from the timer
			// arrive with iskeep false. Progress 250 on 180000 ms gives 25 * 180000 / 100 = 45000
			// ms, shown as 00:45.
			if(iskeep)
			{
				int time = (int) (seekBar.getProgress() / 10 * mPlayListener.getTotlePlayTime()) / 100;
				int min = time / 1000 / 60, sec = time / 1000 % 60;
				setCurrentTime(min, sec);
				mHandler.sendEmptyMessage(UPDATETIMER);
			}
		}
	};

	/**
	 * 当前播放时间的分钟和秒
	 * */
	protected int mMin;
	/**
	 * Written by the timer thread and by the seek listener, and read by the UPDATETIMER handler on
	 * the main thread.
	 */
	protected int mSec;

	private void setCurrentTime(int min, int sec)
	{
		mSec = sec;
		mMin = min;
	}

	/**
	 * 设置总时长显示
	 * @param time 总时长(毫秒)
	 */
	private void setTotalTime(int time)
	{
		// Caches the total for rebuilds. 125000 ms gives 2 min 5 s, "02:05"; portrait and
		// before-start landscape prefix it with "/".
		mLastTotleTime = time;
		if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT)
		{
			mTotleTime.setText("/" + String.format(TIME_FORMAT_WITHOUT_HOUR, time / 1000 / 60, time / 1000 % 60));
		}
		else
		{
			if(!mIsBeforeStart)
			{
				mTotleTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, time / 1000 / 60, time / 1000 % 60));
			}
			else
			{
				mTotleTime.setText("/" + String.format(TIME_FORMAT_WITHOUT_HOUR, time / 1000 / 60, time / 1000 % 60));
			}
		}
	}

	/**
	 * Fills the label after the seek bar and caches the total as well; it gets a "/" prefix only
	 * in portrait.
	 */
	private void setTotleTimeAfter(int time)
	{
		mLastTotleTime = time;
		if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT)
		{
			mCurrentPlayTimeAfter.setText("/" + String.format(TIME_FORMAT_WITHOUT_HOUR, time / 1000 / 60, time / 1000 % 60));
		}
		else
		{
			mCurrentPlayTimeAfter.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, time / 1000 / 60, time / 1000 % 60));
		}
	}

	/**
	 * Turning danmu off always asks the listener to stop it, while turning it on starts it only in
	 * full screen. The new state is reported in both cases and the auto-hide restarts.
	 */
	View.OnClickListener mDanmuListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if(mIsBullet)
			{
				AndroidNewApi.setBackgroundCompat(mDanmu, Utils.DRAWABLEFROMASSETS("fullplayer_danmu_off.png",
						DIRECTORY.CONTROLLERBASE, mContext, Utils.sDensity / 2));
				mIsBullet = false;
				if(null != mPlayListener)
				{
					mPlayListener.stopDanmu();
					UIUtil.showToast(mContext, "弹幕已关闭", false);
				}

			}
			else
			{
				AndroidNewApi.setBackgroundCompat(mDanmu, Utils.DRAWABLEFROMASSETS("fullplayer_danmu_on.png",
						DIRECTORY.CONTROLLERBASE, mContext, Utils.sDensity / 2));
				mIsBullet = true;
				if(mPlayListener != null && mIsfullScreen)
				{
					mPlayListener.startDanmu();
					UIUtil.showToast(mContext, "弹幕已开启", false);
				}
			}
			videoMtaUtils.reportDanmuClickEvent(mIsBullet);
			resetMessage(HIDE_CONTROLLER, 5 * 1000);
		}
	};
	
	View.OnClickListener mSendDanmuListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Sending only reaches the listener in full screen, but the auto-hide restarts either
			// way.
			if(mPlayListener!=null && mIsfullScreen)
			{
				mPlayListener.sendDanmuClick();
			}
			resetMessage(HIDE_CONTROLLER, 5 * 1000);
		}
	};

	
	View.OnClickListener mShowMoreListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Ignored while idle; otherwise hides the bar and loading indicator and opens the
			// ShowMoreView that startInit installed.
			if (mVideoState != VideoState.PLAY_IDLE)
			{
				hideController();
				if(null != mPlayListener)
				{
					mPlayListener.hideLoading();
				}
				showMore();

			}
		}
	};

	/**
	 * Expects mShowMoreLayout from startInit. It fixes the controller so taps close the panel, and
	 * schedules DEALVIEW to close it after 5 s.
	 */
	private void showMore()
	{
		mShowMoreLayout.setVisibility(View.VISIBLE);

		mShowMoreLayout.setOnClickListener(mShowMoreClickListener);

		mFixController = true;
		mHandler.removeMessages(HIDE_CONTROLLER);
		mHandler.sendEmptyMessageDelayed(DEALVIEW, 5 * 1000);
	}

	/**
	 * 设置视频清晰度的切换
	 * @param infos 清晰度列表
	 * @param curDefn 当前清晰度
	 */
	private void defnListShow(List<DefnInfoUI> infos, String curDefn)
	{
		if(null != infos)
		{
			mDefnInfoUIs = infos;
			if(mDefnLayout != null)
			{
				removeView(mDefnLayout);
			}
			mDefnLayout = new LinearLayout(mContext);
			mDefnLayout.setOnClickListener(mDefnLayoutClickListener);
			mDefnLayout.setGravity(Gravity.CENTER);
			mDefnLayout.setOrientation(LinearLayout.HORIZONTAL);
			AndroidNewApi.setBackgroundCompat(mDefnLayout,Utils.DRAWABLEFROMASSETS("ic_player_controller_bg_new.9.png", Utils.DIRECTORY.COMMON, mContext, Utils.sDensity / 2));
			HorizontalScrollView v = new HorizontalScrollView(mContext);
			LinearLayout vLayout = new LinearLayout(mContext);
			for (int i = 0; i < infos.size(); i++)
			{
				TextView tv = new TextView(mContext);
				tv.setText(infos.get(i).getmDefnShowName());
				tv.setPadding((int)(20*Utils.sDensity), 0, (int)(20*Utils.sDensity), 0);
				tv.setSingleLine(true);
				tv.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams defnLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
				defnLayoutParams.gravity = Gravity.CENTER;
				defnLayoutParams.leftMargin = (int)(15*Utils.sDensity);
				tv.setId(i);
				tv.setOnClickListener(this.getRadioButtonListener(i));
				if(infos.get(i).getmDefn().equals(curDefn))
				{
					GradientDrawable bg  = new GradientDrawable();
					bg.setCornerRadius((int)(50*Utils.sDensity));
					bg.setStroke((int)(2*Utils.sDensity), Color.rgb(255, 112, 0));
					AndroidNewApi.setBackgroundCompat(tv, bg);
					tv.setTextColor(Color.rgb(255, 112, 0));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
					mCurrentDefn = curDefn;
				}
				else
				{
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
					tv.setTextColor(Color.WHITE);
				}
				vLayout.addView(tv, defnLayoutParams);
			}
			LinearLayout.LayoutParams layoutp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,(int)(30*Utils.sDensity));
			layoutp.leftMargin = (int)(15*Utils.sDensity);
			v.addView(vLayout, layoutp);
			mDefnLayout.addView(v);
			FrameLayout.LayoutParams mDefnLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			addView(mDefnLayout, mDefnLayoutParams);
			// The panel stays hidden until the definition button opens it.
			mDefnLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取清晰度按钮的点击监听器
	 * @param index 当前清晰度的位置
	 * @return 监听器
	 * */
	private View.OnClickListener getRadioButtonListener(int index)
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(null != mPlayListener && null != mPlayListener.getVideoInfoUI() && null != mPlayListener.getVideoInfoUI().getmDefnList())
				{
					if(mCurrentDefn.equalsIgnoreCase(mDefnInfoUIs.get(v.getId()).getmDefn()))
					{
						return;
					}
					else
					{
						defnListShow(mPlayListener.getVideoInfoUI().getmDefnList(), mDefnInfoUIs.get(v.getId()).getmDefn());
						mIsChangeDefn  = true;
						mPlayListener.reOpen((int)mPlayListener.getPlayPostion(), null, mDefnInfoUIs.get(v.getId()).getmDefn(), null);
					}
				}
				
				if(mDefnLayout != null)
				{
					mDefnLayout.setVisibility(View.GONE);
					mHandler.removeMessages(DEALVIEW);
				}
			}
		};
	}

	/**
	 * Refills the existing panel with a vertical list of 180 dp rows separated by 1 dp lines, with
	 * no line after the last row. The matching entry turns orange, becomes mCurrentDefn and puts
	 * its first two characters on the bar's definition label.
	 */
	private void upDateDefn(List<DefnInfoUI> list, String curDefn)
	{
		mDefnLayout.removeAllViews();
		LinearLayout vLayout = new LinearLayout(mContext);
		vLayout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < list.size(); i++)
		{
			TextView tv = new TextView(mContext);
			tv.setText(list.get(i).getmDefnShowName());
			if(list.get(i).getmDefn().equals(curDefn))
			{
				mCurrentDefn = curDefn;
				tv.setTextColor(Color.rgb(255, 112, 0));
				mDefination.setText(list.get(i).getmDefnShowName().substring(0, 2));
			}
			else
			{
				tv.setTextColor(Color.WHITE);
			}
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			tv.setGravity(Gravity.CENTER);
			tv.setId(i);
			tv.setOnClickListener(this.getRadioButtonListener(i));
			LinearLayout.LayoutParams defnLayoutParams = new LinearLayout.LayoutParams((int)(180*Utils.sDensity),LayoutParams.WRAP_CONTENT);
			defnLayoutParams.topMargin = (int)(15*Utils.sDensity);
			defnLayoutParams.gravity = Gravity.CENTER;
			vLayout.addView(tv, defnLayoutParams);
			if(i != (list.size() - 1))
			{
				TextView v = new TextView(mContext);
				LinearLayout.LayoutParams lineP = new LinearLayout.LayoutParams((int)(180*Utils.sDensity),(int)(1*Utils.sDensity));
				lineP.topMargin = (int)(15*Utils.sDensity);
				AndroidNewApi.setBackgroundCompat(v, Utils.DRAWABLEFROMASSETS("control_line_heng.png",
						DIRECTORY.CONTROLLERBASE, mContext, Utils.sDensity / 2));
				vLayout.addView(v, lineP);
			}
		}
		LinearLayout.LayoutParams layoutp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		mDefnLayout.addView(vLayout,layoutp);
	}
   
	/**
	 * Closes any open definition or more panel, clears the seek and fixed flags, and cancels
	 * pending DEALVIEW and HIDE_CONTROLLER. It then shows the controller with a fresh 5-second
	 * auto-hide. The DEALVIEW message and a single tap while a panel is open both lead here.
	 */
	@Override
	public void dealview()
	{
		mIsSeeking = false;
		if(mDefnLayout != null && mDefnLayout.getVisibility() == View.VISIBLE)
		{
			mDefnLayout.setVisibility(View.GONE);
		}
		if(mShowMoreLayout != null && mShowMoreLayout.getVisibility() == View.VISIBLE)
		{
			mShowMoreLayout.setVisibility(View.GONE);
		}
		mFixController = false;
		mHandler.removeMessages(DEALVIEW);

		mHandler.removeMessages(HIDE_CONTROLLER);
		showController();
		mHandler.sendEmptyMessageDelayed(HIDE_CONTROLLER, 5 * 1000);
	}

	@Override
	public void setLike(boolean isLike)
	{
		this.isLike = isLike;
		// The like icons come from app resources, unlike the asset images used elsewhere.
		mLike.setImageResource(isLike ? R.drawable.icon_praised : R.drawable.ic_player_like);
	}

	/**
	 * Rebuilds the bottom bar, start overlay and capture button for the current orientation
	 * through createUI. With STARTCHANGE the existing title strip is kept, retitled and laid out
	 * again. Any other code removes and recreates it, clearing isTitleShow first so the new strip
	 * slides in.
	 */
	private void updateUI(int what)
	{
		TLog.log("MediaPlayerMgr", "updateUI");
		this.removeView(mControllerLayout);
		mIsShowController = false;
		if(null != mStartLayout)
		{
			this.removeView(mStartLayout);
		}
		if(mHaveScreenShot)
		{
			this.removeView(mScreenShotLayout);
		}
		this.createUI();
		if(what == STARTCHANGE && null != mTitleLayout)
		{
			if(null != mTitle && null != mPlayListener && null != mPlayListener.getVideoInfoUI()
					&& mPlayListener.getVideoInfoUI().getmTitle() != null)
			{
				mTitle.setText(mPlayListener.getVideoInfoUI().getmTitle());
			}
			dealTitleView(true);
		}
		else
		{
			this.removeView(mTitleLayout);
			isTitleShow = false;
			createTitleUI();
		}
	}

	/**
	 * Sets the total label and replaces any running Timer with one that ticks every 1000 ms,
	 * starting at once, on a background thread. Each tick, unless the user is dragging the seek
	 * bar, moves the seek bar and posts the time-label update through mHandler.
	 */
	@Override
	public void playTimer()
	{
		setTotalTime((int) mPlayListener.getTotlePlayTime());
		if(mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				if(!mIsSeeking)
				{
					double currentSeekBack = mPlayListener.getPlayPostion();
					float total = mPlayListener.getTotlePlayTime();
					// Within the last 3 s, e.g. past 177000 of 180000 ms, PRELOAD is posted once;
					// mIsPreLoad blocks repeats until startInit clears it. A zero position or
					// total never triggers it.
					if((total - 3 * 1000) < currentSeekBack && currentSeekBack != 0 && total != 0)
					{
						if(null != mPlayListener && !mIsPreLoad)
						{
							mIsPreLoad = true;
							mHandler.sendEmptyMessage(PRELOAD);
						}
					}
					try
					{
						if(total == 0)
						{
							mPlaySeekBar.setProgress(0);
						}
						else
						{
							// In tenths of a percent: 45000 of 180000 ms gives 250.
							int progress = (int) (1000 * currentSeekBack / total);
							mPlaySeekBar.setProgress(progress);
						}
					}
					catch(Exception e)
					{

					}
					// 45000 ms is 45 s, so 0 min 45 s; the label itself is changed on the main
					// thread by UPDATETIMER.
					double seconds = currentSeekBack / 1000;
					int min = (int) seconds / 60;
					int sec = (int) seconds % 60;
					setCurrentTime(min, sec);
					mHandler.sendEmptyMessage(UPDATETIMER);
				}
			}
		}, 0, 1000);
	}

	private boolean mIsPreLoad = false;

	/**
	 * Disables the seek bar and stops the timer. Unless a definition change is under way, it
	 * treats this as the end of playback: PLAY_END (so the next button press reopens from 0),
	 * zeroed labels and progress, the play icon, and the controller shown for 5 s.
	 */
	@Override
	public void stopTimer()
	{
		if(null != mPlaySeekBar)
		{
			mPlaySeekBar.setEnabled(false);
		}

		if(mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
		if(!mIsChangeDefn)
		{
			mVideoState = VideoState.PLAY_END;
			if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT)
			{
				mTotleTime.setText("/00:00");
			}
			else
			{
				mTotleTime.setText("00:00");
			}
			mCurrentPlayTime.setText("00:00");
			if(null != mPlaySeekBar)
			{
				mPlaySeekBar.setProgress(0);
			}
			mStartPauseButton.setImageDrawable(setbg("control_icon_play_n.png", "control_icon_play_s.png",
					DIRECTORY.CONTROLLERBASE));

			mHandler.removeMessages(HIDE_CONTROLLER);
			showController();
			mHandler.sendEmptyMessageDelayed(HIDE_CONTROLLER, 5 * 1000);
		}
	}

	
	/**
	 * Called when playback starts. It shows the bar or, if hidden, rebuilds with STARTCHANGE, then
	 * enables seeking and sets PLAY_START with the pause icon. It clears the preload and
	 * definition-change flags and refreshes the title, short definition label and definition
	 * panel. Last, it replaces the more panel with a new hidden ShowMoreView that shares mHandler
	 * and mConfig.
	 */
	@Override
	public void startInit(final Context context)
	{
		if(mControllerLayout != null && mControllerLayout.getVisibility() == View.VISIBLE)
		{
			showController();
		}
		else
		{
			updateUI(STARTCHANGE);
		}
		if(null != mPlaySeekBar)
		{
			mPlaySeekBar.setClickable(true);
		}
		deallive();
		mVideoState = VideoState.PLAY_START;
		mIsPreLoad = false;
		mIsChangeDefn = false;
		mStartPauseButton.setImageDrawable(setbg("control_icon_pause_n.png", "control_icon_pause_s.png",
				DIRECTORY.CONTROLLERBASE));

		// The bar counts as visible after a rebuild, so the 5-second auto-hide is rearmed.
		if(mControllerLayout.getVisibility() == View.VISIBLE)
		{
			mHandler.removeMessages(HIDE_CONTROLLER);
			mHandler.sendEmptyMessageDelayed(HIDE_CONTROLLER, 5 * 1000);
		}
		if(null != mPlaySeekBar)
		{
			mPlaySeekBar.setEnabled(true);
		}
		if(null != mPlayListener && null != mPlayListener.getVideoInfoUI()
				&& mPlayListener.getVideoInfoUI().getmTitle() != null)
		{
			mTitle.setText(mPlayListener.getVideoInfoUI().getmTitle());
		}
		if(null != mPlayListener && null != mPlayListener.getVideoInfoUI() && null != mPlayListener.getVideoInfoUI().getmCurDefn()
				&& !TextUtils.isEmpty(mPlayListener.getVideoInfoUI().getmCurDefn().getmDefnShowName()))
		{
			String defaultDefination = mPlayListener.getVideoInfoUI().getmCurDefn().getmDefnShowName();
			if(defaultDefination.length() > 2)
			{
				mDefination.setText(defaultDefination.substring(0, 2));
			}
			else
			{
				mDefination.setText(defaultDefination);
			}
		}
		if(null != mPlayListener && null != mPlayListener.getVideoInfoUI() && null != mPlayListener.getVideoInfoUI().getmDefnList()
				&& null != mPlayListener.getVideoInfoUI().getmCurDefn()
				&& null != mPlayListener.getVideoInfoUI().getmCurDefn().getmDefnShowName())
		{
			defnListShow(mPlayListener.getVideoInfoUI().getmDefnList(), mPlayListener.getVideoInfoUI().getmCurDefn().getmDefn());
		}
		
		if(mShowMoreLayout!=null && mShowMoreLayout.getVisibility() == View.VISIBLE)
			mShowMoreLayout.setVisibility(View.GONE);
		// The old panel is removed so that only one ShowMoreView stays a child of this view.
		if(mShowMoreLayout != null)
		{
			removeView(mShowMoreLayout);
			mShowMoreLayout = null;
		}
		mShowMoreLayout = new ShowMoreView(mContext, mPlayListener, mHandler, mConfig);
		AndroidNewApi.setBackgroundCompat(mShowMoreLayout, Utils.DRAWABLEFROMASSETS("ic_player_controller_bg_new.9.png",
				DIRECTORY.COMMON, mContext, Utils.sDensity / 2));
		FrameLayout.LayoutParams mShowMoreLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mShowMoreLayoutParams.gravity = Gravity.CENTER;
		mShowMoreLayout.setOnClickListener(mShowMoreClickListener);
		addView(mShowMoreLayout, mShowMoreLayoutParams);
		mShowMoreLayout.setVisibility(View.GONE);
	}

	/**
	 * Stores the size, which seekRel and the volume gesture use as denominators. The first call
	 * only marks the initial layout. Each later change, such as after rotation, posts UPDATAUI
	 * with STARTCHANGE, so the orientation-dependent bars are rebuilt after the current layout
	 * callback returns.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		width = w;
		height = h;
		if(mChangeState != 0)
		{
			Message mes = new Message();
			mes.what = UPDATAUI;
			mes.arg1 = STARTCHANGE;
			mHandler.sendMessage(mes);
		}
		else
		{
			mChangeState = 1;
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	//手势处理
	private class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		private float distanceH;
        private float distanceV;
        private int mCurrentVolume;
        private float newPercent;

		/**
		 * e1 is the down event and e2 the current one, so distanceH and distanceV are totals since
		 * the down, with up positive for distanceV. lastMotionX and lastMotionY are the step since
		 * the previous scroll and decide the dominant axis. The first axis to pass its 10 px
		 * threshold locks state until ACTION_UP. Scrolls are ignored while a panel is open.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float lastMotionX, float lastMotionY)
		{
			if(e1 == null || e2 == null)
			{
				return true;
			}
			if((mDefnLayout != null) && (mDefnLayout.getVisibility() == View.VISIBLE)
					|| (mShowMoreLayout != null) && (mShowMoreLayout.getVisibility() == View.VISIBLE))
			{
				return true;
			}
			if(mPlayListener != null)
			{
				mPlayListener.hideLoading();
			}
			
			distanceH = e2.getX() - e1.getX();
			distanceV = e1.getY() - e2.getY();
			
			if(Math.abs(distanceV) > VERTICAL_MIN_DISTANCE && Math.abs(lastMotionY)>Math.abs(lastMotionX) && state != SCROLL_HORIZONTAL)
			{
				state = SCROLL_VERTICAL;
				// A drag across the whole view height moves volume by 1.08 times the maximum. With
				// height 1080 and maximum 15, a 360 px upward drag adds (int)(360 * 1.08 * 15 /
				// 1080) = (int) 5.4 = 5 steps to mDownVolume, then clamps to 0 to 15.
				mCurrentVolume = (int) (distanceV * 1.08f * mMaxVolume/height) + mDownVolume;
	            if (mCurrentVolume < 0)
	            {
	            	mCurrentVolume = 0;
	            }
	            if (mCurrentVolume > mMaxVolume)
	            {
	            	mCurrentVolume = mMaxVolume;
	            }
	            // 5 of 15 gives 33 %; the label and the mute or normal icon follow it.
	            newPercent = (float) mCurrentVolume / mMaxVolume * 100f;
	            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
	            if(mVoiceLayout.getVisibility() != View.VISIBLE)
	            {
	            	mVoiceLayout.setVisibility(View.VISIBLE);
	            }
	            if(mGesturePlayLayout.getVisibility() != View.GONE)
	            {
	                mGesturePlayLayout.setVisibility(View.GONE);
	            }
	            mTimeView.setText(Integer.toString((int) newPercent) + "%");
	            if(mCurrentVolume == 0){
	            	dragTime.setImageDrawable(Utils.DRAWABLEFROMASSETS("control_volume_center_mute.png",
	    					DIRECTORY.CONTROLLERBASE, mContext, Utils.sDensity / 2));
	            }else{
	            	dragTime.setImageDrawable(Utils.DRAWABLEFROMASSETS("control_volume_center.png",
	    					DIRECTORY.CONTROLLERBASE, mContext, Utils.sDensity / 2));
	            }
				
			}
			else
			{
				if(Math.abs(distanceH) > HORIZONTAL_MIN_DISTANCE && Math.abs(lastMotionX)>Math.abs(lastMotionY) && state != SCROLL_VERTICAL)
				{
					// Play type 1 never seeks by gesture.
					if (mPlayListener != null && null != mPlayListener.getVideoInfoUI() && mPlayListener.getVideoInfoUI().getmPlayType() != 1)
					{
						state = SCROLL_HORIZONTAL;
						if(!mSeekState && mPlaySeekBar != null)
						{
							mPlaySeekBar.startThumbAnimation();
							showController();
						    mHandler.removeMessages(HIDE_CONTROLLER);
							mSeekState = true;
						}
	                    if(mGesturePlayLayout.getVisibility() != View.VISIBLE)
	                    {
	                        mGesturePlayLayout.setVisibility(View.VISIBLE);
	                    }
	                    if(mVoiceLayout.getVisibility() != View.GONE)
	                    {
	                        mVoiceLayout.setVisibility(View.GONE);
	                    }
	                    // A fraction of the view width, negative for leftward drags: 480 px on a
	                    // 1920 px wide view gives 0.25.
	                    seekRel(distanceH / width);
					}
				}
			}
			return true;
		}
		
		
		/**
		 * Fires only after a double tap has been ruled out. It toggles the controller, or, while a
		 * panel holds it fixed, closes the panel through dealview.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			TLog.log("player_dev", "onSingleTapConfirmed");
			if(!mFixController)
			{
				if(mIsShowController)
				{
					hideController();
					mHandler.removeMessages(HIDE_CONTROLLER);

				}
				else
				{
					showController();
					mHandler.sendEmptyMessageDelayed(HIDE_CONTROLLER, 5 * 1000);
				}
			}
			else
			{
				dealview();
				mHandler.removeMessages(DEALVIEW);
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			TLog.log("player_dev", "onDoubleTap");
			// Only PLAY_PAUSE resumes; every other state counts as playing and pauses, with a
			// toast when in full screen.
			if(mVideoState == VideoState.PLAY_PAUSE)
			{
				mPlayListener.startPlayOnClick(true);
				mVideoState = VideoState.PLAY_START;
				mStartPauseButton.setImageDrawable(setbg("control_icon_pause_n.png", "control_icon_pause_n.png",
						DIRECTORY.CONTROLLERBASE));
			}
			else
			{
				mPlayListener.startPlayOnClick(false);
				mVideoState = VideoState.PLAY_PAUSE;
				mStartPauseButton.setImageDrawable(setbg("control_icon_play_n.png", "control_icon_play_n.png",
						DIRECTORY.CONTROLLERBASE));
				if (mIsfullScreen)
				{
					UIUtil.showToast(getContext(), "已暂停", false);
				}
			}
			return true;
		}
	}
	
	/**
	 * Registered on attach; when the system volume changes, it tells the ShowMoreView installed by
	 * startInit to refresh its audio display.
	 */
	private class MyVolumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //音量变化时通知更多面板刷新
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION"))
            {
                if(mShowMoreLayout != null)
                {
                	((ShowMoreView)mShowMoreLayout).updateAudio();
                }
            }
        }
    }
	
	/**
	 * Builds the hidden, centred 90 x 80 dp volume overlay: an icon above a percentage label, both
	 * changed by the vertical scroll gesture.
	 */
	private void VoiceGestureUI()
	{
		mVoiceLayout = new LinearLayout(mContext);
		mVoiceLayout.setGravity(Gravity.CENTER);
		
		LinearLayout vl = new LinearLayout(mContext);
		vl.setGravity(Gravity.CENTER);
		AndroidNewApi.setBackgroundCompat(vl, Utils.DRAWABLEFROMASSETS("ic_player_controller_bg_new.9.png",
				DIRECTORY.COMMON, mContext, Utils.sDensity / 2));
		vl.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		
		dragTime = new ImageView(mContext);
		dragTime.setImageDrawable(Utils.DRAWABLEFROMASSETS("control_volume_center.png",
				DIRECTORY.CONTROLLERBASE, mContext, Utils.sDensity / 2));
		vl.addView(dragTime,lp);
		
		mTimeView = new TextView(mContext);
		mTimeView.setText("8%");
		mTimeView.setTextColor(Color.WHITE);
		mTimeView.setTextSize(14);
		lp.topMargin = (int)(4 * Utils.sDensity);
		vl.addView(mTimeView,lp);
		
		LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams((int)(90 * Utils.sDensity),(int)(80 * Utils.sDensity));
		vp.gravity = Gravity.CENTER;
		mVoiceLayout.addView(vl, vp);
		
		LinearLayout.LayoutParams mVoiceLayoutP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		mVoiceLayoutP.gravity = Gravity.CENTER;
		mVoiceLayout.setVisibility(View.GONE);
		addView(mVoiceLayout, mVoiceLayoutP);
		
		
	}
	
	/**
	 * Builds the hidden seek overlay with the same geometry: a direction arrow above the target
	 * time, both filled in by seekRel.
	 */
	private void ProgressUI(){
		mGesturePlayLayout = new LinearLayout(mContext);
		mGesturePlayLayout.setGravity(Gravity.CENTER);
		
		LinearLayout vl = new LinearLayout(mContext);
		vl.setGravity(Gravity.CENTER);
		AndroidNewApi.setBackgroundCompat(vl, Utils.DRAWABLEFROMASSETS("ic_player_controller_bg_new.9.png",
				DIRECTORY.COMMON, mContext, Utils.sDensity / 2));
		vl.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		
		gesture = new ImageView(mContext);
		vl.addView(gesture,lp);
		
		mProgeressView = new TextView(mContext);
		mProgeressView.setText("00:00");
		mProgeressView.setTextColor(Color.WHITE);
		mProgeressView.setTextSize(14);
		lp.topMargin = (int)(4 * Utils.sDensity);
		vl.addView(mProgeressView,lp);
		
		LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams((int)(90 * Utils.sDensity),(int)(80 * Utils.sDensity));
		pp.gravity = Gravity.CENTER;
		mGesturePlayLayout.addView(vl, pp);
		
		LinearLayout.LayoutParams mGesturePlayLayoutP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		mGesturePlayLayoutP.gravity = Gravity.CENTER;
		mGesturePlayLayout.setVisibility(View.GONE);
		addView(mGesturePlayLayout, mGesturePlayLayoutP);
		
	}

	/**
	 * Turns a horizontal drag fraction into a seek target and shows it on the overlay and the seek
	 * bar; the target is sent only on ACTION_UP.
	 */
	private void seekRel(float percent)
	{
		if(mPlayListener != null)
		{
			long totlePlayTime = mPlayListener.getTotlePlayTime();
			// && binds tighter than ||, so this reads total == 0 && ((percent < 0 && idle) ||
			// ended): without a known total, a backward drag while idle or any drag after the end
			// just hides the overlays.
			if(totlePlayTime == 0
					&& (percent < 0 && mVideoState == VideoState.PLAY_IDLE || mVideoState == VideoState.PLAY_END))
			{
				if(mGesturePlayLayout.getVisibility() != View.GONE)
				{
					mGesturePlayLayout.setVisibility(View.GONE);
				}
				if(mVoiceLayout.getVisibility() != View.GONE)
				{
					mVoiceLayout.setVisibility(View.GONE);
				}
			}
			else
			{
				long playPostion = mPlayListener.getPlayPostion();
				if(playPostion < 0)
				{
					playPostion = 0;
				}
				// 长视频按总时长比例拖动，短视频按固定时长拖动
				if(totlePlayTime > 2 * 60 * 1000)
				{
					// Over 2 minutes, a full-width drag covers a quarter of the total times 1.01:
					// a 0.25-width drag on a 600000 ms video moves 600000 / 4 * 0.25 * 1.01 =
					// 37875 ms from the current position.
					mNewPosition = (long) (totlePlayTime / 4 * percent * 1.01f) + playPostion;
				}
				else
				{
					// Up to 2 minutes, a full-width drag covers 4 minutes, so 0.25 of the width
					// moves 60000 ms.
					mNewPosition = (long) (4.0f * percent * 60 * 1000) + playPostion;
				}
				// The arrow compares the target before clamping.
				if(mNewPosition > playPostion)
				{
					gesture.setImageDrawable(Utils.DRAWABLEFROMASSETS("img_drag_forward.png",
							DIRECTORY.CONTROLLERBASE, mContext, Utils.sDensity / 2));
				}
				else
				{
					gesture.setImageDrawable(Utils.DRAWABLEFROMASSETS("img_drag_back.png",
							DIRECTORY.CONTROLLERBASE, mContext, Utils.sDensity / 2));
				}
				// The target is kept in [0, total - 3000]. The zero floor is checked last, so it
				// wins for a total under 3000 ms.
				if(mNewPosition > totlePlayTime - 3 * 1000)
				{
					mNewPosition = totlePlayTime - 3 * 1000;
				}
				if(mNewPosition < 0)
				{
					mNewPosition = 0;
				}
				// 97875 ms is shown as "01:37".
				mProgeressView.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, mNewPosition / 1000 / 60, mNewPosition / 1000 % 60));
				if(totlePlayTime > 0)
				{
					// The seek bar follows the target in tenths of a percent; with a zero total
					// the bar is left as is, since the ratio cannot be formed.
					mPlaySeekBar.setProgress((int) (mNewPosition * 1000 / totlePlayTime));
				}
			}
		}
	}

	/**
	 * Replaces any pending message of that code, so only one delay runs; repeated taps keep
	 * pushing the auto-hide 5 s later.
	 */
	private void resetMessage(int what, long delay)
	{
		if(mHandler != null)
		{
			mHandler.removeMessages(what);
			mHandler.sendEmptyMessageDelayed(what, delay);
		}
	}
	
	/**
	 * After an ad, sets PLAY_PAUSE so the next button press starts playback, and shows the
	 * controller if hidden; the icon is left as it is.
	 */
	@Override
	public void Adcomplete()
	{
		if(mStartPauseButton != null)
		{
			mVideoState = VideoState.PLAY_PAUSE;
		}
		if(mControllerLayout.getVisibility() != View.VISIBLE)
		{
			showController();
		}
	}

	@Override
	public void addViewTo(ViewGroup parent)
	{
		parent.addView(this);
	}

	/**
	 * false hides the danmu toggle while keeping its space, and clears mIsHaveDanmu. true marks
	 * danmu available and, in full screen, shows the toggle and starts danmu if the user left it
	 * on. Without danmu in the config, nothing changes.
	 */
	@Override
	public void preparedDanmu(boolean danmu)
	{
		if(!danmu && mConfig.mHaveDanmu && mDanmu != null)
		{
			mDanmu.setVisibility(View.INVISIBLE);
			mIsHaveDanmu = false;
		}
		else if(mConfig.mHaveDanmu && mDanmu != null)
		{
			if(mIsfullScreen)
			{
				mDanmu.setVisibility(View.VISIBLE);
				if(mIsBullet && mPlayListener != null)
				{
					mPlayListener.startDanmu();
				}
			}
			mIsHaveDanmu = true;
		}
	}
	
	/**
	 * Adds v, then raises each overlay in turn; every bringChildToFront moves a child to the top,
	 * so v ends below them all and the volume overlay ends topmost.
	 */
	@Override
	public void addTheView(View v)
	{
		this.addView(v);
		this.bringChildToFront(mTitleLayout);
		this.bringChildToFront(mControllerLayout);
		this.bringChildToFront(mShowMoreLayout);
		this.bringChildToFront(mDefnLayout);
		this.bringChildToFront(mGesturePlayLayout);
		this.bringChildToFront(mVoiceLayout);
	}

	/**
	 * True while a definition or more panel is open; single taps then close the panel instead of
	 * toggling the controller.
	 */
	private boolean mFixController = false;

	@Override
	public void preparedDlna(boolean dlna)
	{
		if(dlna)
		{
			this.mHandler.sendEmptyMessage(ALLOCDLNA);
		}
		else
		{
			this.mHandler.sendEmptyMessage(DEALLOCDLNA);
		}
	}
	
	/**
	 * The null check prevents a second registration; a failing registration is ignored and
	 * mVolumeReceiver stays set.
	 */
	private void registerReceiver()
	{
		if(mVolumeReceiver == null)
		{
			mVolumeReceiver = new MyVolumeReceiver();
			IntentFilter filter = new IntentFilter();
	        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
	        try {
	            mContext.registerReceiver(mVolumeReceiver, filter);
	        } catch (Exception e) {
	        }
		}
	}
	
	private void unRegisterReceiver()
	{
		if(mVolumeReceiver != null)
		{
			try
	        {
	        	mContext.unregisterReceiver(mVolumeReceiver);
	        } catch (Exception e){
	        }
	        // Cleared so that the next attach registers a fresh receiver.
	        mVolumeReceiver = null;
		}
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		unRegisterReceiver();
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		registerReceiver();
		super.onAttachedToWindow();
	}

	/**
	 * In portrait the host forwards touches here; it always returns false so the host goes on with
	 * its own handling.
	 */
	@Override
	public boolean dealTouch(MotionEvent event)
	{
		if(Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT)
		{
			onTouchEvent11(event);
		}
		return false;
	}

	@Override
	public void pausePlaying()
	{
		// Brings the icon and state in line with a pause made elsewhere, without calling the
		// listener.
		if(null != mStartPauseButton)
		{
			mStartPauseButton.setImageDrawable(setbg("control_icon_play_n.png", "control_icon_play_s.png",
					DIRECTORY.CONTROLLERBASE));
			mVideoState = VideoState.PLAY_PAUSE;
		}
	}

	@Override
	public void resumePlaying()
	{
		// The resume counterpart: pause icon and PLAY_START, again without calling the listener.
		if(null != mStartPauseButton)
		{
			mStartPauseButton.setImageDrawable(setbg("control_icon_pause_n.png", "control_icon_pause_s.png",
					DIRECTORY.CONTROLLERBASE));
			mVideoState = VideoState.PLAY_START;
		}
	}

	@Override
	public boolean isDanmuOpen()
	{
		return mIsBullet;
	}

	@Override
	public boolean isFixController()
	{
		return mFixController;
	}

	@Override
	public void updateView(boolean full)
	{
		// The new flag takes effect in the rebuild that the posted UPDATAUI message runs later,
		// not at once.
		this.mIsBeforeStart = full;
		if(null != this.mHandler)
		{
			Message mes = new Message();
			mes.what = UPDATAUI;
			mes.arg1 = STARTCHANGE;
			this.mHandler.sendMessage(mes);
		}
	}

	@Override
	public void setViewVisibility(int visibility)
	{
		setVisibility(visibility);
	}
}
