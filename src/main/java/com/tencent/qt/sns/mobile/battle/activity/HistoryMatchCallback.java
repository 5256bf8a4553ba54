/*
 * Handles the history totals reply of the battle detail screen: on both outcomes it tells the
 * activity the request ended and stops the pull refresh, then fills the header and game type rows
 * on success or toasts the message on failure.
 */
package com.tencent.qt.sns.mobile.battle.activity;

import com.tencent.qt.sns.mobile.battle.protocol.HistoryMatchProtocol;
import com.tencent.tgp.util.TToast;

/**
 * Fills the history totals header and the game type rows.
 */
class HistoryMatchCallback implements com.tencent.tgp.network.ProtocolCallback<HistoryMatchProtocol.Result>
{
    private final MobileBattleDetailActivity activity;

    HistoryMatchCallback(MobileBattleDetailActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(HistoryMatchProtocol.Result result)
    {
        // A reply arriving while the screen closes touches no view.
        if (this.activity.isFinishing())
            return;
        this.activity.onHistoryMatchLoaded();
        this.activity.listView.stopRefresh();
        this.activity.historyInfoView.setData(result.totalMatchNum, result.winRate, result.kd,
                result.headShootRate, result.grenadeKillRate, result.knifeKillRate);
        // Replaces the rows with the reply's list, which may be null.
        this.activity.adapter.setItems(result.historyTotalMatchByTypeInfoList);
    }

    @Override
    public void onFailure(int resultCode, String msg)
    {
        if (this.activity.isFinishing())
            return;
        this.activity.onHistoryMatchLoaded();
        this.activity.listView.stopRefresh();
        TToast.showToast(this.activity, msg, false);
    }
}
