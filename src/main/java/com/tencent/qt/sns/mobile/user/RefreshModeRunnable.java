package com.tencent.qt.sns.mobile.user;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Sets the pull-to-refresh mode of the battle list on the main thread.
 */
class RefreshModeRunnable implements Runnable {
    private final MobileUserInfoFragment fragment;
    private final PullToRefreshBase.Mode mode;

    RefreshModeRunnable(MobileUserInfoFragment fragment, PullToRefreshBase.Mode mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (fragment.pullToRefreshListView != null) {
            fragment.pullToRefreshListView.setMode(mode);
        }
    }
}
