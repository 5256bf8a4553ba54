/*
 * Handles the ladder reply: builds a serializable LadderMatchDetailInfoSerial, stores it on the
 * activity so game type screens can be given it, and shows it in the ladder view. A failure is
 * only logged, so ladder info already shown and stored stays.
 */
package com.tencent.qt.sns.mobile.battle.activity;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.mobile.battle.LadderMatchDetailInfoSerial;
import com.tencent.qt.sns.mobile.battle.proxy.MobileBattleUserGuildAndLadderProtocol;

/**
 * Shows the user's ladder info and keeps it for the game type screens.
 */
class LadderMatchCallback implements com.tencent.tgp.network.ProtocolCallback<MobileBattleUserGuildAndLadderProtocol.Result>
{
    private final MobileBattleDetailActivity activity;

    LadderMatchCallback(MobileBattleDetailActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(MobileBattleUserGuildAndLadderProtocol.Result result)
    {
        LadderMatchDetailInfoSerial info = LadderMatchDetailInfoSerial.build(result.ladderMatchDetailInfo);
        // When build gives null, neither the stored info nor the view changes.
        if (info == null || this.activity.isFinishing())
            return;
        this.activity.ladderMatchInfo = info;
        this.activity.ladderInfoView.setData(info);
    }

    @Override
    public void onFailure(int resultCode, String msg)
    {
        TLog.e("MobileBattleDetailActivity", "ladder info failed: " + resultCode + " " + msg);
    }
}
