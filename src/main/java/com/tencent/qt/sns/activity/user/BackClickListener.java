/*
 * Finishes the hosting activity on a click, asking the fragment for its activity only at click
 * time.
 */
package com.tencent.qt.sns.activity.user;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * The title's back button closes the hosting screen.
 */
class BackClickListener implements View.OnClickListener {
    private final UserInfoCommonFragment fragment;

    BackClickListener(UserInfoCommonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = fragment.getActivity();
        // A detached fragment has no activity, so a click then does nothing.
        if (activity != null) {
            activity.finish();
        }
    }
}
