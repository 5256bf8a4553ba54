/*
 * Renders a news-feed card for one short video and runs muted inline playback inside it. bindView
 * fills in the title, a relative publication date and a play count. It then stops any player left
 * on the recycled views, returns to INIT and wires a click that opens a video list screen with a
 * single ShortVideo carrying the current inline position. play() starts inline playback only when
 * auto-play is enabled and the device is on a non-mobile network, creating a UIController on first
 * use; reset() and releasePlayer() stop and drop it. updatePlayState keeps container, poster and
 * play-button visibility matched to the state, and play-time statistics open and close in pairs
 * through statisticsStarted.
 */
package com.tencent.qt.sns.activity.info.ex.framework;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.util.NumberUtils;
import com.tencent.dsutils.misc.NetworkUtils;
import com.tencent.qt.qtl.activity.shortvideo.list.bean.ShortVideo;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyDrawable;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.info.ex.mobile_cf.MobileCampaignCacheManager;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFBaseInfoItem;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qt.sns.shortvideo.NewsShortVideo;
import com.tencent.qt.sns.shortvideo.NewsVideoListService;
import com.tencent.qt.sns.utils.TimeUtils;
import com.tencent.sns.player.PlayerManager;
import com.tencent.sns.player.uicontroller.UIController;
import com.tencent.sns.player.uicontroller.config.UIconfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 短视频卡片
 * 
 */
public class ShortVideoInfoItem extends CFBaseInfoItem
{
	private final String TAG = "ShortVideoInfoItem";
	private FrameLayout videoContainer;
	private ImageView posterView;
	private ImageView playButton;
	/**
	 * Pattern the publication_date text must match; bindView parses with it before formatting a
	 * relative date.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Only PLAYING shows the video container; every other state shows the poster and play button
	 * (see updatePlayState).
	 */
	private enum ShortVideoPlayState
	{
		INIT, // 初始状态
		WAITING, // 等待播放（根据条件触发播放）
		PLAYING, // 播放中
		PAUSED; // 已暂停
	}

	/**
	 * Gates play() and reset(); changed through updatePlayState except in the WAITING branch of
	 * play(), which assigns it directly and leaves the views as they are.
	 */
	private ShortVideoPlayState playState = ShortVideoPlayState.INIT;
	private UIController videoController;

	public String getVideoTitle()
	{
		return JsonUtil.getString(params, "title");
	}

	public String getPublicationDate()
	{
		return JsonUtil.getString(params, "publication_date");
	}

	/**
	 * Reads the date from the backup map rather than params and yields null when the map or key is
	 * absent; this is the value handed to the list screen on click.
	 */
	protected String getPublicationDateFromMap()
	{
		String date = null;
		Map<String, Object> bkParams = getBackup3();
		if (bkParams != null)
		{
			date = JsonUtil.getString(bkParams, "publication_date", null);
		}
		return date;
	}

	/**
	 * Same null-on-absence lookup under the shortvId key, used as the ShortVideo id on click.
	 */
	protected String getShortVideoId() {
		String id = null;
		Map<String, Object> bkParams = getBackup3();
		if (bkParams != null)
		{
			id = JsonUtil.getString(bkParams, "shortvId", null);
		}
		return id;
	}

	protected String getAuthor() {
		String author = null;
		Map<String, Object> bkParams = getBackup3();
		if (bkParams != null)
		{
			author = JsonUtil.getString(bkParams, "author", null);
		}
		return author;
	}

	@Override
	public String getLabel() {
		return JsonUtil.getString(params, "comment");
	}

	@Override
	public String getTitle() {
		return getVideoTitle();
	}

	@Override
	public void bindView(ViewHolder holder, int position,
			int dataposition, boolean isgone) {
		TextView title = (TextView) holder.findView(R.id.news_title_tv);
		TextView pubDate = (TextView) holder.findView(R.id.news_pub_date_tv);
		TextView playCount = (TextView) holder.findView(R.id.news_play_cnt_tv);
		title.setText(getVideoTitle());

		holder.setText(R.id.news_title_tv,getVideoTitle());

		// Kept in fields so play(), updatePlayState and releasePlayer act on the views of the row
		// bound most recently.
		videoContainer = (FrameLayout) holder.findView(R.id.fl_video_container);
		posterView = (ImageView) holder.findView(R.id.iv_video_poster);
		playButton = (ImageView) holder.findView(R.id.iv_play_video);

		// A failed parse, from unmatched or null text, is logged and pubDate is hidden.
		try
		{
			Date date = dateFormat.parse(getPublicationDate());
			if (date != null)
			{
				pubDate.setVisibility(View.VISIBLE);
				pubDate.setText(TimeUtils.formatRelativeDate(date));
			}
			else
			{
				pubDate.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			TLog.e(TAG, e.getMessage());
			pubDate.setVisibility(View.GONE);
		}

		// INVISIBLE rather than GONE keeps the layout space; text of "0" or an empty string leaves
		// the count hidden.
		if (playCount != null)
		{
			playCount.setVisibility(View.INVISIBLE);
			if (!TextUtils.isEmpty(getPlayCountText()) && !getPlayCountText().equals("0"))
			{
				playCount.setVisibility(View.VISIBLE);
				playCount.setText(getPlayCountText());
			}
		}

		// Must follow the field assignments above, since releasePlayer dereferences
		// videoContainer; stopping here keeps a player from an earlier item off this row.
		releasePlayer();
		updatePlayState(ShortVideoPlayState.INIT);
		holder.findView(R.id.rl_content).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					List<ShortVideo> list = new ArrayList<ShortVideo>();
					ShortVideo newsShortVideo = new NewsShortVideo();
					newsShortVideo.setId(getShortVideoId());
					newsShortVideo.setVid(getVid());
					newsShortVideo.setAuthor(getAuthor());
					newsShortVideo.setCreateDate(getPublicationDateFromMap());
					newsShortVideo.setTitle(getVideoTitle());
					newsShortVideo.setComment(getLabel());
					// Passes the inline playback position along, only when a media player exists.
					if (videoController != null && videoController.getMediaPlayer() != null) {
						newsShortVideo.setVideoPlayPosition(videoController.getMediaPlayer().getCurrentPostion());
					}
					list.add(newsShortVideo);
					NewsVideoListService.start(context, "1", list, true);
					CFMTAHelper.reportEvent("news_short_video_click");
				}
			});
		bindSelectIcon(holder, position, dataposition, isgone);
	}

	/**
	 * Returns without effect while PLAYING or WAITING, or when canAutoPlay is false. An empty vid
	 * moves to WAITING, after which further calls do nothing until bindView or reset returns to
	 * INIT. Otherwise an existing controller is resumed muted, or playInline builds one.
	 */
	public void play()
	{
		if (playState != ShortVideoPlayState.PLAYING && playState != ShortVideoPlayState.WAITING && canAutoPlay())
		{
			if (TextUtils.isEmpty(getVid()))
			{
				playState = ShortVideoPlayState.WAITING;
			}
			else
			{
				CFMTAHelper.reportEvent("news_short_video_play_count");
				if (videoController != null)
				{
					videoController.setOutputMute(true);
					videoController.playVideo(true);
					startPlayStatistics();
					updatePlayState(ShortVideoPlayState.PLAYING);
				}
				else
				{
					playInline();
				}
			}
		}
	}

	/**
	 * Mini player with no danmaku and no on-screen controls; protected so subclasses can change
	 * it.
	 */
	protected UIconfig.CONFIG createUiConfig()
	{
		UIconfig.CONFIG config = new UIconfig.CONFIG();
		config.mIsMini = true;
		config.mHaveDanmuOpen = false;
		config.mHaveDanmu = false;
		config.mHaveController = false;
		return config;
	}



	/**
	 * Releases any earlier controller and closes its statistics first, so each item holds at most
	 * one controller and one open statistics trace; does nothing for an empty vid.
	 */
	private void playInline()
	{
		if (!TextUtils.isEmpty(getVid()))
		{
			if (videoController != null)
			{
				videoController.stopVideo();
				videoController.release();
				stopPlayStatistics();
				videoController = null;
			}
			// context must be an Activity here or the cast throws ClassCastException; the
			// controller is attached to the container before initController receives the signed-in
			// uin as text, the vid, VOD type and title.
			videoController = new UIController((Activity) context, createUiConfig());
			videoController.attachTo(videoContainer);
			videoController.initController(context, NumberUtils.longToString(AuthorizeSession.getInstance().getUin()), getVid(), PlayerManager.VideoType.VIDEO_TYPE_VOD, getVideoTitle(), "",
					"视频");
			videoController.setOutputMute(true);
			videoController.playVideo(true);
			startPlayStatistics();
			updatePlayState(ShortVideoPlayState.PLAYING);
		}
	}

	@Override
	public void bindSecondaryView(ViewHolder holder, int position,
			int dataposition, boolean isgone)
	{
	}

	/**
	 * No-op in INIT. Unlike releasePlayer it moves the state back to INIT, and it leaves the
	 * container's child views in place.
	 */
	public void reset()
	{
		if (playState != ShortVideoPlayState.INIT)
		{
			if (videoController != null)
			{
				videoController.stopVideo();
				stopPlayStatistics();
				videoController.release();
				videoController = null;
			}
			updatePlayState(ShortVideoPlayState.INIT);
		}
	}

	/**
	 * Needs videoContainer set by bindView first; clears the container's children and releases the
	 * controller without touching playState.
	 */
	public void releasePlayer() {
		videoContainer.removeAllViews();
		if (videoController != null)
		{
			videoController.stopVideo();
			stopPlayStatistics();
			videoController.release();
			videoController = null;
		}
	}

	private boolean canAutoPlay()
	{
		// All three must hold, so on mobile data or with no network this returns false even with
		// auto-play on.
		boolean ret = MobileCampaignCacheManager.isAutoPlayEnabled(true) && NetworkUtils.isNetworkAvailable(context) && !NetworkUtils.isMobileNetwork(context);
		return ret;
	}

	/**
	 * Stores the state first; with no container bound yet, nothing else happens.
	 */
	private void updatePlayState(ShortVideoPlayState playState)
	{
		this.playState = playState;
		if (videoContainer != null)
		{
			if (this.playState == ShortVideoPlayState.PLAYING)
			{// 播放中
				videoContainer.setVisibility(View.VISIBLE);
				posterView.setVisibility(View.GONE);
				playButton.setVisibility(View.GONE);
			}
			else
			{
				videoContainer.setVisibility(View.GONE);
				posterView.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.VISIBLE);
			}

			// The cover loads only when both vid and image URL are non-empty, with an
			// EmptyDrawable as placeholder.
			if (!TextUtils.isEmpty(getVid())) {
				String coverUrl = getImageUrl();
				if (!TextUtils.isEmpty(coverUrl)) {
					TGPImageLoader.displayImage(coverUrl, posterView, EmptyDrawable.create(context));
				}
			}
		}
	}

	/**
	 * The flag keeps start and end calls paired: a second start before a stop is ignored, as is a
	 * stop with nothing started.
	 */
	public void startPlayStatistics() {
		if (!statisticsStarted) {
			TLog.debug(TAG, "startStatistics");
			MtaHelper.traceEventStart("tencent_video_play_time", createStatisticsParams());
			statisticsStarted = true;
		}
	}

	public void stopPlayStatistics() {
		if (statisticsStarted) {
			TLog.debug(TAG, "stopStatistics");
			MtaHelper.traceEventEnd("tencent_video_play_time", createStatisticsParams());
			statisticsStarted = false;
		}
	}

	private boolean statisticsStarted;

	/**
	 * Same properties for start and end; a null vid is reported as "unkown".
	 */
	private Properties createStatisticsParams() {
		Properties props = new Properties();
		props.put("vid", getVid() == null ? "unkown" : getVid());
		props.put("from", "shortvideo_card");
		return props;
	}
}
