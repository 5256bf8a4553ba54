/*
 * Forwards a praise button click, with its view, to the fragment's static onPraiseClick, which
 * does all the work.
 */
package com.tencent.qt.sns.activity.user;

import android.view.View;

class PraiseClickListener implements View.OnClickListener {
    private final UserInfoCommonFragment fragment;

    PraiseClickListener(UserInfoCommonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        UserInfoCommonFragment.onPraiseClick(fragment, v);
    }
}
