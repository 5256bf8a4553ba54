package com.tencent.qt.sns.mobile.user;

import android.widget.AbsListView;

/**
 * Loads the next page of battles when the list is scrolled to its end and a cursor is left.
 */
class ListScrollListener implements AbsListView.OnScrollListener {
    private final MobileUserInfoFragment fragment;

    ListScrollListener(MobileUserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && !fragment.loadingFlag && fragment.cursor != null) {
            fragment.loadingFlag = true;
            fragment.loadBattleList(false);
        }
    }
}
