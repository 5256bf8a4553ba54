package com.tencent.qt.sns.transaction;

import java.util.List;

/**
 * Adds each loaded page to the list screen, stops its loading state and its timeout, and offers
 * pull-up loading while the task has more pages.
 */
class CostTaskCallback implements CostTask.Callback {
    private final CostListActivity activity;

    CostTaskCallback(CostListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCostsLoaded(final boolean success, final List<Cost> items) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                activity.timeoutHandler.removeMessages(1);
                activity.stopLoading();
                if (success && items != null && activity.costs != null) {
                    activity.costs.addAll(items);
                }
                if (activity.listView != null) {
                    activity.listView.setPullLoadEnable(activity.costTask != null && activity.costTask.hasMore());
                }
                activity.refreshList();
            }
        });
    }
}
