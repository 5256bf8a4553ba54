/*
 * Opens ArmyRankActivity from the fragment's activity when clicked; a detached fragment with no
 * activity makes the click do nothing. No user or area from the fragment is passed along.
 */
package com.tencent.qt.sns.activity.user.view;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.tencent.qt.sns.activity.user.ArmyRankActivity;

/**
 * The army rank block opens the army rank list.
 */
class ExpandClickListener implements View.OnClickListener {
    private final TotalBattleFragment fragment;

    ExpandClickListener(TotalBattleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            ArmyRankActivity.start(activity);
        }
    }
}
