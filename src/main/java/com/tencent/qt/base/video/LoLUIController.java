/*
 * Extends the player UIController with progress-only and hidden-progress modes, a fullscreen flag
 * and extra listener callbacks. The mode flags are stored here and pushed into the LoLUIManager
 * when createUiManager builds it, and again whenever a setter runs while a manager exists.
 * Controller show/hide becomes onPreviewEnd/onPreviewStart on a LolMediaPlayerListener, and each
 * schedule tick becomes onProgress. Without the fullscreen flag, enterFullScreen pauses and hands
 * playback to VideoPlayer at the current position, then relays that player's state changes back to
 * mediaPlayerListener.
 */
package com.tencent.qt.base.video;

import android.app.Activity;
import android.content.Context;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.video.player.PlayerManager;
import com.tencent.video.player.VideoPlayer;
import com.tencent.video.player.uicontroller.LolMediaPlayerListener;
import com.tencent.video.player.uicontroller.UIController;
import com.tencent.video.player.uicontroller.UIControllerListener;
import com.tencent.video.player.uicontroller.UIManager;
import com.tencent.video.player.uicontroller.playerController.PlayControllerViewListener;
import com.tencent.video.player.uicontroller.playerController.api.IMediaControllerView;

public class LoLUIController extends UIController {

    private static String TAG = LoLUIController.class.getSimpleName();

	private boolean resumeFlag = false;

	private boolean onlyShowDefaultProgress;
	private boolean hideDefaultProgress;
	private boolean fullScreen = false;
	
	/**
	 * Sets the fullscreen flag so enterFullScreen takes the base path and exitFullScreen acts,
	 * hides the extra progress bar, and leaves progress-only mode off.
	 */
	public static LoLUIController createFullScreenController(Activity activity) {
		LoLUIController controler=new LoLUIController(activity,false);
		controler.setFullScreenFlag(true);
		controler.setHideDefaultProgress(true);
		return controler;
	}
	public void setFullScreenFlag(boolean b){
		fullScreen = b;
	}

	public LoLUIController(Activity activity) {
		super(activity);
	}

	public LoLUIController(Activity activity, boolean isOnlyShowProgress) {
		super(activity);
		setOnlyShowDefaultProgress(isOnlyShowProgress);
	}

	@Override
	protected UIManager createUiManager(final Context context, UIControllerListener uiControllerListener) {
		LoLUIManager mUIManager = new LoLUIManager(context, uiControllerListener);
		mUIManager.setScheduleUpdateTimeListener(new IMediaControllerView.ScheduleUpdateTimeListener() {
			@Override
			public void onScheduleUpdate() {
				// Fires on every controller time update and reports vid, position and duration;
				// the listener may not be set yet, hence the null check.
				if (mediaPlayerListener != null) {
					mediaPlayerListener.onProgress(getVid(), getCurrentPosition(), getDuration());
				}
			}
		});
		mUIManager.setOnlyShowDefaultProgress(onlyShowDefaultProgress);
		mUIManager.setHideDefaultProgress(hideDefaultProgress);
		setControllerListener(mUIManager);
		return mUIManager;
	}

	public void setOnlyShowDefaultProgress(boolean isOnlyShowProgress) {
		this.onlyShowDefaultProgress = isOnlyShowProgress;
		// Until createUiManager has run, uiManager is null and only the field is set;
		// createUiManager copies the field into the manager it builds. The cast holds because that
		// method always creates a LoLUIManager.
		if (uiManager != null) {
			((LoLUIManager)uiManager).setOnlyShowDefaultProgress(isOnlyShowProgress);
		}
	}


	public void setHideDefaultProgress(boolean hideDefaultProgress) {
		this.hideDefaultProgress = hideDefaultProgress;
		if (uiManager != null) {
			((LoLUIManager)uiManager).setHideDefaultProgress(hideDefaultProgress);
		}
	}


	public void setControllerListener(LoLUIManager mUIManager) {
		if (mUIManager != null) {
			// Mapping: controls shown calls onPreviewEnd and controls hidden calls onPreviewStart;
			// a listener that is not a LolMediaPlayerListener receives neither.
			mUIManager.setPlayControllerViewListener(new PlayControllerViewListener() {
				@Override
				public void show() {
					if (mediaPlayerListener instanceof LolMediaPlayerListener) {
						((LolMediaPlayerListener)mediaPlayerListener).onPreviewEnd();
					}
				}

				@Override
				public void hide() {
					if (mediaPlayerListener instanceof LolMediaPlayerListener) {
						((LolMediaPlayerListener)mediaPlayerListener).onPreviewStart();
					}
				}
			});
		}
	}

	public long getDuration() {
		// Returns 0 when no media player exists yet.
		return getMediaPlayer() != null ? getMediaPlayer().getDuration() : 0;
	}

    public void exitFullScreen() {
        // Uses the fullScreen field from setFullScreenFlag, not the current display state.
        if (fullScreen) {
            setFullScreen(false);
        }
    }

	@Override
	public void setFullScreen(boolean fullScreen) {
		super.setFullScreen(fullScreen);
		if (fullScreen) {
			// Records the NewsVideoFullscreen trace event only when entering fullscreen, not when
			// leaving.
			MtaHelper.traceEvent("NewsVideoFullscreen");
		}
	}

	@Override
	public void enterFullScreen(TVK_PlayerVideoInfo tvkPlayerVideoInfo) {
		if (fullScreen) {
			super.enterFullScreen(tvkPlayerVideoInfo);
		} else {
			TLog.debug(TAG, "goToFunllScreen getCurrentPostion:" + getCurrentPosition());
			// Pauses this player first, then starts VideoPlayer at getCurrentPosition, so the
			// other player picks up from the point where this one stopped.
			pause();
			VideoPlayer.getInstance().play(activity, "", playerVideoInfo.getVid(),
					LoLUIController.toVideoType(playType), Long.valueOf(userInfo.getUin()).longValue(), getCurrentPosition(), fromSource, new VideoPlayer.OnPlayChangeListener() {
				@Override
				public void onPlayStateChanged(VideoPlayer.PlayerState prvState, VideoPlayer.PlayerState curState, long playTime) {
					// Only transitions out of PAUSE are relayed: PAUSE to COMPLETE calls
					// onBufferingChanged(vid, true), and any other target calls onVideoSwitched
					// with the flag (curState == RESUM) and the reported play time.
					if (mediaPlayerListener != null && prvState == VideoPlayer.PlayerState.PAUSE) {
						if (curState == VideoPlayer.PlayerState.COMPLETE) {
							mediaPlayerListener.onBufferingChanged(playerVideoInfo.getVid(), true);
						}
						else {
							mediaPlayerListener.onVideoSwitched(playerVideoInfo.getVid(), curState == VideoPlayer.PlayerState.RESUM, playTime);
						}
					}
				}

			});
		}
	}

	public static PlayerManager.VideoType toVideoType(int playType) {
		// Example: a playType equal to VIDEO_TYPE_LIVE's ordinal maps to LIVE; every other value,
		// including unknown ones, maps to VOD.
		return playType == PlayerManager.VideoType.VIDEO_TYPE_LIVE.ordinal() ? PlayerManager.VideoType.VIDEO_TYPE_LIVE : PlayerManager.VideoType.VIDEO_TYPE_VOD;
	}

	@Override
	public void configListeners() {
		super.configListeners();
		// The seek-complete listener set here only logs the position and duration after a seek.
		mediaPlayer.setOnSeekCompleteListener(new TVK_IMediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(TVK_IMediaPlayer tvk_iMediaPlayer) {
				TLog.debug(TAG, "onSeekComplete getCurrentPostion:" + tvk_iMediaPlayer.getCurrentPostion() + " getDuration:" + tvk_iMediaPlayer.getDuration());
			}
		});
	}

    /**
     * Moves playback to PLAY_IDLE: the seek position is reset to 0 so the next open starts at the
     * beginning, loading is hidden and the UI is told that playback stopped. Any exception is
     * printed and swallowed, so callers carry on regardless.
     */
    public void stopToIdle() {
        TLog.debug("lisi_video", "stopVideo");
        try {
            dismissNetworkDialog();
            if (mediaPlayer != null) {

                seekPosition = 0;
                
               
                TLog.info(TAG, " zhangsan mMediaPlayer.stopVideo() start");
                stopPlayer();
                
                TLog.info(TAG, " zhangsan mMediaPlayer.stopVideo() end");
            }
            playState = PLAY_STATE.PLAY_IDLE;
            if (uiManager != null) {
                uiManager.hideLoading();
                uiManager.onPlaybackChanged(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public void onPaused() {
		super.onPaused();
		// Saves the paused position as the seek position; getMediaPlayer must be non-null here, or
		// this throws.
		setSeekPosition(getMediaPlayer().getCurrentPostion());
		if (mediaPlayerListener != null) {
			mediaPlayerListener.onUrlChanged(getVid());
		}
	}

	@Override
	public void onResumed() {
		super.onResumed();
		if (mediaPlayerListener != null) {
			// Reported after the base resume; LolTencentVideoFragment uses onVideoStart to hide
			// its cover image.
			mediaPlayerListener.onVideoStart(getVid());
		}
	}
}
