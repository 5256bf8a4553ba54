package com.tencent.qt.sns.activity.user;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.tencent.qt.sns.activity.user.pk.PkDetailActivity;

/**
 * On another user's page the button starts a PK against that user in the chosen area.
 */
class VisitClickListener implements View.OnClickListener {
    private final UserInfoCommonFragment fragment;

    VisitClickListener(UserInfoCommonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null || fragment.userId == null || fragment.selectedCard == null) {
            return;
        }
        PkDetailActivity.startPkAction(activity, fragment.userId, fragment.selectedCard.areaId);
    }
}
