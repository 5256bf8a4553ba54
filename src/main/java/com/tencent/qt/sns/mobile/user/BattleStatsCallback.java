/*
 * Passes the best-gun part of a match statistics reply to the fragment's battle header; failures
 * are only logged, so the header keeps what it showed before.
 */
package com.tencent.qt.sns.mobile.user;

import com.tencent.common.log.LogUtil;
import com.tencent.qt.sns.mobile.battle.proxy.MobileBattleHistoryMatchStaticsProtocol;
import com.tencent.tgp.network.ProtocolCallback;

/**
 * Shows the role's best gun in the battle header.
 */
class BattleStatsCallback implements ProtocolCallback<MobileBattleHistoryMatchStaticsProtocol.Result> {
    private final MobileUserInfoFragment fragment;

    BattleStatsCallback(MobileUserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(MobileBattleHistoryMatchStaticsProtocol.Result result) {
        // Both the statistics block and the fragment's activity must be present, so the header is
        // never touched after the fragment detaches.
        if (result.userHistoryMatchStaticsInfo != null && fragment.getActivity() != null) {
            fragment.battleHeaderView.setBestGunInfo(result.userHistoryMatchStaticsInfo.best_gun_info);
        }
    }

    @Override
    public void onFailure(int resultCode, String msg) {
        LogUtil.info("MobileUserInfoFragment", "battle stats failed: " + resultCode + " " + msg);
    }
}
