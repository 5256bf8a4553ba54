/*
 * Launches UserHeroVideoActivity for the uin held by dataView. It does nothing without an activity
 * or dataView, or when the uin is zero or negative; unlike the empty-block button, it does not
 * pass whether the user is the signed-in one.
 */
package com.tencent.qt.sns.activity.user.view;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.tencent.qt.sns.activity.user.hero.UserHeroVideoActivity;

/**
 * The hero time block opens all hero time videos of the page's user.
 */
class HeroTimeClickListener implements View.OnClickListener {
    private final HistoryFragment fragment;

    HeroTimeClickListener(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null || fragment.dataView == null || fragment.dataView.getUin() <= 0) {
            return;
        }
        UserHeroVideoActivity.launch(activity, fragment.dataView.getUin());
    }
}
