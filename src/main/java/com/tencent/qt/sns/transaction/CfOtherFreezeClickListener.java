/*
 * Starts QueryFreezeIDActivity from the search helper screen when its view is tapped; no area or
 * account is put in the intent.
 */
package com.tencent.qt.sns.transaction;

import android.content.Intent;
import android.view.View;

import com.tencent.qt.sns.activity.user.freeze.QueryFreezeIDActivity;

/**
 * Opens the freeze query for another account.
 */
class CfOtherFreezeClickListener implements View.OnClickListener {
    private final CfSearchHelperActivity activity;

    CfOtherFreezeClickListener(CfSearchHelperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, QueryFreezeIDActivity.class));
    }
}
