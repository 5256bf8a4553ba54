/*
 * White vertical block of overall history stats: total play count, win rate with a progress bar,
 * K/D, headshot rate, and grenade and knife kill figures. setData() takes every rate as a fraction
 * and renders it as a two-decimal percentage, except K/D, which stays a plain two-decimal number.
 */
package com.tencent.qt.sns.mobile.battle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.sns.R;

/**
 * 历史总体数据
 */
public class MobileBattleHistoryTotalMatchInfoView extends LinearLayout {

    @InjectView(id = R.id.tv_total_play_count)
    private TextView totalPlayCountText;

    @InjectView(id = R.id.tv_win_rate)
    private TextView winRateText;

    @InjectView(id = R.id.winRate_progress)
    private ProgressBar winRateProgress;

    @InjectView(id = R.id.tv_kd)
    private TextView kdText;

    @InjectView(id = R.id.tv_battle_headshot_rate)
    private TextView headshotRateText;

    @InjectView(id = R.id.tv_grenade_kill)
    private TextView grenadeKillText;

    @InjectView(id = R.id.tv_knife_kill)
    private TextView knifeKillText;

    public MobileBattleHistoryTotalMatchInfoView(Context context) {
        super(context);
        initView(context);
    }

    public MobileBattleHistoryTotalMatchInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.mobile_battle_history_total_match_info_view, this);
        setBackgroundColor(getResources().getColor(R.color.white));
        setOrientation(LinearLayout.VERTICAL);

        InjectUtil.inject(this, this);
    }

    public void setData(int totalPlayCount, float winRate, float kd, float battleHeadshotRate, float grenadeKills, float knifeKills) {
        totalPlayCountText.setText(NumberUtils.integerToString(totalPlayCount));
        kdText.setText(String.format("%.2f", kd));
        // The label prefix is literal text; %% prints a percent sign after the two-decimal value.
        winRateText.setText(String.format("胜率%.2f%%", winRate * 100));
        // The bar gets the percent truncated to an int: a winRate of 0.678 shows 67.80% in the
        // text but sets progress to 67.
        winRateProgress.setProgress((int) (winRate * 100));
        headshotRateText.setText(String.format("%.2f%%", battleHeadshotRate * 100));
        // Grenade and knife figures are scaled like rates: 0.05 is shown as "5.00%".
        grenadeKillText.setText(String.format("%.2f%%", grenadeKills * 100));
        knifeKillText.setText(String.format("%.2f%%", knifeKills * 100));
    }
}
