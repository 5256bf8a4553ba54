/*
 * Unlike PullRefreshListener, it takes a single refresh callback with no pull direction, and every
 * refresh it reports calls loadData(true).
 */
package com.tencent.qt.sns.activity.user;

import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pulling the page down reloads it from the network.
 */
class ScrollRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
    private final UserInfoCommonFragment fragment;

    ScrollRefreshListener(UserInfoCommonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        fragment.loadData(true);
    }
}
