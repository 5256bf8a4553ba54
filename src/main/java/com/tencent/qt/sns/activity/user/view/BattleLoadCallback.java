package com.tencent.qt.sns.activity.user.view;

import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.db.user.BattleFlow;

import java.util.List;

/**
 * Shows the loaded battle flows, the current win streak, and offers pull-up loading while there
 * are battles.
 */
class BattleLoadCallback implements DataLoader.DataListner<List<BattleFlow>> {
    private final TotalBattleFragment fragment;

    BattleLoadCallback(TotalBattleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(DataLoader.ResultType type, List<BattleFlow> battles) {
        if (type == DataLoader.ResultType.INTERMEDIATE || battles == null) {
            return;
        }
        fragment.setBattleRecords(battles);
        fragment.setWinStreakIcon(winStreak(battles));
        if (fragment.dataView != null) {
            fragment.dataView.setFragmentLoading(!battles.isEmpty());
        }
    }

    /**
     * Wins in a row counted from the latest battle.
     */
    static int winStreak(List<BattleFlow> battles) {
        int streak = 0;
        for (BattleFlow flow : battles) {
            if (flow.isWin != 1) {
                break;
            }
            streak++;
        }
        return streak;
    }
}
