package com.tencent.qt.sns.transaction;

import android.view.View;

/**
 * Queries the freeze state of the signed-in QQ account in the chosen area.
 */
class CfFreezeClickListener implements View.OnClickListener {
    private final CfSearchHelperActivity activity;

    CfFreezeClickListener(CfSearchHelperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.freezeHelper.query((int) activity.areaId, activity.qqUin);
    }
}
