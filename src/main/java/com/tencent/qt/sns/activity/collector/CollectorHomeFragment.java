/*
 * A list fragment for the collector home screen. Above the list it inherits from
 * CFItemListFragment, it adds three headers: a rank section, a badge section and a title bar.
 * parseArgs accepts the arguments only when the extras hold both a game profile and a zone
 * context, and both are later used to build the requests. On each refresh, requestItemList also
 * starts a rank protocol request and a badge HTTP request. Their UI-thread callbacks push results
 * into the section adapters and call notifyDataSetChanged. The callbacks rely on buildHeaderViews
 * having already created those adapters.
 */
package com.tencent.qt.sns.activity.collector;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.tencent.common.httpprotocol.GsonHttpProtocol;
import com.tencent.common.httpprotocol.ListResult;
import com.tencent.common.httpprotocol.SimpleHttpReqParam;
import com.tencent.dslist.CallbackOnUIThread;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.CFItemListFragment;
import com.tencent.qt.sns.activity.collector.model.CollectorGetRankProtocol;
import com.tencent.qt.sns.activity.collector.pojo.BadgeGroup;
import com.tencent.qt.sns.activity.collector.viewadapter.HomeBadgeSectionViewAdapter;
import com.tencent.qt.sns.activity.collector.viewadapter.HomeRankSectionViewAdapter;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.tgp.network.ProtocolCallbackOnUIThread;
import com.tencent.tgp.util.TToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CollectorHomeFragment
		extends CFItemListFragment
{
	/**
	 * Set only by parseArgs, and only when both values are present; otherwise both fields stay
	 * null.
	 */
	private AccountRole.GameProfile gameProfile;
	private UserMobileZoneContext zoneContext;

	/**
	 * Created in buildHeaderViews and later fed by the rank and badge callbacks.
	 */
	private HomeRankSectionViewAdapter rankSectionAdapter;
	private HomeBadgeSectionViewAdapter badgeSectionAdapter;

	@Override
	protected boolean parseArgs(Bundle savedInstanceState)
	{
		if (super.parseArgs(savedInstanceState))
		{
			// extras is filled by super.parseArgs. If either value is missing, parseArgs returns
			// false and neither field is assigned.
			AccountRole.GameProfile gameProfile = CollectorCommon.getGameProfile(extras);
			UserMobileZoneContext zoneContext = CollectorCommon.getZoneContext(extras);
			if (gameProfile != null && zoneContext != null)
			{
				this.gameProfile = gameProfile;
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
		// LinkedHashMap keeps insertion order, so the base class entries come first, followed by
		// rank, badge and the series title bar in that order.
		LinkedHashMap<String, View> map = super.buildHeaderViews(parent);

		{ // 排名
			rankSectionAdapter = new HomeRankSectionViewAdapter(getRealContext());
			View view = rankSectionAdapter.createView(parent, true);
			map.put("rank", view);
		}

		{ // 徽章
			badgeSectionAdapter = new HomeBadgeSectionViewAdapter(getRealContext());
			View view = badgeSectionAdapter.createView(parent, true);
			map.put("badge", view);
		}

		{ // 标题
			View titleBar = LayoutInflater.from(getRealContext()).inflate(R.layout.layout_collector_home_series_list_section_title, parent, false);
			map.put("category_list_title", titleBar);
		}
		return map;
	}

	@Override
	protected void requestItemList(boolean refresh)
	{
		// Load-more calls pass refresh=false, so the rank and badge sections are only re-fetched
		// on a full refresh.
		super.requestItemList(refresh);
		if (refresh)
		{
			loadRank();
			loadBadges();
		}
	}

	private void loadRank()
	{
		CollectorGetRankProtocol proto = new CollectorGetRankProtocol();
		// request returning false means the call could not be started. Only a network toast is
		// shown, and the rank section keeps its current data.
		if (!proto.request(
				new CollectorGetRankProtocol.Param(gameProfile, zoneContext, 1),
				new ProtocolCallbackOnUIThread()
				{
					// The protocol reports success by handing back the request Param with its
					// response fields filled, so handleSuccess casts the Object to Param and
					// forwards it here.
					public void applyRank(CollectorGetRankProtocol.Param param)
					{
						// A response can arrive after the fragment is destroyed, and touching the
						// adapter or list then is skipped.
						if (isDestroyed_())
						{
							return;
						}
						rankSectionAdapter.setData(new RankSectionData(param));
						notifyDataSetChanged();
					}

					@Override
					public void handleSuccess(Object param)
					{
						applyRank((CollectorGetRankProtocol.Param) param);
					}

					@Override
					public void handleFailure(int errCode, String errDesc)
					{
						if (isDestroyed_())
						{
							return;
						}
						// On failure the rank section is given null data before the list is
						// redrawn.
						rankSectionAdapter.setData((HomeRankSectionViewAdapter.Data) null);
						notifyDataSetChanged();
					}
				}))
		{
			TToast.showNetworkErrorToast(getRealContext());
		}
	}

	private void loadBadges()
	{
		// The anonymous TypeToken subclass captures the full generic type ListResult<BadgeGroup>
		// so Gson can build the typed result.
		GsonHttpProtocol<SimpleHttpReqParam, ListResult<BadgeGroup>> httpProto = new GsonHttpProtocol<SimpleHttpReqParam, ListResult<BadgeGroup>>(new TypeToken<ListResult<BadgeGroup>>()
		{
		}.getType(), "collector");
		// Unlike loadRank, the return value of request is ignored, so a call that cannot start
		// shows no toast.
		httpProto.request(
				new SimpleHttpReqParam(CollectorCommon.titleListUrl(zoneContext)),
				new CallbackOnUIThread<ListResult<BadgeGroup>>()
				{
					@Override
					public void handleSuccess(ListResult<BadgeGroup> t)
					{
						if (isDestroyed_())
						{
							return;
						}
						// Only error code 0 counts as success; any other code is handled exactly
						// like a transport failure and sets null data.
						if (t.getErrorCode() == 0)
						{
							badgeSectionAdapter.setData(new BadgeSectionData(t.getData()));
						}
						else
						{
							badgeSectionAdapter.setData((HomeBadgeSectionViewAdapter.Data) null);
						}
						notifyDataSetChanged();
					}

					@Override
					public void handleFailure(int errCode, String errDesc)
					{
						if (isDestroyed_())
						{
							return;
						}
						badgeSectionAdapter.setData((HomeBadgeSectionViewAdapter.Data) null);
						notifyDataSetChanged();
					}
				}
		);
	}

	/**
	 * Adapts a rank response to the section adapter. Getters read the Param on each call, so
	 * getCollectionPoints needs selfRankItem to be non-null.
	 */
	private static class RankSectionData
			implements HomeRankSectionViewAdapter.Data
	{
		@NonNull
		private final CollectorGetRankProtocol.Param rankParam;
		private final List<String> itemNames = new ArrayList<>();

		public RankSectionData(@NonNull CollectorGetRankProtocol.Param rankParam)
		{
			this.rankParam = rankParam;
			// rankItems must be non-null. Null entries are skipped, so for example three items
			// with one null yield two URLs in itemNames, which holds headUrl values.
			for (CollectorGetRankProtocol.RankItem rankItem : rankParam.rankItems)
			{
				if (rankItem != null)
				{
					itemNames.add(rankItem.headUrl);
				}
			}
		}

		@Override
		public int getCollectionPoints()
		{
			return rankParam.selfRankItem.collectPointNum;
		}

		@Override
		public int getSurpassPercent()
		{
			return rankParam.overPercent;
		}

		@Override
		public int getRank()
		{
			return rankParam.rankInFriends;
		}

		@Override
		public
		@NonNull
		List<String> getHeadUrls()
		{
			return itemNames;
		}
	}

	/**
	 * Builds one Pair per badge group, in response order: the group's picture URL and whether the
	 * current user has obtained it.
	 */
	private static class BadgeSectionData
			implements HomeBadgeSectionViewAdapter.Data
	{
		@NonNull
		private final List<Pair<String, Boolean>> badges = new ArrayList<>();

		private BadgeSectionData(@NonNull List<BadgeGroup> badgeGroups)
		{
			for (BadgeGroup badgeGroup : badgeGroups)
			{
				badges.add(Pair.create(badgeGroup.getPicUrl(), badgeGroup.hasGotByMyself()));
			}
		}

		@Override
		public
		@NonNull
		List<Pair<String, Boolean>> getBadges()
		{
			return badges;
		}
	}
}
