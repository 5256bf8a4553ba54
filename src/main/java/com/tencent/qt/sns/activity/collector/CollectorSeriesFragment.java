/*
 * Shows one collector series as a grid of weapon items loaded by the inherited list machinery.
 * Progress, reward and title headers sit above the grid. parseArgs requires a zone context from
 * the extras and also reads an optional series id, and both feed the reward adapter and the
 * rewards URL. On refresh, loadRewards fetches badge groups for the reward section. Each item-list
 * result is then cast to SeriesItemListResult and fills gifts, progress, the host title and a
 * comment banner. initView must run before a result arrives, because the banner is added to the
 * bottom container found there.
 */
package com.tencent.qt.sns.activity.collector;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.floating_header.GridViewWithHeaderAndFooter;
import com.tencent.common.httpprotocol.GsonHttpProtocol;
import com.tencent.common.httpprotocol.ListResult;
import com.tencent.common.httpprotocol.SimpleHttpReqParam;
import com.tencent.dslist.CallbackOnUIThread;
import com.tencent.dslist.ItemListResult;
import com.tencent.localdslist.DSPullToRefreshGridView;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.CFItemListFragment;
import com.tencent.qt.sns.activity.collector.pojo.BadgeGroup;
import com.tencent.qt.sns.activity.collector.pojo.SeriesItemListResult;
import com.tencent.qt.sns.activity.collector.viewadapter.SeriesProgressSectionViewAdapter;
import com.tencent.qt.sns.activity.collector.viewadapter.SeriesRewardSectionViewAdapter;
import com.tencent.qt.sns.activity.comment.TopicDataHelper;
import com.tencent.qt.sns.activity.info.comment.CommentTargetType;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleViewUtils;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.wegame.comment.dataprovide.ProtoManager;
import com.tencent.wegame.comment.view.CommentInputBannerView;

import java.util.LinkedHashMap;

public class CollectorSeriesFragment
		extends CFItemListFragment
{
	/**
	 * A null bundle is replaced by a new one. The series id is written and the same bundle is
	 * returned, or null if anything throws.
	 */
	public static Bundle putSeriesId(Bundle extras, String seriesId)
	{
		Bundle _extras = null;
		try
		{
			if (extras == null)
			{
				extras = new Bundle();
			}
			_extras = extras;
			_extras.putString("seriesId", seriesId);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			_extras = null;
		}
		return _extras;
	}

	private UserMobileZoneContext zoneContext;
	private String seriesId;
	private SeriesProgressSectionViewAdapter progressAdapter;
	private SeriesRewardSectionViewAdapter rewardAdapter;
	private FrameLayout bottomContainer;
	private CommentInputBannerView commentBanner;

	@Override
	protected boolean parseArgs(Bundle savedInstanceState)
	{
		if (super.parseArgs(savedInstanceState))
		{
			UserMobileZoneContext zoneContext = CollectorCommon.getZoneContext(extras);
			// seriesId may be null here; only a missing zone context makes parseArgs fail.
			seriesId = extras.getString("seriesId");
			if (zoneContext != null)
			{
				this.zoneContext = zoneContext;
				return true;
			}
		}
		return false;
	}

	@NonNull
	@Override
	protected LinkedHashMap<String, View> buildHeaderViews(ViewGroup parent)
	{
		// Reuses the home list title layout with its text replaced, and adds it last so it sits
		// below the progress and reward sections.
		View titleBar = LayoutInflater.from(getRealContext()).inflate(R.layout.layout_collector_home_series_list_section_title, parent, false);
		TextView tvTitle = (TextView) titleBar.findViewById(R.id.tv_title);
		tvTitle.setText("系列详情");

		LinkedHashMap<String, View> map = super.buildHeaderViews(parent);

		progressAdapter = new SeriesProgressSectionViewAdapter(getRealContext());
		map.put("progress", progressAdapter.createView(parent, true));

		// Needs zoneContext and seriesId, so parseArgs must have run before the headers are built.
		rewardAdapter = new SeriesRewardSectionViewAdapter(getRealContext(), zoneContext, seriesId);
		map.put("reward", rewardAdapter.createView(parent, true));

		map.put("weapon_list_title", titleBar);
		return map;
	}

	@Override
	protected void requestItemList(boolean refresh)
	{
		super.requestItemList(refresh);
		if (refresh)
		{
			loadRewards();
		}
	}

	@Override
	protected void initView(View root)
	{
		super.initView(root);
		bottomContainer = (FrameLayout) root.findViewById(R.id.bottom_container_view);
	}

	@Override
	protected void onItemListGot(boolean loadMore, ItemListResult result)
	{
		super.onItemListGot(loadMore, result);
		// Any other result type throws ClassCastException. This also runs for load-more, and each
		// call replaces the gifts and progress data.
		final SeriesItemListResult seriesResult = (SeriesItemListResult) result;
		rewardAdapter.setGifts(seriesResult.giftList);
		// The anonymous Data reads the captured result on each call instead of copying the values.
		progressAdapter.setData(new SeriesProgressSectionViewAdapter.Data()
		{
			@Override
			public int getCollectionPointCount()
			{
				return seriesResult.totalCollectPointNum;
			}

			@Override
			public int getProgress()
			{
				return seriesResult.collectTypeNum;
			}

			@Override
			public int getTotal()
			{
				return seriesResult.collectTypeTotalNum;
			}

			@Override
			public int getCollectCount()
			{
				return seriesResult.collectWeaponNum;
			}
		});

		String commentId = seriesResult.commentId;
		// showCommentBanner does nothing while a banner exists, so the old banner is removed first
		// to rebuild it for the new comment id.
		if (!TextUtils.isEmpty(commentId))
		{
			hideCommentBanner();
			showCommentBanner(commentId, seriesResult.title);
		}

		String title = seriesResult.title;
		// getActivity is null once the fragment is detached. A non-empty series title replaces the
		// fixed title the activity set.
		if (!TextUtils.isEmpty(title) && getActivity() != null)
		{
			getActivity().setTitle(title);
		}
	}

	@Override
	protected void addHeaderViews()
	{
		super.addHeaderViews();

		// Assumes the layout's adapterView is a DSPullToRefreshGridView. A transparent divider is
		// appended after the base headers as one more grid header.
		GridViewWithHeaderAndFooter gridList = ((DSPullToRefreshGridView) adapterView).getRefreshableView();
		gridList.addHeaderView(MobileBattleViewUtils.createDivider(getContext(), 46, R.color.transparent));
	}

	private void showCommentBanner(String commentId, String seriesName)
	{
		if (commentBanner == null)
		{
			// Built only once per banner. The topic for this comment id and series is sent to the
			// comment data interface before the banner is bound to that topic id.
			commentBanner = new CommentInputBannerView(getContext(), R.layout.layout_cf_comment_input_bar_for_light_style);
			commentBanner.setNeedToAllCommentPage(false);
			ProtoManager.getInstance().getCommentDataInterface().sendTopic(
					getContext(),
					ZoneManager.getTabIdForZone(ZoneManager.getInstance().getCurrentZone()),
					commentId,
					TopicDataHelper.createTopicData(
							seriesName,
							CommentTargetType.COMMENT_SERIES,
							seriesId, ZoneManager.getInstance().getCurrentZone()
					)
			);
			commentBanner.setTopicId(ZoneManager.getCurrentTabId(), commentId, true);
			// bottomContainer comes from initView; the banner stays there until hideCommentBanner
			// removes it.
			bottomContainer.addView(commentBanner);
		}
	}

	private void hideCommentBanner()
	{
		if (commentBanner != null)
		{
			bottomContainer.removeView(commentBanner);
			commentBanner = null;
		}
	}

	/**
	 * Uses the same badge-group response type as the home screen but a series-specific URL.
	 */
	private void loadRewards()
	{
		GsonHttpProtocol<SimpleHttpReqParam, ListResult<BadgeGroup>> httpProto = new GsonHttpProtocol<SimpleHttpReqParam, ListResult<BadgeGroup>>(new TypeToken<ListResult<BadgeGroup>>()
		{
		}.getType(), "collector");
		httpProto.request(
				new SimpleHttpReqParam(CollectorCommon.seriesTitleListUrl(zoneContext, seriesId)),
				new CallbackOnUIThread<ListResult<BadgeGroup>>()
				{
					@Override
					public void handleSuccess(ListResult<BadgeGroup> t)
					{
						try
						{
							// Exceptions while applying the result, such as a null response, are
							// printed instead of thrown.
							if (isDestroyed_())
							{
								return;
							}
							rewardAdapter.setBadgeGroups(t.getData());
							notifyDataSetChanged();
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}

					@Override
					public void handleFailure(int errCode, String errDesc)
					{
						if (isDestroyed_())
						{
							return;
						}
						// Failure leaves the reward adapter's previous badge groups in place and
						// only redraws the list.
						notifyDataSetChanged();
					}
				}
		);
	}
}
