/*
 * Stores the ladder detail of a guild-and-ladder reply on the fragment, from where
 * TotalInfoClickListener passes it to the battle detail screen.
 */
package com.tencent.qt.sns.mobile.user;

import com.tencent.common.log.LogUtil;
import com.tencent.qt.sns.mobile.battle.proxy.MobileBattleUserGuildAndLadderProtocol;
import com.tencent.tgp.network.ProtocolCallback;

/**
 * Keeps the role's ladder detail, which the battle detail screen is opened with.
 */
class BattleInfoCallback implements ProtocolCallback<MobileBattleUserGuildAndLadderProtocol.Result> {
    private final MobileUserInfoFragment fragment;

    BattleInfoCallback(MobileUserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(MobileBattleUserGuildAndLadderProtocol.Result result) {
        // Only a field is written and no view is touched, so this runs without the activity check
        // the other callbacks make.
        fragment.ladderMatchDetailInfo = result.ladderMatchDetailInfo;
    }

    @Override
    public void onFailure(int resultCode, String msg) {
        // A failure keeps whatever detail an earlier reply stored.
        LogUtil.info("MobileUserInfoFragment", "battle info failed: " + resultCode + " " + msg);
    }
}
