package com.tencent.qt.sns.activity.user;

import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pulling down reloads the page from the network; pulling up (when the battle page offers more)
 * loads the next battles.
 */
class PullRefreshListener implements PullToRefreshBase.OnRefreshListener2<ScrollView> {
    private final UserInfoCommonFragment fragment;

    PullRefreshListener(UserInfoCommonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        fragment.loadData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        if (fragment.gameDataView == null || !fragment.gameDataView.isBattleAtTop()) {
            refreshView.onRefreshComplete();
        }
    }
}
