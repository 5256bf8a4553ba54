/*
 * Shows a video detail screen: it reads a video id from its intent, adds a VideoDetailPlayFragment
 * and asks VideoDetailLoader for the video. Loader callbacks are posted to the UI thread and
 * dropped once the activity is finishing or destroyed. A successful load sets the inherited player
 * fields, starts playback, shows the video, checks whether its author is followed and loads the
 * like state. Follow requests from the fragment go through the same loader, and a related-video
 * click reloads the screen in place with the same listeners.
 */
package com.tencent.qt.sns.activity.info.video;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.NewsVideo;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.sns.player.PlayerManager;

import java.util.List;
import java.util.Properties;

public class VideoDetailPlayActivity extends CFPlayerActivity implements VideoDetailPlayFragment.VideoDetailListener {
	VideoDetailPlayFragment playFragment;
	private long videoId;
	
	/**
	 * Marks the intent as a VOD video and records a visit event for each launch.
	 */
	public static void start(Context context, long videoId) {
		Intent intent = new Intent(context, VideoDetailPlayActivity.class);
		intent.putExtra("videoId", videoId);
		intent.putExtra("videoType", PlayerManager.VideoType.VIDEO_TYPE_VOD.ordinal());
		context.startActivity(intent);
		
		MtaHelper.traceEvent("视频详情_视频详情页访问次数");
	}

	/**
	 * playFragment and loader are both assigned here, before the request whose callbacks use them;
	 * the same loader later serves follow and related-video requests.
	 */
	@Override
	protected void initContentView() {
		super.initContentView();
		
		from = "视频详情页";
		
    	playFragment = new VideoDetailPlayFragment();
    	playFragment.setListener(this);

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();;
		transaction.add(R.id.content_container, playFragment);
		transaction.commit();
		
		loader = new VideoDetailLoader();
		loader.loadVideoDetail(videoId, detailListener);
	}

	@Override
	protected void readIntent() {
		super.readIntent();
		// A missing extra leaves videoId at 0, which is still sent to the loader.
		videoId = getIntent().getLongExtra("videoId", 0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	VideoDetailLoader loader;
	VideoDetailLoader.VideoDetailListener detailListener = new VideoDetailLoader.VideoDetailListener() {
		@Override
		public void onVideoLoaded(final boolean success, final NewsVideo video) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishingOrDestroyed())
						return;
					
					if (success && video != null) {
						// update video
						bindVideo(video);
						// A video of sort 1 is played by its vid, any other by its URL.
						videoType = video.getSort() == 1 ? PlayerManager.VideoType.VIDEO_TYPE_VOD : PlayerManager.VideoType.VIDEO_TYPE_URL;
						if (video.getSort() == 1) {
							vid = video.getVideoId();
						} else {
							// For sorts other than 1 the title field holds sExt3 from the
							// response, used here as both playId and videoUrl.
							playId = videoUrl = video.getTitle();
						}
						videoImageUrl = video.getCoverUrl();
						videoTitle = video.getCover();
						
						initPlayer();
						
						// 播放
						playVideo();
						
						// 显示
						playFragment.showVideo(video);
						
						// query whether the author is followed
						loader.checkSubscribe(video.getTag(), subscribeListener);
						
						// The play count field holds the response's iVideoId, passed as decimal
						// text; the praise button shows liked only when the query succeeded and
						// returned true.
						new VideoProfile().updateDigg("" + video.getPlayCount(), 0, new CommonCallback<Boolean>() {
							@Override
							public void onResult(final boolean success, final Boolean liked) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										playFragment.updatePraiseState(success && liked);
										setLiked(liked);
									}
								});
							}
						});
						
						Properties properties = new Properties();
						properties.put("from", "视频详情");
						properties.put("type", "视频详情");
						// Properties rejects null values, so title and vid are added only when
						// non-empty.
						if (!TextUtils.isEmpty(video.getCover()))
							properties.setProperty("title", video.getCover());
						if (!TextUtils.isEmpty(video.getVideoId()))
							properties.setProperty("vid", video.getVideoId());
						MtaHelper.traceEvent("视频模块_调用播放器次数", properties);
						
						// The push request is started from a TaskConsumer task rather than the UI
						// thread.
						TaskConsumer.getInstance().execute(new Runnable() {
							public void run() {
								try {
									VideoDetailLoader.pushVideo(video.getPlayCount());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} else {
						UIUtil.showToast(VideoDetailPlayActivity.this.activity, "网络异常，请检查连接", false);
					}
				}
			});
		}
		@Override
		public void onLinkList(final List<NewsVideo> list) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishingOrDestroyed())
						return;
					
					// update list
					playFragment.setVideoList(list);
				}
			});
		}
	};
	
	/**
	 * Status 0 follows userId at once; any other status first asks for confirmation, only the
	 * positive button sends delete, and either button dismisses the dialog. Nothing is sent while
	 * loader is null.
	 */
	@Override
	public void onFollowChanged(final int status, final String userId) {
		if (loader != null) {
			if (status == 0) {
				loader.changeSubscribe(userId, "add", subscribeListener);
				MtaHelper.traceEvent("视频作者_关注点击次数");
			} else {
				UIUtil.showNoDividerDialog(this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int button) {
						if (button == DialogInterface.BUTTON_POSITIVE) {
							loader.changeSubscribe(userId, "delete", subscribeListener);
							MtaHelper.traceEvent("视频作者_取消关注点击次数");
						}
						dialog.dismiss();
					}
				}, " ", "确定取消关注？", "取消", "确定", false);
			}
		}
	}

	VideoDetailLoader.SubscribeListener subscribeListener = new VideoDetailLoader.SubscribeListener() {
		@Override
		public void onChecked(final int status) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishingOrDestroyed())
						return;
					
					// A check passes 0 as the second argument, while a successful add passes 1 and
					// a removal -1.
					playFragment.updateFollowState(status, 0);
				}
			});
		}
		@Override
		public void onSubscribeAdded(final boolean success, final String msg) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishingOrDestroyed())
						return;
					
					if (success) {
						UIUtil.showToastWithIcon(R.drawable.icon_success, VideoDetailPlayActivity.this, "已添加关注", false);
						playFragment.updateFollowState(1, 1);
					} else {
						// msg is the server's text or the fixed network message chosen in
						// changeSubscribe.
						UIUtil.showToast(VideoDetailPlayActivity.this, msg, false);
					}
				}
			});
		}
		@Override
		public void onSubscribeRemoved(final boolean success, final String msg) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishingOrDestroyed())
						return;
					
					if (success) {
						UIUtil.showToastWithIcon(R.drawable.icon_success, VideoDetailPlayActivity.this, "已取消关注", false);
						playFragment.updateFollowState(0, -1);
					} else {
						UIUtil.showToast(VideoDetailPlayActivity.this, msg, false);
					}
				}
			});
		}
	};

	@Override
	public void onRelatedVideoClicked(long videoId) {
		// Playback stops before the new load; detailListener then sets up and restarts the player
		// and, when links come back, replaces the related list.
		stopPlayback();
		
		if (loader != null) {
			loader.loadVideoDetail(videoId, detailListener);
		}
	}

	@Override
	public void onStarClicked(long videoId, boolean star) {
	}

	@Override
	public void onPraiseClicked(long videoId, boolean praised) {
		onLikeChanged(praised);
	}
	
	@Override
	protected void refreshLike(boolean isLike){
		super.refreshLike(isLike);
		// Keeps the fragment's praise button in step with the like state the base class refreshes.
		playFragment.updatePraiseState(isLike);
	}
}
