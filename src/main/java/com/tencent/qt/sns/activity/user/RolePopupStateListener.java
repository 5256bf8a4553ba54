package com.tencent.qt.sns.activity.user;

import android.widget.PopupWindow;

/**
 * The title arrow points down again once the role popup closes.
 */
class RolePopupStateListener implements PopupWindow.OnDismissListener {
    private final UserInfoCommonFragment fragment;

    RolePopupStateListener(UserInfoCommonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss() {
        UserInfoCommonFragment.setNavTitleArrow(fragment, true);
    }
}
