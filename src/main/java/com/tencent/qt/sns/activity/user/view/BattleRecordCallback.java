/*
 * Stores a loaded GunRank in the fragment and redraws the rank; a null result keeps the previous
 * rank, and a non-null one is applied whatever its result type.
 */
package com.tencent.qt.sns.activity.user.view;

import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.db.card.GunRank;

/**
 * Shows the gun rank once it is loaded.
 */
class BattleRecordCallback implements DataLoader.DataListner<GunRank> {
    private final TotalBattleFragment fragment;

    BattleRecordCallback(TotalBattleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(DataLoader.ResultType type, GunRank data) {
        if (data != null) {
            fragment.gunRank = data;
            fragment.refreshRank();
        }
    }
}
