/*
 * Shows the classic-mode battle section: a list of recent game flows drawn by PCBattleFlowAdapter,
 * plus a header with career kills, win rate, K/D ratio, gun age, a win-streak badge and today's
 * experience. setItems2 counts the leading wins before passing the list to the base class, while
 * setHistoryInfo, setTodayRecord and setShowAllBattles each store their value and refresh.
 * bindHolder then derives every header figure from historyInfo and todayRecord through static
 * helpers that return zero for missing data. It also switches the footer between an enabled
 * see-all link and a disabled no-more message.
 */
package com.tencent.qt.sns.mobile.v3.viewadapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.TimeUtil;
import com.tencent.component.views.SpecialFontTextView;
import com.tencent.dslist.BaseItemAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.protocol.cf.cf_game_upload_protos.QueryBattlelowRsp;
import com.tencent.qt.base.protocol.cf.cfdataproxy.HistoryGameInfo;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.pc_cf.ServerTimeUtil;
import com.tencent.qt.sns.db.card.TodayBattleRecord;
import com.tencent.qt.sns.mobile.v3.PCBattleFlowAdapter;
import com.tencent.qt.sns.mobile.v3.item.PCBattleFlowItem;
import com.tencent.wegame.common.utils.CollectionUtils;

import java.util.List;
import java.util.Locale;

public class PCBattleFlowSectionViewAdapter extends VertListSectionViewAdapter {
	/**
	 * May be null; each helper then yields zero.
	 */
	private HistoryGameInfo historyInfo;

	/**
	 * Number of wins at the start of the list, recomputed on each setItems2 call.
	 */
	private int consecutiveWins;
	private TodayBattleRecord todayRecord;
	private boolean showAllBattles = false;
	/**
	 * Attached to the whole section root in bindHolder, separately from the footer listener given
	 * to the base class.
	 */
	private final View.OnClickListener footerClickListener2;

	public PCBattleFlowSectionViewAdapter(Context context, View.OnClickListener titleClickListener,
										  View.OnClickListener footerClickListener1,
										  View.OnClickListener footerClickListener2) {
		super(context, "经典模式", R.layout.layout_pc_battle_flow_section_title_extra,
				R.layout.layout_pc_battle_flow_section_body, R.layout.layout_pc_battle_flow_item_v2,
				PCBattleFlowItem.class,  null, "那么久没玩过一把游戏，我都不能忍了你还能忍？", titleClickListener, "查看全部战绩",
				footerClickListener1);
		this.footerClickListener2 = footerClickListener2;
	}

	@Override
	protected BaseItemAdapter createItemAdapter() {
		// The list adapter is built from the base class's items, itemBuilder and extras.
		return new PCBattleFlowAdapter(context, items, itemBuilder, extras, null);
	}

	@Override
	public <T> void setItems2(List<T> items, int itemCount) {
		// The streak counts wins from the first item up to the first non-win, and items that are
		// not GameFlow are skipped without ending it; for example, win, win, loss, win gives 2.
		consecutiveWins = 0;
		if (items != null) {
			for (T item : items) {
				if (!(item instanceof QueryBattlelowRsp.GameFlow)) {
					continue;
				}
				// Only an is_win value of 1 counts as a win, and any other value ends the streak.
				boolean isWin = NumberUtils.getIntValue((((QueryBattlelowRsp.GameFlow) item).is_win)) == 1;

				if (isWin) {
					consecutiveWins++;
				} else {
					break;
				}
			}
		}
		super.setItems2(items, itemCount);
	}

	public void setHistoryInfo(HistoryGameInfo historyInfo) {
		this.historyInfo = historyInfo;
		refresh();
	}

	public void setTodayRecord(TodayBattleRecord todayRecord) {
		this.todayRecord = todayRecord;
		refresh();
	}

	@Override
	protected void bindHolder(ViewHolder holder, boolean changed) {
		super.bindHolder(holder, changed);

		bindConsecutiveWins(holder, changed);

		bindFooter(holder);
		// The divider shows only when the list is empty.
		holder.setVisibility(R.id.divider, items.isEmpty() ? View.VISIBLE : View.GONE);

		holder.setText(R.id.total_kill_count_view, String.valueOf(getTotalKills(historyInfo)));
		// A win rate of 37.5 is printed as 37.5% using the device locale's number format.
		holder.setText(R.id.win_rate_view, String.format(Locale.getDefault(), "%.1f%%", getWinRate(historyInfo)));
		holder.setText(R.id.kd_view, String.format(Locale.getDefault(), "%.2f", getKdRatio(historyInfo)));

		bindGunAge(holder, changed);
		holder.setVisibility(R.id.divider, items.isEmpty() ? View.VISIBLE : View.GONE);
		// The root listener is set after the base bind, so it replaces any root click handler the
		// base class set.
		holder.getRootView().setOnClickListener(footerClickListener2);
		bindTodayExp(holder, changed);

	}

	/**
	 * Returns 0 when the info or its reg_date string is missing; otherwise it returns the time
	 * that TimeUtil parses with the yyyy-MM-dd pattern.
	 */
	private static long parseRegDate(HistoryGameInfo gameInfo) {
		final String DATE_FORMAT = "yyyy-MM-dd";
		long ret = 0;
		if (gameInfo != null && !TextUtils.isEmpty(gameInfo.reg_date)) {
			ret = TimeUtil.parseTime(gameInfo.reg_date, DATE_FORMAT);
		}
		return ret;
	}

	private static float getGunAge(HistoryGameInfo gameInfo) {
		float gunAge = 0;
		long now = ServerTimeUtil.getServerTime();
		// Server time is preferred, and the device clock is used only when server time is not
		// positive.
		if (now <= 0) {
			now = System.currentTimeMillis();
		}
		long regDate = parseRegDate(gameInfo);
		// An unknown registration date is set one past now, so the next check fails and the age
		// stays 0.
		if (regDate <= 0) {
			regDate = now + 1;
		}

		if (now > regDate) {
			// Age in 365-day years; for example, 730 days since registration gives 2.0.
			gunAge = (now - regDate) * 1f / (1000f * 60 * 60 * 24 * 365);
		}

		return gunAge;
	}

	private static float getWinRate(HistoryGameInfo historyInfo) {
		float rate = 0;
		if (historyInfo != null) {
			int wins = NumberUtils.getIntValue(historyInfo.win_cnt);
			// Draws count toward the total; for example, 30 wins, 10 draws and 60 losses give
			// 30.0.
			int totalBattles = wins + NumberUtils.getIntValue(historyInfo.draw_cnt) + NumberUtils.getIntValue(historyInfo.lose_cnt);
			if (totalBattles > 0) {
				rate = wins * 100f / totalBattles;
			}
		}

		return rate;
	}

	private static int getTotalKills(HistoryGameInfo historyInfo) {
		int kills = 0;
		if (historyInfo != null) {
			kills = NumberUtils.getIntValue(historyInfo.enemy_kill_cnt);
		}
		return kills;
	}

	private static float getKdRatio(HistoryGameInfo historyInfo) {
		float ret = 0;
		if (historyInfo != null) {
			int kills = NumberUtils.getIntValue(historyInfo.enemy_kill_cnt);
			int deads = NumberUtils.getIntValue(historyInfo.death_cnt);
			if (deads > 0) {
				ret = kills * 1f / deads;
			} else {
				// With no deaths the ratio equals the kill count, so 15 kills and 0 deaths show
				// 15.00.
				ret = kills * 1f / 1;
			}
		}
		return ret;
	}

	private void bindConsecutiveWins(ViewHolder holder, boolean changed) {
		ImageView consecutiveWinImageView = (ImageView) holder.findView(R.id.consecutive_win_count_view);
		// Below 3 wins the badge is hidden; 3 to 4, 5 to 9 and 10 or more each pick their own
		// icon, so a streak of 7 shows the five-win icon.
		consecutiveWinImageView.setVisibility(consecutiveWins >= 3 ? View.VISIBLE : View.GONE);
		if (consecutiveWins >= 10) {
			consecutiveWinImageView.setImageResource(R.drawable.icon_battle_flow_win_10);
		} else if (consecutiveWins >= 5) {
			consecutiveWinImageView.setImageResource(R.drawable.icon_battle_flow_win_5);
		} else if (consecutiveWins >= 3) {
			consecutiveWinImageView.setImageResource(R.drawable.icon_battle_flow_win_3);
		}
	}

	private void bindTodayExp(ViewHolder holder, boolean changed) {
		TextView textView = (TextView) holder.findView(R.id.tv_toady_exp_value);
		if (todayRecord == null) {
			// Without a record the view shows +0.
			textView.setText("+" + 0);
		} else {
			textView.setText("+" + todayRecord.todayExp);
		}
	}

	private void bindGunAge(ViewHolder holder, boolean changed) {
		float gunAge = getGunAge(historyInfo);
		holder.setText(R.id.gun_age_view, String.format(Locale.getDefault(), "%.1f", gunAge));
		SpecialFontTextView gunViewTextBg = (SpecialFontTextView) holder.findView(R.id.gun_age_view);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) gunViewTextBg.getLayoutParams();
		// A gun age of 7 or more, or of 4 up to 7, gets its own background with a 6 dp top margin;
		// anything lower uses the third background, another text colour and 10 dp. For example,
		// 5.2 years picks gun_age_02.
		if (gunAge >= 7) {
			gunViewTextBg.setTextColor(getContext().getResources().getColor(R.color.common_color_12));
			gunViewTextBg.setBackgroundResource(R.drawable.gun_age_01);
			lp.topMargin = DeviceManager.dpToPx(context, 6);
		} else if (gunAge >= 4 && gunAge < 7) {
			gunViewTextBg.setTextColor(getContext().getResources().getColor(R.color.common_color_12));
			gunViewTextBg.setBackgroundResource(R.drawable.gun_age_02);
			lp.topMargin = DeviceManager.dpToPx(context, 6);
		} else {
			gunViewTextBg.setTextColor(getContext().getResources().getColor(R.color.common_color_1));
			gunViewTextBg.setBackgroundResource(R.drawable.gun_age_03);
			lp.topMargin = DeviceManager.dpToPx(context, 10);
		}
		// The params are set again so the changed margin is applied.
		gunViewTextBg.setLayoutParams(lp);
	}

	private boolean isListEmpty() {
		return CollectionUtils.isEmpty(items);
	}

	public void setShowAllBattles(boolean showAllBattles) {
		this.showAllBattles = showAllBattles;
		refresh();
	}

	private void bindFooter(ViewHolder holder) {
		// The footer is hidden when the list is null or empty.
		holder.setVisibility(getFooterContainerId(), isListEmpty() ? View.GONE : View.VISIBLE);
		TextView allTextView = (TextView) holder.findView(R.id.see_all_text_view);
		// In the no-more state the footer container is disabled, so taps on it do not reach the
		// footer listener.
		if (!showAllBattles) {
			allTextView.setText("没有更多的战绩流水");
			allTextView.setTextColor(getContext().getResources().getColor(R.color.common_color_2));
			allTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			holder.findView(R.id.section_footer_container_view).setEnabled(false);
		} else {
			allTextView.setText("查看全部战绩");
			allTextView.setTextColor(getContext().getResources().getColor(R.color.common_color_4));
			Drawable drawable = getContext().getResources().getDrawable(R.drawable.double_arrow_orange);
			allTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			holder.findView(R.id.section_footer_container_view).setEnabled(true);
		}
	}
}
