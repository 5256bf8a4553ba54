package com.tencent.qt.sns.activity.user;

import android.view.View;

/**
 * The cursor button scrolls the page back to its top.
 */
class CursorClickListener implements View.OnClickListener {
    private final UserInfoCommonFragment fragment;

    CursorClickListener(UserInfoCommonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.scrollView != null) {
            fragment.scrollView.getRefreshableView().smoothScrollTo(0, 0);
        }
    }
}
