package com.tencent.qt.sns.activity.user.weapon;

import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.db.card.HistoryBattleRecord;

/**
 * Takes the GP points from the user's history game info.
 */
class GameDataListener implements DataLoader.DataListner<Object>
{
    private final StorehouseActivity activity;

    GameDataListener(StorehouseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResult(DataLoader.ResultType type, Object data)
    {
        if (type == DataLoader.ResultType.LOAD_ERROR || !(data instanceof HistoryBattleRecord))
            return;
        // reservedStat holds the reply's game_point.
        this.activity.gpPoint = ((HistoryBattleRecord) data).reservedStat;
        this.activity.updatePointsText();
    }
}
