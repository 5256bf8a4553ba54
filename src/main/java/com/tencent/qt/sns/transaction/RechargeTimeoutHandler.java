package com.tencent.qt.sns.transaction;

import android.os.Handler;
import android.os.Looper;

/**
 * Message 1 is the request timeout of the list screen: loading stops and the list (or the empty
 * view with the error tip) shows what has arrived.
 */
class RechargeTimeoutHandler extends Handler {
    private final RechargeListActivity activity;

    RechargeTimeoutHandler(RechargeListActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        if (msg.what == 1 && !activity.isFinishing()) {
            activity.stopLoading();
            activity.refreshList();
        }
    }
}
