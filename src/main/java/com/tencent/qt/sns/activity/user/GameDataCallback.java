/*
 * Stores a loaded lifetime battle record on the data view, calls hideFragments and posts a layout
 * refresh so the pager is sized again.
 */
package com.tencent.qt.sns.activity.user;

import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.db.card.HistoryBattleRecord;

/**
 * Keeps the card's lifetime battle record and lets every page show it.
 */
class GameDataCallback implements DataLoader.DataListner<HistoryBattleRecord> {
    private final UserGameDataView dataView;

    GameDataCallback(UserGameDataView dataView) {
        this.dataView = dataView;
    }

    @Override
    public void onResult(DataLoader.ResultType type, HistoryBattleRecord data) {
        // A null record leaves the previous record and the layout untouched, whatever the result
        // type.
        if (data == null) {
            return;
        }
        dataView.battleRecord = data;
        dataView.hideFragments();
        dataView.postLayoutRefresh();
    }
}
