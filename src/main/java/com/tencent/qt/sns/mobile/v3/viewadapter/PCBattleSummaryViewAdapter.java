/*
 * Binds a player's PC battle history into a summary card showing total enemy kills, win rate,
 * kill/death ratio and years since registration. setGameInfo stores the record and calls refresh,
 * and bindHolder then formats each figure through the static helpers. Every helper returns 0 for a
 * null record, so the card can bind before any data arrives. A tap anywhere on the card goes to
 * the listener given at construction.
 */
package com.tencent.qt.sns.mobile.v3.viewadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.TimeUtil;
import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.base.protocol.cf.cfdataproxy.HistoryGameInfo;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.pc_cf.ServerTimeUtil;

import java.util.Locale;

public class PCBattleSummaryViewAdapter extends ViewAdapter
{
	private final OnClickListener clickListener;
	private HistoryGameInfo gameInfo;

	public PCBattleSummaryViewAdapter(Context context, OnClickListener clickListener)
	{
		super(context, R.layout.layout_pc_battle_summary);
		this.clickListener = clickListener;
	}

	public void setGameInfo(HistoryGameInfo gameInfo)
	{
		this.gameInfo = gameInfo;
		refresh();
	}

	/**
	 * Parses reg_date with the pattern yyyy-MM-dd and yields 0 for a null record or an empty date,
	 * which getSurvivalYears treats as unknown.
	 */
	private static long getRegDateMillis(HistoryGameInfo gameInfo)
	{
		return gameInfo == null || TextUtils.isEmpty(gameInfo.reg_date) ? 0 : TimeUtil.parseTime(gameInfo.reg_date, "yyyy-MM-dd");
	}

	private static float getSurvivalYears(HistoryGameInfo gameInfo)
	{
		// Server time is preferred, and the device clock is used when server time is not positive.
		long now	= ServerTimeUtil.getServerTime();
		if (now <=0)
			now = System.currentTimeMillis();
		long regMillis = getRegDateMillis(gameInfo);
		// An unknown registration date is set to now + 1 so the now <= regMillis test below
		// returns 0 instead of a huge age.
		if (regMillis <= 0)
			regMillis = now + 1;
		// 一年（365天）的毫秒数
		return now <= regMillis ? 0 : ((now - regMillis) * 1.0f / 3.1536E10f);
	}

	/**
	 * Percentage of wins over wins + draws + losses; 30 wins, 5 draws and 15 losses give 30 * 100
	 * / 50 = 60.0, and with no games the sum is 0 and 0 is returned without dividing.
	 */
	private static float getWinRate(HistoryGameInfo gameInfo)
	{
		if (gameInfo != null)
		{
			int winCount	= NumberUtils.getIntValue(gameInfo.win_cnt);
			int allCount	= winCount + NumberUtils.getIntValue(gameInfo.draw_cnt) + NumberUtils.getIntValue(gameInfo.lose_cnt);
			if (allCount > 0)
				return winCount * 100.0f / allCount;
		}
		return 0;
	}

	private static int getEnemyKillCount(HistoryGameInfo gameInfo)
	{
		return gameInfo != null ? NumberUtils.getIntValue(gameInfo.enemy_kill_cnt) : 0;
	}

	/**
	 * With zero deaths the kill count itself becomes the ratio, so 12 kills and 0 deaths show
	 * 12.00, while 12 kills over 8 deaths show 1.50.
	 */
	private static float getKillDeathRatio(HistoryGameInfo gameInfo)
	{
		float ratio = 0;
		if (gameInfo != null)
		{
			int killCount = NumberUtils.getIntValue(gameInfo.enemy_kill_cnt);
			int deathCount = NumberUtils.getIntValue(gameInfo.death_cnt);
			if (deathCount > 0)
				ratio = killCount * 1.0f / deathCount;
			else
				ratio = killCount * 1.0f / 1;
		}
		return ratio;
	}

	@Override
	protected void bindHolder(ViewHolder holder, boolean first)
	{
		holder.setText(R.id.total_kill_count_view, String.valueOf(getEnemyKillCount(gameInfo)));
		// The default locale decides the decimal separator, and %% writes a literal percent sign
		// after the one-decimal rate.
		holder.setText(R.id.win_rate_view, String.format(Locale.getDefault(), "%.1f%%", getWinRate(gameInfo)));
		holder.setText(R.id.kd_view, String.format(Locale.getDefault(), "%.2f", getKillDeathRatio(gameInfo)));
		holder.setText(R.id.gun_age_view, String.format(Locale.getDefault(), "%.1f", getSurvivalYears(gameInfo)));

		View root = holder.getRootView();
		root.setOnClickListener(clickListener);
	}
}
