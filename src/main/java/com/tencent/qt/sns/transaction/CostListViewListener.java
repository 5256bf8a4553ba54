package com.tencent.qt.sns.transaction;

import com.tencent.qt.sns.ui.common.listview.QTListView;

/**
 * Pull-down reloads the list from the first page; pull-up asks for the next page.
 */
class CostListViewListener implements QTListView.IXListViewListener {
    private final CostListActivity activity;

    CostListViewListener(CostListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.onRefresh();
    }

    @Override
    public void onLoadMore() {
        activity.checkAndRetry();
    }
}
