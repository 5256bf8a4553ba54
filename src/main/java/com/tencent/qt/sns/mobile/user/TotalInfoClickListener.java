/*
 * Starts the battle detail screen from the totals row with the selected role's area, open id,
 * profile, the user id and the ladder detail that BattleInfoCallback stored.
 */
package com.tencent.qt.sns.mobile.user;

import android.view.View;

import com.tencent.qt.sns.mobile.battle.LadderMatchDetailInfoSerial;
import com.tencent.qt.sns.mobile.battle.UserGameProfileSerial;
import com.tencent.qt.sns.mobile.battle.activity.MobileBattleDetailActivity;

/**
 * The totals row opens the battle detail of the selected role.
 */
class TotalInfoClickListener implements View.OnClickListener {
    private final MobileUserInfoFragment fragment;

    TotalInfoClickListener(MobileUserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Until a role is selected accountRole is null, and the tap does nothing.
        if (fragment.accountRole == null || fragment.getActivity() == null) {
            return;
        }
        UserGameProfileSerial profile = UserGameProfileSerial.build(fragment.accountRole.getProfile());
        // The ladder detail is whatever BattleInfoCallback last stored, possibly none if that
        // reply has not yet succeeded.
        MobileBattleDetailActivity.start(fragment.getActivity(), fragment.areaId, fragment.openId, profile,
                fragment.userId, LadderMatchDetailInfoSerial.build(fragment.ladderMatchDetailInfo));
    }
}
