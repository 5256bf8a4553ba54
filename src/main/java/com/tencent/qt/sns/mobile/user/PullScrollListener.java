/*
 * Forwards each pull distance of the refresh view to the fragment's header scaling.
 */
package com.tencent.qt.sns.mobile.user;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Grows the header background with the pulled distance.
 */
class PullScrollListener implements PullToRefreshBase.OnPullScrollListener {
    private final MobileUserInfoFragment fragment;

    PullScrollListener(MobileUserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPullScroll(PullToRefreshBase refreshView, PullToRefreshBase.Mode direction, int scrollValue) {
        // The scroll value's sign depends on the pull direction, so only its size is passed on.
        fragment.updateHeaderRatio(Math.abs(scrollValue));
    }
}
