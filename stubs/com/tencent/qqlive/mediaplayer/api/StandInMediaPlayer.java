// Part of the stand-in for the video player SDK (com.tencent.qqlive.mediaplayer.api), which cannot
// be had: a TVK_IMediaPlayer handing on to android.media.MediaPlayer, drawing into a
// TVK_PlayerVideoView. A URL plays as given. A video id is turned into a URL by the setting the run
// gives, the system property "tvk.video.url" with "%s" standing for the id (for example the backend
// stand-in's HTTP port); without it, opening a video id reports an error. The player reports
// preparing, net video info, prepared, size changes, seek completion, completion and errors.
// No bullet comments, recommendations or frame capture are served.
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView;

class StandInMediaPlayer implements TVK_IMediaPlayer {

	static final String URL_PROPERTY = "tvk.video.url";
	static final int ERROR_TYPE_OPEN = 101;
	static final int ERROR_TYPE_PLAY = 102;

	private enum State {IDLE, PREPARING, PREPARED, PLAYING, PAUSED, COMPLETED, STOPPED, RELEASED}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private IVideoViewBase videoView;
	private MediaPlayer player;
	private State state = State.IDLE;
	private String url;
	private long startPosition;
	private int captureId;
	private boolean muted;

	private OnCompletionListener completionListener;
	private OnVideoPreparingListener preparingListener;
	private OnVideoPreparedListener preparedListener;
	private OnErrorListener errorListener;
	private OnNetVideoInfoListener netVideoInfoListener;
	private OnSeekCompleteListener seekCompleteListener;
	private OnVideoSizeChangedListener sizeChangedListener;
	private OnCaptureImageListener captureImageListener;
	private OnGetVideoPlayUrlListener playUrlListener;

	private final IVideoViewBase.IVideoViewCallBack surfaceCallBack = new IVideoViewBase.IVideoViewCallBack() {
		@Override
		public void onSurfaceCreated(Object surface) {
			if (player != null && surface instanceof SurfaceHolder) {
				player.setDisplay((SurfaceHolder) surface);
			}
		}

		@Override
		public void onSurfaceChanged(Object surface) {
		}

		@Override
		public void onSurfaceDestory(Object surface) {
			if (player != null) {
				player.setDisplay(null);
			}
		}
	};

	StandInMediaPlayer(Context context, IVideoViewBase videoView) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		updatePlayerVideoView(videoView);
	}

	@Override
	public void openMediaPlayer(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition,
			long startPositionMillis, long skipEndMillis) {
		String pattern = System.getProperty(URL_PROPERTY);
		String vid = videoInfo == null ? null : videoInfo.getVid();
		if (pattern == null || vid == null || vid.length() == 0) {
			notifyPreparing();
			notifyError(ERROR_TYPE_OPEN, -1, 0, "no address for video " + vid);
			return;
		}
		open(pattern.replace("%s", Uri.encode(vid)), startPositionMillis);
	}

	@Override
	public void openMediaPlayerByUrl(Context context, String url, long startPositionMillis, long skipEndMillis) {
		open(url, startPositionMillis);
	}

	private void open(String url, long startPositionMillis) {
		releasePlayer();
		this.url = url;
		this.startPosition = startPositionMillis;
		notifyPreparing();
		if (playUrlListener != null) {
			playUrlListener.onGetVideoPlayUrl(this, url);
		}
		final MediaPlayer mp = new MediaPlayer();
		player = mp;
		state = State.PREPARING;
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer p) {
				if (p != player) {
					return;
				}
				state = State.PREPARED;
				if (startPosition > 0) {
					p.seekTo((int) startPosition);
				}
				if (netVideoInfoListener != null) {
					TVK_NetVideoInfo info = new TVK_NetVideoInfo();
					info.setDuration(p.getDuration());
					netVideoInfoListener.onNetVideoInfo(StandInMediaPlayer.this, info);
				}
				if (preparedListener != null) {
					preparedListener.onVideoPrepared(StandInMediaPlayer.this);
				}
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer p) {
				state = State.COMPLETED;
				if (completionListener != null) {
					completionListener.onCompletion(StandInMediaPlayer.this);
				}
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer p, int what, int extra) {
				notifyError(ERROR_TYPE_PLAY, what, extra, StandInMediaPlayer.this.url);
				return true;
			}
		});
		mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer p) {
				if (seekCompleteListener != null) {
					seekCompleteListener.onSeekComplete(StandInMediaPlayer.this);
				}
			}
		});
		mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer p, int width, int height) {
				if (videoView instanceof TVK_PlayerVideoView) {
					((TVK_PlayerVideoView) videoView).setVideoSize(width, height);
				}
				if (sizeChangedListener != null) {
					sizeChangedListener.onVideoSizeChanged(StandInMediaPlayer.this, width, height);
				}
			}
		});
		try {
			mp.setDataSource(context, Uri.parse(url));
			if (videoView instanceof TVK_PlayerVideoView && videoView.isSurfaceReady()) {
				mp.setDisplay(((TVK_PlayerVideoView) videoView).getSurfaceHolder());
			}
			if (muted) {
				mp.setVolume(0f, 0f);
			}
			mp.prepareAsync();
		} catch (Exception e) {
			notifyError(ERROR_TYPE_OPEN, -1, 0, url);
		}
	}

	@Override
	public void updatePlayerVideoView(IVideoViewBase view) {
		if (videoView != null) {
			videoView.removeViewCallBack(surfaceCallBack);
		}
		videoView = view;
		if (view != null) {
			view.addViewCallBack(surfaceCallBack);
			if (player != null && view instanceof TVK_PlayerVideoView && view.isSurfaceReady()) {
				player.setDisplay(((TVK_PlayerVideoView) view).getSurfaceHolder());
			}
		}
	}

	@Override
	public void start() {
		if (player != null && (state == State.PREPARED || state == State.PAUSED || state == State.COMPLETED)) {
			player.start();
			state = State.PLAYING;
		}
	}

	@Override
	public void pause() {
		if (player != null && state == State.PLAYING) {
			player.pause();
			state = State.PAUSED;
		}
	}

	@Override
	public void stop() {
		if (player != null && state != State.IDLE && state != State.STOPPED) {
			try {
				player.stop();
			} catch (IllegalStateException ignored) {
			}
		}
		releasePlayer();
		state = State.STOPPED;
	}

	@Override
	public void stop(boolean keepLastFrame) {
		stop();
	}

	@Override
	public void release() {
		releasePlayer();
		if (videoView != null) {
			videoView.removeViewCallBack(surfaceCallBack);
		}
		state = State.RELEASED;
	}

	private void releasePlayer() {
		if (player != null) {
			MediaPlayer old = player;
			player = null;
			old.release();
		}
	}

	@Override
	public void seekTo(int positionMillis) {
		if (player != null && isPrepared()) {
			player.seekTo(positionMillis);
		} else {
			startPosition = positionMillis;
		}
	}

	@Override
	public boolean isPlaying() {
		return state == State.PLAYING;
	}

	@Override
	public boolean isPauseing() {
		return state == State.PAUSED;
	}

	@Override
	public long getDuration() {
		return player != null && isPrepared() ? player.getDuration() : 0;
	}

	@Override
	public long getCurrentPostion() {
		return player != null && isPrepared() ? player.getCurrentPosition() : 0;
	}

	@Override
	public int getVideoWidth() {
		return player != null && isPrepared() ? player.getVideoWidth() : 0;
	}

	@Override
	public int getVideoHeight() {
		return player != null && isPrepared() ? player.getVideoHeight() : 0;
	}

	private boolean isPrepared() {
		return state == State.PREPARED || state == State.PLAYING || state == State.PAUSED || state == State.COMPLETED;
	}

	/** One stream per video here: the new definition replays the same address from where it was. */
	@Override
	public void switchDefinition(String definition) {
		if (url != null) {
			open(url, getCurrentPostion());
		}
	}

	@Override
	public void setVideoScaleParam(int width, int height, float scale) {
	}

	@Override
	public void setXYaxis(int mode) {
	}

	@Override
	public boolean setOutputMute(boolean mute) {
		muted = mute;
		if (player != null) {
			player.setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
		}
		return true;
	}

	/** A surface's frames cannot be read back: the capture fails. */
	@Override
	public int captureImageInTime(int width, int height) {
		final int id = ++captureId;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (captureImageListener != null) {
					captureImageListener.onCaptureImageFailed(StandInMediaPlayer.this, id, -1);
				}
			}
		});
		return id;
	}

	@Override
	public void startPlayDanmu() {
	}

	@Override
	public void stopPlayDanmu() {
	}

	@Override
	public void pauseDownload() {
	}

	@Override
	public void resumeDownload() {
	}

	@Override
	public boolean getRecommandState() {
		return false;
	}

	private void notifyPreparing() {
		if (preparingListener != null) {
			preparingListener.onVideoPreparing(this);
		}
	}

	private void notifyError(final int type, final int code, final int extra, final String detail) {
		state = State.IDLE;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (errorListener != null) {
					errorListener.onError(StandInMediaPlayer.this, type, code, extra, detail, null);
				}
			}
		});
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener l) {
		completionListener = l;
	}

	@Override
	public void setOnVideoPreparingListener(OnVideoPreparingListener l) {
		preparingListener = l;
	}

	@Override
	public void setOnVideoPreparedListener(OnVideoPreparedListener l) {
		preparedListener = l;
	}

	@Override
	public void setOnErrorListener(OnErrorListener l) {
		errorListener = l;
	}

	/** The platform player's info codes mean other things than the SDK's: none are passed on. */
	@Override
	public void setOnInfoListener(OnInfoListener l) {
	}

	@Override
	public void setOnNetVideoInfoListener(OnNetVideoInfoListener l) {
		netVideoInfoListener = l;
	}

	/** Nothing here is paid for, so no permission ever times out. */
	@Override
	public void setOnPermissionTimeoutListener(OnPermissionTimeoutListener l) {
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
		seekCompleteListener = l;
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
		sizeChangedListener = l;
	}

	@Override
	public void setOnCaptureImageListener(OnCaptureImageListener l) {
		captureImageListener = l;
	}

	@Override
	public void setOnGetVideoPlayUrlListener(OnGetVideoPlayUrlListener l) {
		playUrlListener = l;
	}

	/** The stand-in has no player controls of its own, so no control is ever clicked. */
	@Override
	public void setOnControllerClickListener(OnControllerClickListener l) {
	}
}
