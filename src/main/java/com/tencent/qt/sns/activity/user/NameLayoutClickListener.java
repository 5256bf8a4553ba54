package com.tencent.qt.sns.activity.user;

import android.view.View;

/**
 * On the user's own page the name line opens the role picker, like the title.
 */
class NameLayoutClickListener implements View.OnClickListener {
    private final UserInfoCommonFragment fragment;

    NameLayoutClickListener(UserInfoCommonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.isSelfMode()) {
            fragment.showRolePicker();
        }
    }
}
