/*
 * Takes the praise detail for the shown role and, in a task posted to the fragment's handler,
 * stores it and turns on the action bar, its top line and the pager's bottom padding. An error
 * only clears the stored state.
 */
package com.tencent.qt.sns.activity.user;

import android.view.View;

import com.tencent.qt.sns.activity.info.data.InfoUtils;
import com.tencent.qt.sns.activity.user.pk.CFPraiseDetail;
import com.tencent.qt.sns.activity.user.pk.CFPraiseProfile;

/**
 * With the role's praise state loaded the action bar shows, with the praise count and whether
 * the signed-in user has praised.
 */
class BattleStateCallback implements CFPraiseProfile.OnCFPraiseDetailListener {
    private final UserInfoCommonFragment fragment;

    BattleStateCallback(UserInfoCommonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDetailLoaded(final CFPraiseDetail detail) {
        if (detail == null) {
            return;
        }
        // The view changes run in a task posted to delayHandler, not in the callback itself.
        fragment.delayHandler.post(new Runnable() {
            @Override
            public void run() {
                // The views may be gone or the fragment detached by the time the task runs; the
                // detail is then dropped and not even stored.
                if (fragment.actionLayout == null || fragment.getActivity() == null) {
                    return;
                }
                fragment.praiseState = detail;
                fragment.actionLayout.setVisibility(View.VISIBLE);
                fragment.actionTopLine.setVisibility(View.VISIBLE);
                fragment.gameDataView.setPaddingBottomValid(true);
                UserInfoCommonFragment.setCursorMargin(fragment, false);
                fragment.praiseText.setText(String.format("赞一下(%s)", InfoUtils.formatCount(detail.praiseTotalNum)));
                // The selected state marks that the signed-in user has already praised this role.
                fragment.praiseOption.setSelected(detail.isPraise);
            }
        });
    }

    @Override
    public void onDetailError(String errMsg) {
        // The action bar stays hidden without a praise state.
        fragment.praiseState = null;
    }
}
