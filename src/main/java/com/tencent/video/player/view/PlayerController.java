/*
 * Runs the on-screen playback controls over a TVK media player. A top bar shows title, clock,
 * battery and network label; a bottom bar holds the seek bar, times, and the pause, definition,
 * download and share-menu buttons. Settings are read once from the VideoPlayer singleton at
 * construction, and the host later feeds in definitions, durations, play type and player info
 * through setters. A BroadcastReceiver updates the battery from system broadcasts and the clock
 * from a one-minute repeating alarm. Both are torn down on detach and set up again on reattach,
 * with isReleased keeping them in step.
 */
package com.tencent.video.player.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.common.log.TLog;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.video.player.PlayState;
import com.tencent.video.player.PlayerManager;
import com.tencent.video.player.R;
import com.tencent.video.player.VideoPlayer;
import com.tencent.video.player.share.PlayerSharePopupWindow;
import com.tencent.video.player.utils.VideoPlayerUtils;

import java.util.ArrayList;
import java.util.Timer;

public class PlayerController extends RelativeLayout {

    private VideoDefineView defineView;
    private PlayerSharePopupWindow sharePopupWindow;
    protected TVK_IMediaPlayer mediaPlayer;
    private ImageView pauseButton;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private TextView netTypeView;
    private SeekBar seekBar;
    private Button definitionButton;
    private ImageView backButton;
    private Button downloadButton;
    private ImageButton moreMenuButton;
    /**
     * Numeric code from VideoPlayerUtils.getVideoTypeCode; a value of 1 hides the seek bar and
     * blocks download.
     */
    private int videoType;//视频类型
    private int durationValue;//总时间
    private int currentTimeValue;//当前时间
    private ArrayList<TVK_NetVideoInfo.DefnInfo> definitions;//清晰度列表
    private TVK_NetVideoInfo.DefnInfo currentDefinition;//当前清晰度
    private String downloadUrl;//url任务下载地址
    private String playMode = "";
    protected View anchorView;
    protected Context context;
    private TextView timerView;//顶部时间view
    private AlarmManager alarmManager;//定时发送广播，更新时钟
    private PendingIntent alarmIntent;//延时定时等待事件
    private BatteryView batteryView;//顶部电池图标
    private VideoPlayer.ShareCallBack shareCallback;//分享回调 由外面传过来
    private VideoPlayer.DownloadCallBack downloadCallback;//下载回调 由外面传过来
    /**
     * Fixed at construction; decides whether initViews shows and wires the download button.
     */
    private boolean hasDownloadCallback = false;//外面是否设置了下载回调
    private PlayState playState;
    private Timer updateTimer;//时间刷新定时器
    private boolean isInitialized = false;
    private TVK_UserInfo userInfo = null;//播放信息
    private TVK_PlayerVideoInfo playerVideoInfo = null;//播放信息
    private VideoDefineView.DefineChecked changeDefnListener;
    /**
     * True between onDetachedFromWindow and the next onAttachedToWindow, so the alarm and receiver
     * are stopped and restarted only once each.
     */
    private boolean isReleased = false;//时钟广播和定时器已释放

    /**
     * Step order matters. Callbacks and the video type load before initViews, which reads
     * hasDownloadCallback and videoType. Views exist before startTimeUpdates and registerReceiver,
     * which write timerView and batteryView.
     */
    public PlayerController(Context context, View anchorView,
	    PlayState playState, TVK_IMediaPlayer mediaPlayer) {
	super(context);
	this.context = context;
	this.anchorView = anchorView;
	this.mediaPlayer = mediaPlayer;
	this.playState = playState;
	// 加载分享、下载回调
	loadPlayerCallbacks();
	// 初始化界面
	initViews();
	// 开始时间刷新
	startTimeUpdates();
	// 注册广播
	registerReceiver();
    }


    public String getPlayMode() {
	return playMode;
    }

    public void setPlayMode(String playMode) {
	this.playMode = playMode;
    }

    public TVK_NetVideoInfo.DefnInfo getPlayVideoDefinition() {
	return currentDefinition;
    }

    public void setPlayVideoDefinition(TVK_NetVideoInfo.DefnInfo aDefinition) {
	currentDefinition = aDefinition;
	// A null definition is stored but the button keeps its previous text.
	if (aDefinition != null) {
	    definitionButton.setText(aDefinition.getmDefnName());
	}
    }

    public void setChangeDefnListener(final VideoDefineView.DefineChecked changeDefnListener) {
	this.changeDefnListener = changeDefnListener;
    }

    /**
     * Takes a snapshot of the VideoPlayer singleton. Later changes there are not seen, except that
     * the download click reads the download callback again.
     */
    private void loadPlayerCallbacks(){
        shareCallback = VideoPlayer.getInstance().getShareCallBack();
        downloadCallback = VideoPlayer.getInstance().getDownloadCallBack();
        if(downloadCallback != null){
            hasDownloadCallback = true;
        }
        downloadUrl = VideoPlayer.getInstance().getUrl();
        videoType = VideoPlayerUtils.getVideoTypeCode(VideoPlayer.getInstance().getVideoType());
    }

	private void startTimeUpdates() {
		// 初始化时间
        updateClock();
		// Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on each call. A
		// second call from onAttachedToWindow therefore replaces the earlier repeating alarm
		// rather than adding another.
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// setPackage limits delivery of the broadcast to this app's own receivers.
		Intent i = new Intent("action_updata_time").setPackage(context.getPackageName());
		alarmIntent = PendingIntent.getBroadcast(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// 每分钟发送一次广播刷新时钟
		long firstTime = SystemClock.elapsedRealtime();
		// ELAPSED_REALTIME does not wake the device, so ticks missed while it sleeps arrive when
		// it wakes.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, firstTime, 60 * 1000, alarmIntent);
	}
	
	
	public void setNetType(boolean aIsWIFI){
		if(aIsWIFI){
			netTypeView.setVisibility(View.VISIBLE);
		}else{
			netTypeView.setVisibility(View.GONE);
		}
	}
	
	private void setSeenBarState(boolean aIsVisibility){
		if(aIsVisibility){
			seekBar.setVisibility(View.VISIBLE);
			currentTimeView.setVisibility(View.VISIBLE);
			totalTimeView.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the views' layout space, so neighbouring views do not shift.
			seekBar.setVisibility(View.INVISIBLE);
			currentTimeView.setVisibility(View.INVISIBLE);
			totalTimeView.setVisibility(View.INVISIBLE);
		}
	}

	private int calcSeekPosition(SeekBar aSeekBar) {
		// Progress runs 0 to 1000, and dividing by 10 first truncates it to a whole percent.
		// Progress 537 gives 53, so a duration of 200000 yields 106000 in the player's duration
		// units.
		int position = (int) (aSeekBar.getProgress() / 10
				* mediaPlayer.getDuration()) / 100;
		return position;
    }

	/** 初始化界面 */
	private void initViews() {
		// Inflates into this layout; the controller starts GONE until the host makes it visible.
		LayoutInflater.from(context).inflate(R.layout.controller_pannel_new, this);
		this.setVisibility(View.GONE);

		netTypeView = (TextView) findViewById(R.id.tv_net_type);
		setNetType(false);

		timerView = (TextView) findViewById(R.id.tv_timer);
		batteryView = (BatteryView) findViewById(R.id.battery_view);

		TextView titleView = (TextView) findViewById(R.id.tv_title);
        String title = VideoPlayer.getInstance().getTitle();
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }

		totalTimeView = (TextView) findViewById(R.id.total_time);
		currentTimeView = (TextView) findViewById(R.id.current_time);
		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		// Live video (code 1) gets no visible seek bar and no seek listener.
		if (videoType == 1) {
			setSeenBarState(false);
		} else {
			setSeenBarState(true);
			seekBar.setMax(1000);
			seekBar.setProgress(0);
			// Seeks only when the finger lifts, not on every progress change during a drag.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					TLog.log("PlayerActivity", "onStopTraking");
					int seekPostion = calcSeekPosition(seekBar);
					mediaPlayer.seekTo(seekPostion);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
				}
			});
		}

		pauseButton = (ImageView) findViewById(R.id.pause);

		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// State 0 ignores taps. States 2 and 3 toggle to each other through pause and
				// start, and any other value does nothing.
				if (playState.getState() == 0) {
					return;
				}
				if (playState.getState() == 2) {
					playState.setState(3);
					mediaPlayer.pause();
					pauseButton.setImageDrawable(getResources().getDrawable(
							R.drawable.control_icon_play));
				} else if (playState.getState() == 3) {
					playState.setState(2);
					mediaPlayer.start();
					pauseButton.setImageDrawable(getResources().getDrawable(
							R.drawable.control_icon_pause));
				}

			}
		});

		definitionButton = (Button) findViewById(R.id.btn_definition);
		// 因为要等播放器初始化好后再设置可点
		definitionButton.setText("");
		// Stays disabled and grey until setDefinitionsArrayList supplies a non-empty list.
		definitionButton.setEnabled(false);
		definitionButton.setTextColor(getResources().getColor(R.color.gray));

		definitionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh menu is built on each click so it lists the latest definitions and
				// highlights currentDefinition; any previous menu is closed first.
				if (defineView != null) {
					defineView.dismiss();
				}
				defineView = new VideoDefineView(definitionButton, definitions,
						currentDefinition, changeDefnListener);

                setVisibility(View.GONE);

				if (!defineView.isShowing()) {
					defineView.showMenu();
				}
			}
		});

		backButton = (ImageView) findViewById(R.id.img_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mediaPlayer.stop();
				// The timer from setTimer is cancelled only for non-live video in state 2 or
				// higher. The cast below requires the Context to be an Activity.
				if(videoType != 1 && playState.getState() >= 2){
					if(updateTimer != null)
						updateTimer.cancel();
				}
				((Activity) context).finish();
			}
		});
		downloadButton = (Button) findViewById(R.id.download);
		downloadButton.setVisibility(View.GONE);
		if(hasDownloadCallback){
		    downloadButton.setVisibility(View.VISIBLE);
		    downloadButton.setOnClickListener(new View.OnClickListener() {

		        @Override
		        public void onClick(View v) {
		            // The checks run in order: network first, then live video, then the download
		            // action.
		            if (!VideoPlayerUtils.isNetworkConnected(context)) {
		                Toast.makeText(context, "网络异常，请稍后重试！", Toast.LENGTH_LONG).show();
		                return;
		            }
		            if (videoType == 1) {
				    Toast toast = Toast.makeText(context, "直播视频不支持下载！",
							    Toast.LENGTH_LONG);
		                toast.setGravity(Gravity.CENTER, 0, 0);
		                toast.show();
		                return;
		            }

		            // Player info given through setPlayerinfo takes precedence. Only without it is
		            // the URL passed to the download callback, which is fetched again from the
		            // singleton at click time.
		            if(playerVideoInfo != null){
		                try {
		                    mediaPlayer.openMediaPlayer(context,
		                            userInfo, playerVideoInfo,
		                            "", 0L, 0L);
		                } catch (IllegalArgumentException e) {
		                    e.printStackTrace();
		                }
		            }else if(!TextUtils.isEmpty(downloadUrl)){
		                VideoPlayer.DownloadCallBack downloadCallback = VideoPlayer.getInstance().getDownloadCallBack();
		                if(downloadCallback != null){
		                    downloadCallback.onDownload(downloadUrl);
		                }
		            }
		        }
		    });
		}

		moreMenuButton = (ImageButton) findViewById(R.id.btn_more_menu);
		moreMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The controller hides itself before the share popup opens.
				setVisibility(View.GONE);
				showMoreMenu();
			}
		});
	}

	/** 底部更多点击事件 */
	private AdapterView.OnItemClickListener shareItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
				sharePopupWindow.dismiss();
			}
			// Each share item's view must carry an Integer tag that is passed on as the platform.
			int platform = (Integer) view.getTag();
			if(shareCallback != null){
                shareCallback.onShare(platform);
            }
		}
	};

	/** 展示分享的view */
	private void showMoreMenu() {
		// Only one share popup is kept; the old one is dismissed before a new one replaces it.
		if (sharePopupWindow != null) {
			sharePopupWindow.dismiss();
		}

		boolean hasShareCallBack = false;
		if(shareCallback != null){
		    hasShareCallBack = true;
        }
		// The popup is told whether a share callback exists.
		sharePopupWindow = new PlayerSharePopupWindow(context, moreMenuButton, shareItemClickListener, hasShareCallBack);
		sharePopupWindow.show();
	}

	public void setCurrentTime(int aCurrentTime, int aDuration) {
		currentTimeValue = aCurrentTime;
		durationValue = aDuration;
	}

	public void refreshPlayIcon() {
		if (playState != null) {
			// State 3 shows the play icon; every other state shows the pause icon.
			if (playState.getState() == 3) {
				pauseButton.setImageDrawable(getResources().getDrawable(
						R.drawable.control_icon_play));
			} else {
				pauseButton.setImageDrawable(getResources().getDrawable(
						R.drawable.control_icon_pause));
			}
		}
	}

	public void setControllerType(PlayerManager.PlayType aPlayType) {
		// VID hides download and the seek bar for live video only. URL hides definition and, for
		// live video, the seek bar. LOCAL hides definition and download. The icon is then
		// refreshed to match playState.
		if (aPlayType == PlayerManager.PlayType.PLAY_TYPE_VID) {
			if (videoType == 1) {
				downloadButton.setVisibility(View.GONE);
				setSeenBarState(false);
			}
		} else if (aPlayType == PlayerManager.PlayType.PLAY_TYPE_URL) {
			definitionButton.setVisibility(View.GONE);
			if (videoType == 1) {
				setSeenBarState(false);
			}
		} else if (aPlayType == PlayerManager.PlayType.PLAY_TYPE_LOCAL) {
			definitionButton.setVisibility(View.GONE);
			downloadButton.setVisibility(View.GONE);
		}
		refreshPlayIcon();
	}
	/**
	 * 设置清晰度数情组
	 */
	public void setDefinitionsArrayList(
			ArrayList<TVK_NetVideoInfo.DefnInfo> aDefinitions) {
		definitions = aDefinitions;
		// A null or empty list leaves the button as it is; nothing here disables it again.
		if (definitions != null && definitions.size() > 0) {
			definitionButton.setEnabled(true);
			definitionButton.setTextColor(getResources().getColor(R.color.white));
		}
	}

	public void setTotalTime(int aDuration) {
	    // Takes milliseconds: 125000 shows 02:05. Minutes do not roll into hours, so 3725000 shows
	    // 62:05.
	    totalTimeView.setText(String.format("%02d:%02d", aDuration / 1000 / 60, aDuration / 1000 % 60));
	}

	public void setTimer(Timer aTimer) {
		// Only the back button reads this timer, to cancel it.
		updateTimer = aTimer;
	}

	public SeekBar getSeekBar() {
		return seekBar;
	}

	/************************** 广播部分 *************************************************************/

	private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The battery level is scaled to a percent: level 45 with scale 50 gives 90. A missing
			// scale extra defaults to 100.
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				int batteryT = level * 100 / scale;
				batteryView.setPower(batteryT);
			} else if (intent.getAction().equals(
					"action_updata_time")) {
				updateClock();
			}
		}
	};

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction("action_updata_time");
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level at once and
		// the battery icon fills without waiting for a change.
		context.registerReceiver(timeReceiver, filter);
	}

	/** 更新时间 */
	private void updateClock() {
		// hh is a 12-hour field with no AM/PM marker, so 14:05 shows as 02:05.
		CharSequence timeString = DateFormat.format("hh:mm", System.currentTimeMillis());
		timerView.setText(timeString);
	}

	/**
	 * Stored for the download button's openMediaPlayer call.
	 */
	public void setUserinfo(TVK_UserInfo aUserInfo) {
		userInfo = aUserInfo;
	}

	public void setPlayerinfo(TVK_PlayerVideoInfo aPlayerinfo) {
		playerVideoInfo = aPlayerinfo;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the clock alarm and receiver only after a detach released them, so the first
		// attach after construction does not register a second time.
		if (isReleased) {
			isReleased = false;
			startTimeUpdates();
			registerReceiver();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Releases both once per detach; unregistering a receiver that is not registered would
		// throw.
		if (!isReleased) {
			isReleased = true;
			alarmManager.cancel(alarmIntent);
			context.unregisterReceiver(timeReceiver);
		}
	}

}
