package com.tencent.qt.sns.activity.user;

import android.view.View;

/**
 * On the user's own page the title bar opens the role picker.
 */
class TitleBarClickListener implements View.OnClickListener {
    private final UserInfoCommonFragment fragment;

    TitleBarClickListener(UserInfoCommonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.isSelfMode()) {
            fragment.showRolePicker();
        }
    }
}
