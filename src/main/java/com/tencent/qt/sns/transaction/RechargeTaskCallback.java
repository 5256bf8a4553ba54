package com.tencent.qt.sns.transaction;

import java.util.List;

/**
 * Adds each loaded page to the list screen, stops its loading state and its timeout, and offers
 * pull-up loading while the task has more pages.
 */
class RechargeTaskCallback implements RechargeTask.Callback {
    private final RechargeListActivity activity;

    RechargeTaskCallback(RechargeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRechargesLoaded(final boolean success, final List<Recharge> items) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                activity.timeoutHandler.removeMessages(1);
                activity.stopLoading();
                if (success && items != null && activity.recharges != null) {
                    activity.recharges.addAll(items);
                }
                if (activity.listView != null) {
                    activity.listView.setPullLoadEnable(activity.rechargeTask != null && activity.rechargeTask.hasMore());
                }
                activity.refreshList();
            }
        });
    }
}
