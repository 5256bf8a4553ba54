package com.tencent.qt.sns.activity.user;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * The back icon on another user's page closes the hosting screen.
 */
class NavBackClickListener implements View.OnClickListener {
    private final UserInfoCommonFragment fragment;

    NavBackClickListener(UserInfoCommonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
