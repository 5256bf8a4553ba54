/*
 * Draws one row of a survival-mode friend ranking from a `Data` object held in `data`. The row
 * shows a rank badge, avatar, nickname, level icon and text, score, KD and play count. The bottom
 * divider is hidden on the last row. A click always sends an analytics event. When the `args`
 * carry the viewer's zone context, the click builds a zone context for the clicked player and
 * opens that player's battle page. `DefaultData` returns zero and empty values for every field.
 */
package com.tencent.qt.sns.mobile.battle.item;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.util.NumberUtils;
import com.tencent.dslist.BaseItem;
import com.tencent.dslist.ItemMetaData;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContextEx;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.qt.sns.mobile.battle.MobileBattleUtils;
import com.tencent.qt.sns.mobile.battle.activity.MobileUserBattleActivity;

import java.util.Properties;

public class MobileSurvivalRankItem extends BaseItem {
	/**
	 * Passes every argument to `BaseItem` unchanged; the row's content comes from `data` at bind
	 * time.
	 */
	public MobileSurvivalRankItem(Context context, Bundle bundle, Object service, ItemMetaData metaData, int viewType, String tag) {
		super(context, bundle, service, metaData, viewType, tag);
	}

	@Override
	public void onClick(Context context) {
		try {
			// Reported before the zone-context check, so clicks are counted even when no page
			// opens.
			SurvivalRankReporter.reportClick();
			Data rankData = (Data) this.data;
			// The viewer's context is read from `args` on each click; it gates navigation and
			// supplies only the area name.
			UserMobileZoneContextEx zoneContext = BattleCommon.getUserMobileZoneContextEx(args);
			if (zoneContext != null) {
				final String entry = "荒岛特训好友榜";

				// The target player is identified by the row's own open id, area id and platform
				// id, not by the viewer's.
				UserMobileZoneContext userMobileZoneContext =
						new UserMobileZoneContext(rankData.getOpenId(), rankData.getAreaId(), rankData.getPlatId());
				UserMobileZoneContextEx param = UserMobileZoneContextEx.newBuilder(userMobileZoneContext)
						.setHeadUrl(rankData.getHeadUrl())
						.setRoleNickName(rankData.getNickname())
						.setLevel(rankData.getLevel())
						.setAreaName(zoneContext.areaName)
						.build();
				MobileUserBattleActivity.launchByZoneContext(context, param, entry);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onBindView(ViewHolder viewHolder, int position, int count, boolean isTypeChanged) {
		Data rankData = (Data) this.data;

		// Done first because the rank badge needs one of two views chosen and the other hidden.
		bindRankPosition(viewHolder, position, count, isTypeChanged);
		TGPImageLoader.displayImage(rankData.getHeadUrl(), (ImageView) viewHolder.findView(R.id.pic_view), R.drawable.collector_head_icon_default);
		viewHolder.setText(R.id.name_view, rankData.getNickname());
		// The level selects a rank-class icon URL; `rank_level_default_icon` is the placeholder.
		TGPImageLoader.displayImage(MobileBattleUtils.getBigClassImageUrl(rankData.getLevel()), (ImageView) viewHolder.findView(R.id.level_icon_view), R.drawable.rank_level_default_icon);
		// For example, level 12 renders as "Lv12".
		viewHolder.setText(R.id.level_text_view, String.format("Lv%s", rankData.getLevel()));
		viewHolder.setText(R.id.score_view, rankData.getScore());

		// `getKd` holds KD times 100. The float division restores two decimals, so 235 shows as
		// "2.35" and 0 as "0.00".
		viewHolder.setText(R.id.tv_kd, String.format("%.2f", (float) rankData.getKd() / 100));
		viewHolder.setText(R.id.tv_play_count, NumberUtils.integerToString(rankData.getPlayCount()));

		// Only the last row, where `position == count - 1`, hides its divider; every other row
		// shows one.
		viewHolder.findView(R.id.bottom_divider_view).setVisibility(position == count - 1 ? View.GONE : View.VISIBLE);
	}

	private void bindRankPosition(ViewHolder viewHolder, int position, int count, boolean isTypeChanged) {
		Data rankData = (Data) this.data;

		TextView topRankPosView = (TextView) viewHolder.findView(R.id.top_rank_pos_view);
		TextView otherRankPosView = (TextView) viewHolder.findView(R.id.other_rank_pos_view);

		// Ranks 1 to 3 use the top view with a medal background. Any other value, including 0 from
		// `DefaultData` or a negative, uses the plain view. Every branch sets both views'
		// visibility, so a reused holder never shows two badges.
		switch (rankData.getRank()) {
			case 1: {
				topRankPosView.setBackgroundResource(R.drawable.mobile_rank_1);
				topRankPosView.setText(String.valueOf(rankData.getRank()));

				topRankPosView.setVisibility(View.VISIBLE);
				otherRankPosView.setVisibility(View.GONE);
				break;
			}
			case 2: {
				topRankPosView.setBackgroundResource(R.drawable.mobile_rank_2);
				topRankPosView.setText(String.valueOf(rankData.getRank()));

				topRankPosView.setVisibility(View.VISIBLE);
				otherRankPosView.setVisibility(View.GONE);
				break;
			}
			case 3: {
				topRankPosView.setBackgroundResource(R.drawable.mobile_rank_3);
				topRankPosView.setText(String.valueOf(rankData.getRank()));

				topRankPosView.setVisibility(View.VISIBLE);
				otherRankPosView.setVisibility(View.GONE);
				break;
			}
			default: {
				otherRankPosView.setText(String.valueOf(rankData.getRank()));
				otherRankPosView.setVisibility(View.VISIBLE);
				topRankPosView.setVisibility(View.GONE);
			}
		}
	}

	public interface Data {
		int getRank();

		@NonNull
		String getHeadUrl();

		@NonNull
		String getNickname();

		int getLevel();

		@NonNull
		String getScore();

		@NonNull
		String getOpenId();

		int getAreaId();

		int getPlatId();

		int getKd(); // kd * 100

		int getPlayCount();
	}

	/**
	 * Fallback data: rank 0 goes to the plain badge showing "0", the score is "0" and the KD
	 * renders as "0.00".
	 */
	public static class DefaultData implements Data {
		@Override
		public int getRank() {
			return 0;
		}

		@NonNull
		@Override
		public String getHeadUrl() {
			return "";
		}

		@NonNull
		@Override
		public String getNickname() {
			return "";
		}

		@Override
		public int getLevel() {
			return 0;
		}

		@NonNull
		@Override
		public String getScore() {
			return "0";
		}

		@NonNull
		@Override
		public String getOpenId() {
			return "";
		}

		@Override
		public int getAreaId() {
			return 0;
		}

		@Override
		public int getPlatId() {
			return 0;
		}

		@Override
		public int getKd() {
			return 0;
		}

		@Override
		public int getPlayCount() {
			return 0;
		}
	}

	/**
	 * Sends the click event with an empty property set after writing it to the local log.
	 */
	private static class SurvivalRankReporter {
		private static void trackEvent(String event, Properties properties) {
			TLog.log("MobileSurvivalRankItem", String.format("[MTA] %s = %s", event, properties));
			MtaHelper.traceEvent(event, properties);
		}

		/**
		 * Exceptions are caught and logged, so reporting cannot stop `onClick` from opening the
		 * player page.
		 */
		public static void reportClick() {
			try {
				Properties properties = new Properties();
				trackEvent("mobile_battle_survival_rank_item_click", properties);
			} catch (Exception e) {
				TLog.printStackTrace(e);
			}
		}
	}
}
