package com.tencent.qt.sns.mobile.user;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * A pull on the battle list loads the role's battle data again from the first page.
 */
class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    private final MobileUserInfoFragment fragment;

    RefreshListener(MobileUserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        fragment.loadBattleData();
    }
}
