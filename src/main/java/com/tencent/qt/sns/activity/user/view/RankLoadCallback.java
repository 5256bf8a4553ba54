/*
 * Stores a loaded TodayBattleRecord as the fragment's todayExp and redraws the experience; a null
 * result keeps what is shown, and the result type is not checked, so every non-null delivery is
 * applied.
 */
package com.tencent.qt.sns.activity.user.view;

import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.db.card.TodayBattleRecord;

/**
 * Shows the experience gained today once today's record is loaded.
 */
class RankLoadCallback implements DataLoader.DataListner<TodayBattleRecord> {
    private final TotalBattleFragment fragment;

    RankLoadCallback(TotalBattleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(DataLoader.ResultType type, TodayBattleRecord data) {
        if (data != null) {
            fragment.todayExp = data;
            fragment.refreshExp();
        }
    }
}
