package com.tencent.qt.sns.activity.info;

import android.view.View;

/**
 * The title bar's manage button: switches the download list into and out of manage mode,
 * showing the bottom bar with select-all and delete while managing.
 */
public class ManageClickListener implements View.OnClickListener {
    private final CacheVideoActivity activity;

    public ManageClickListener(CacheVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.adapter == null) {
            return;
        }
        boolean manage = !activity.adapter.isManageMode();
        activity.adapter.setManageMode(manage);
        if (activity.bottomBar != null) {
            activity.bottomBar.setVisibility(manage ? View.VISIBLE : View.GONE);
        }
    }
}
