/*
 * Plays one video, given by the VID argument, inline in a fragment with a cover image over it.
 * onCreate reads the arguments, and onCreateView builds a LoLUIController with the fullscreen flag
 * plus the cover helper, shows the cover and then tries to auto-play. Player callbacks switch
 * between cover and video, and they toggle the host's title bar only when ARG_HIDE_TITLE was set
 * and the host is a BaseNavigationBarActivity. Becoming invisible pauses playback, becoming
 * visible resumes it, and destroying the view stops it.
 */
package com.tencent.qt.base.video;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.base.FragmentEx;
import com.tencent.common.base.title.BaseNavigationBarActivity;
import com.tencent.common.log.TLog;
import com.tencent.common.util.NetWorkHelper;
import com.tencent.imageloader.core.assist.FailReason;
import com.tencent.imageloader.core.listener.ImageLoadingListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qt.base.Backable;
import com.tencent.qt.base.EnvVariable;
import com.tencent.video.player.PlayerManager;
import com.tencent.video.player.R;
import com.tencent.video.player.uicontroller.LolMediaPlayerListener;

import org.greenrobot.eventbus.EventBus;

public class LolTencentVideoFragment extends FragmentEx implements Backable  {

	public static String KEY_VID="VID";
	public static String KEY_VIDEO_PIC="VIDEO_PIC";
	public static String KEY_HIDE_TITLE="ARG_HIDE_TITLE";


	private String vid;
	private String picUrl;
	private ViewGroup container;
	private LoLUIController uiController;
	private LolVideoImgHepler imgHelper;
	private boolean defaultImageShown=false;
	private boolean hideTitle=false;
	private boolean showImageOnLoad = false;
	private boolean backable=true;
	public boolean canGoBack() {
		return backable;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TLog.debug(instanceTag, "onCreate");
		readArguments();
	}

	protected void readArguments(){
		Bundle args = getArguments();
		// getArguments must not be null; a missing VID leaves vid null, which playVideo treats as
		// nothing to play.
		vid=args.getString(KEY_VID);
		picUrl=args.getString(KEY_VIDEO_PIC);
		hideTitle=args.getBoolean(KEY_HIDE_TITLE,false);
	}

	private boolean shouldHideTitle() {
		return hideTitle;
	}

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		TLog.debug(instanceTag, "onCreateView");

		View v=inflater.inflate(R.layout.fragment_lol_tencent_video,container,false);
		initPlayer(v);

		// Runs after initPlayer so that uiController and imgHelper exist; on a network other than
		// Wi-Fi it only shows the cover.
		autoPlay();
		return  v;
	}


	@Override
	protected void onMtaStart() {
		super.onMtaStart();
		TLog.debug(instanceTag, "onVisible");
		// Resumes only a player that is paused, so a stopped or idle player is not restarted here.
		if (uiController != null && uiController.isPaused() && canGoBack()) {
			uiController.onResume();
		}
	}

	@Override
	protected void onMtaStop() {
		super.onMtaStop();
		TLog.debug(instanceTag, "onInVisible");
		TLog.info(instanceTag, "onPause uiController:" + uiController);
		if(uiController!=null){
			uiController.pause();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		TLog.info(instanceTag, "onDestroyView uiController:" + uiController);
        if(uiController!=null){
        	// Stops playback when the view goes away; the controller is still referenced, so a new
        	// onCreateView replaces it.
        	uiController.stopVideo();
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		TLog.info(instanceTag, "onDestroy ");
	}

	private void initPlayer(View v) {
    	TLog.info(instanceTag, "initPlayer");
		// With the fullscreen flag set, enterFullScreen takes the base fullscreen path, and the
		// extra progress bar stays hidden.
		uiController = LoLUIController.createFullScreenController(getActivity());
		uiController.setFromSource("topic_video");
		container = (ViewGroup)v.findViewById(R.id.video_container);

		uiController.attachTo(container);


		uiController.setMediaPlayerListener(new LolMediaPlayerListener() {

			@Override
			public void onPreviewEnd() {
				// Controls shown: the title bar shadow is turned back on.
				setNavBarVisible(true);
			}

			@Override
			public void onPreviewStart() {
				// Controls hidden: the title bar is shown only when the cover is not displayed.
				if (!defaultImageShown) {
					setNavBarTitleVisible(true);
				}
			}

			@Override
			public void onBufferingChanged(String s, boolean b) {
				if (isActivityGone()) {
					return;
				}
				// In landscape it leaves fullscreen first, then puts the cover back, and
				// showImageOnLoad lets the loaded picture replace the placeholder.
				if (isLandscape(getActivity())) {
                    uiController.exitFullScreen();
                }
				showImageOnLoad = true;
				showDefaultImage();
			}

			@Override
			public void onProgress(String s, long l, long l1) {

			}

			@Override
			public void onVideoSwitched(String s, boolean b, long l) {

			}

			@Override
			public void onSwitchComplete(String s, boolean b, long l) {
				EventBus.getDefault().post(new FullScreenEvent(LolTencentVideoFragment.this));
			}

			@Override
			public void onUrlChanged(String s) {

			}

			@Override
			public void onVideoError(String s) {
				showDefaultImage();
			}

			@Override
			public void onVideoStart(String s) {
				// Playback started: the cover is removed, and pictures that finish loading later
				// are no longer revealed.
				showImageOnLoad = false;
				imgHelper.hideAll();
            }

            @Override
            public void onFrameCaptured(TVK_IMediaPlayer tvk_iMediaPlayer, int i, int i1, int i2, Bitmap bitmap) {

            }
        });

		// Must be set before showDefaultImage below and before any onVideoStart callback, since
		// both use it.
		imgHelper=new LolVideoImgHepler(v.findViewById(R.id.lol_video_default_layout));
		showDefaultImage();
	}

	private void showDefaultImage(){
		imgHelper.showVideo(picUrl, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the cover forces playback even when the vid is already playing or Wi-Fi
				// is off.
				playVideo(true);
				defaultImageShown=false;
			}
		}, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The picture replaces the placeholder only when showImageOnLoad is set and a
				// bitmap arrived; otherwise the placeholder stays.
				if(showImageOnLoad && loadedImage!=null) {
					imgHelper.setImageVisible(true);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		setNavBarVisible(false);
		// Marks the cover as shown, so onPreviewStart leaves the title bar alone until a tap on
		// the cover clears the mark.
		defaultImageShown = true;
	}

	private void autoPlay() {
		playVideo(false);

	}


	private void playVideo(boolean forcePlay){
		if (isActivityGone()) {
			return;
		}
		// Checks run in order: activity gone, empty vid, already playing this vid unless forced,
		// then no Wi-Fi unless forced.
		if(TextUtils.isEmpty(vid)){
			TLog.warn(instanceTag, "playVideo vid is empty");
			return;
		}
		TLog.info(instanceTag, "playCurrentPlayVideo forcePlay:" + forcePlay);
		if (uiController.isPlaying() && vid.equals(uiController.getVid()) && !forcePlay) {
			return;
		}
		TLog.info(instanceTag, "playCurrentPlayVideo vid:" + vid);
		// 非自动播放网络条件下只显示封面图
		if (!NetWorkHelper.isWifiConnected(getActivity())&&!forcePlay) {
			// The cover stays up with its picture revealed once loaded; only a tap, which forces
			// playback, gets past this check.
			showImageOnLoad=true;
			showDefaultImage();
			return;
		}
		// Returns the player to idle with seek position 0 before opening, so the video starts from
		// the beginning.
		uiController.stopToIdle();
		uiController.openVideo(getActivity(), EnvVariable.getUserInfo(), vid, PlayerManager.VideoType.VIDEO_TYPE_VOD);
		uiController.handleNetworkChoice(true);
	}

	public void setNavBarVisible(boolean isVisible) {
		// Does nothing unless hideTitle is set and the host activity is a
		// BaseNavigationBarActivity; the same holds for setNavBarTitleVisible.
		if(shouldHideTitle() && (getActivity() instanceof BaseNavigationBarActivity)) {
			((BaseNavigationBarActivity) getActivity()).setTitleBarShadowVisible(isVisible);
		}
	}
	public void setNavBarTitleVisible(boolean isVisible) {
		if(shouldHideTitle() && (getActivity() instanceof BaseNavigationBarActivity)) {
			((BaseNavigationBarActivity) getActivity()).setTitleBarVisible(isVisible);
		}
	}

	public static boolean isLandscape(Activity activity){
		Configuration config = activity.getResources().getConfiguration();
		return config.orientation == Configuration.ORIENTATION_LANDSCAPE ;
	}


}
