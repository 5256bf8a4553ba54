package com.tencent.qt.sns.activity.user.view;

import android.app.Activity;

import com.tencent.qt.sns.ui.common.util.CommonCallback;

/**
 * Once the share header has loaded its images, the equipment show is drawn into the share
 * picture.
 */
class ShareTopViewReadyCallback implements CommonCallback<Boolean> {
    private final WarehouseFragment fragment;
    private final ShareTopView topView;
    private final Activity activity;

    ShareTopViewReadyCallback(WarehouseFragment fragment, ShareTopView topView, Activity activity) {
        this.fragment = fragment;
        this.topView = topView;
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, Boolean data) {
        if (activity.isFinishing()) {
            return;
        }
        fragment.captureShareImage(topView, activity);
    }
}
