package com.tencent.qt.sns.activity.user.view;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.tencent.qt.sns.activity.user.hero.UserHeroVideoActivity;

/**
 * The button of the empty hero time block opens the user's hero time page, where videos are
 * recorded and listed.
 */
class EmptyButtonClickListener implements View.OnClickListener {
    private final HistoryFragment fragment;

    EmptyButtonClickListener(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null || fragment.dataView == null || fragment.dataView.getUin() <= 0) {
            return;
        }
        UserHeroVideoActivity.launch(activity, fragment.dataView.getUin(), fragment.dataView.isSelfUser());
    }
}
