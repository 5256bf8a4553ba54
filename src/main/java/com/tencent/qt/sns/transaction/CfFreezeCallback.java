/*
 * Turns a freeze query result into the account state text and the unfreeze-time line of the search
 * helper screen. The result may arrive off the main thread, so the views are updated through
 * runOnUiThread. Nothing is done once the screen is finishing.
 */
package com.tencent.qt.sns.transaction;

import android.view.View;

import com.tencent.qt.sns.activity.user.freeze.FreezeHelper;
import com.tencent.qt.sns.activity.user.freeze.FreezeInfo;
import com.tencent.qt.sns.utils.TimeUtils;

/**
 * Shows the account's freeze state, and the end of the freeze when it is frozen.
 */
class CfFreezeCallback implements FreezeHelper.Callback {
    private final CfSearchHelperActivity activity;

    CfFreezeCallback(CfSearchHelperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFreezeState(final boolean success, final boolean frozen, final FreezeInfo info) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                // A failed query hides the time line, since no end time is known.
                if (!success) {
                    activity.uinStateText.setText("账号状态：查询失败，请稍后再试");
                    activity.freezeTimeText.setVisibility(View.GONE);
                } else if (frozen) {
                    activity.uinStateText.setText("账号状态：已查封");
                    // info is read only in the frozen case, where it carries the freeze end time.
                    activity.freezeTimeText.setText("解封时间：" + TimeUtils.formatTimestamp(info.endTime));
                    activity.freezeTimeText.setVisibility(View.VISIBLE);
                } else {
                    activity.uinStateText.setText("账号状态：正常");
                    activity.freezeTimeText.setVisibility(View.GONE);
                }
            }
        });
    }
}
