/*
 * Draws one member of a survival-mode group from a `GroupInfo.MemberInfo` held in `data`. The row
 * shows avatar, nickname, level icon and text, kills, rescues, assists and the season score with a
 * coloured change. The viewer's zone context is read from the bundle once, in the constructor, and
 * kept in `zoneContext` for clicks. On click, the row always logs an event. When that context
 * exists, it opens the member's battle page using the member's open id and level together with the
 * viewer's area, platform, area name and rank name.
 */
package com.tencent.qt.sns.mobile.battle.item;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.dslist.BaseItem;
import com.tencent.dslist.ItemMetaData;
import com.tencent.dslist.ViewHolder;
import com.tencent.protocol.cfm_game_proxy_protos.GroupInfo;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContextEx;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.qt.sns.mobile.battle.MobileBattleUtils;
import com.tencent.qt.sns.mobile.battle.activity.MobileUserBattleActivity;

import java.util.Properties;

/**
 * @数据来源自{@link GroupInfo.MemberInfo}
 */
public class MobileSurvivalSingleRankItem extends BaseItem {
	// args传递过来的, 用来跳转时要填入相关数据
	private UserMobileZoneContextEx zoneContext;

	public MobileSurvivalSingleRankItem(Context context, Bundle bundle, Object service, ItemMetaData metaData, int viewType, String tag) {
		super(context, bundle, service, metaData, viewType, tag);

		// Read once at construction from `bundle`; if it is null here, every later click skips
		// navigation.
		zoneContext = BattleCommon.getUserMobileZoneContextEx(bundle);
	}

	@Override
	public void onClick(Context context) {
		try {
			// Logged before the null check, so every click is counted.
			SingleRankReporter.reportClick();
			GroupInfo.MemberInfo memberInfo = (GroupInfo.MemberInfo) this.data;
			if (zoneContext != null) {
				final String entry = "荒岛特训好友榜";
				// Only the open id, head URL, nickname and level come from the member; area id,
				// platform id, area name and rank name come from the viewer's context.
				UserMobileZoneContextEx param = UserMobileZoneContextEx.newBuilder(
						new UserMobileZoneContext(ByteStringUtils.utf8OrEmpty(memberInfo.openid),
								zoneContext.areaId, zoneContext.platId))
						.setHeadUrl(ByteStringUtils.utf8OrEmpty(memberInfo.headurl))
						.setRoleNickName(ByteStringUtils.utf8OrEmpty(memberInfo.nickname))
						.setAreaName(zoneContext.areaName)
						.setRankName(zoneContext.rankName)
						.setLevel(NumberUtils.getIntValue(memberInfo.level))
						.build();

				MobileUserBattleActivity.launchByZoneContext(context, param, entry);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onBindView(ViewHolder viewHolder, int position, int count, boolean isTypeChanged) {
		GroupInfo.MemberInfo memberInfo = (GroupInfo.MemberInfo) this.data;
		// Missing bytes fall back to an empty string, so the image loader shows the default head
		// icon.
		String avatarUrl = ByteStringUtils.utf8OrEmpty(memberInfo.headurl);
		int level = NumberUtils.getIntValue(memberInfo.level);

		TGPImageLoader.displayImage(avatarUrl, (ImageView) viewHolder.findView(R.id.pic_view), R.drawable.collector_head_icon_default);
		viewHolder.setText(R.id.name_view, ByteStringUtils.utf8OrEmpty(memberInfo.nickname));

		TGPImageLoader.displayImage(MobileBattleUtils.getBigClassImageUrl(level), (ImageView) viewHolder.findView(R.id.level_icon_view), R.drawable.rank_level_default_icon);
		// For example, level 8 renders as "Lv8".
		viewHolder.setText(R.id.level_text_view, String.format("Lv%s", level));
		viewHolder.setText(R.id.score_view, NumberUtils.integerToString(memberInfo.season_score));

		viewHolder.setText(R.id.tv_kill_num, NumberUtils.integerToString(memberInfo.kill_num));
		// The rescue count is set only when detail info is present; otherwise the help view is
		// cleared.
		if (null != memberInfo.escapemodedetailinfo) {
			viewHolder.setText(R.id.tv_help_num, NumberUtils.integerToString(memberInfo.escapemodedetailinfo.rescuecnt));
		} else {
			viewHolder.setText(R.id.tv_help_num, "");
		}
		// Assists come from `times_assists`, directly on the member rather than in the escape-mode
		// detail.
		viewHolder.setText(R.id.tv_assist_num, NumberUtils.integerToString(memberInfo.times_assists));
		// This sets the score view to the span from `buildScoreText`: the score before the change,
		// then the coloured change.
		viewHolder.setText(R.id.score_view, buildScoreText(NumberUtils.getIntValue(memberInfo.season_score), NumberUtils.getIntValue(memberInfo.changed_season_score)));
	}

	/**
	 * 构建赛季分的Span: 显示变化前的赛季分, 若有变化, 在其后以不同颜色显示变化值
	 */
	private SpannableStringBuilder buildScoreText(int seasonScore, int changedSeasonScore) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		int colorIntegral = 0;

		// The base number is the score before this match: with season score 1050 and change 50 it
		// shows "1000".
		builder.append(NumberUtils.integerToString(seasonScore - changedSeasonScore));
		// `start` is taken after the base number, so the colour covers the separator, sign and
		// change but not the base score.
		int start = builder.length();
		// A zero change adds nothing, and the text is just the base number with no span.
		if (changedSeasonScore != 0) {
			colorIntegral = context.getResources().getColor(R.color.common_color_7);
			if (changedSeasonScore > 0) {
				// A positive change gets an explicit "+" and keeps `common_color_7`, giving "1000
				// +50" in the example above.
				builder.append(" +");
			} else {
				builder.append(" ");
				// A negative change adds only a space and switches to `common_color_8`, and the
				// appended number text supplies its own sign.
				colorIntegral = context.getResources().getColor(R.color.common_color_8);
			}
			builder.append(NumberUtils.integerToString(changedSeasonScore));
			int end = builder.length();
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(colorIntegral);
			builder.setSpan(foregroundColorSpan, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}


	/**
	 * Logs under the "MobileSurvivalRankItem" tag and sends the same event name as that class, so
	 * both kinds of row click are counted together.
	 */
	private static class SingleRankReporter {
		private static void trackEvent(String event, Properties properties) {
			TLog.log("MobileSurvivalRankItem", String.format("[MTA] %s = %s", event, properties));
			MtaHelper.traceEvent(event, properties);
		}

		/**
		 * Exceptions are caught and logged, so reporting cannot block the navigation in `onClick`.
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
