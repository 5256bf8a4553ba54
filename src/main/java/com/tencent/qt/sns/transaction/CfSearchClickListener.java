package com.tencent.qt.sns.transaction;

import android.view.View;

import com.tencent.qt.sns.R;

/**
 * The spending and recharge lines open the record lists of the chosen area.
 */
class CfSearchClickListener implements View.OnClickListener {
    private final CfSearchHelperActivity activity;

    CfSearchClickListener(CfSearchHelperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cost) {
            CostListActivity.start(activity, (int) activity.areaId, -1);
        } else if (v.getId() == R.id.tv_recharge) {
            RechargeListActivity.start(activity, (int) activity.areaId, -1);
        }
    }
}
