/*
 * Runs as a task against the pager view. It leaves the height unchanged when there is no page, the
 * current index is out of range or the page reports no positive height.
 */
package com.tencent.qt.sns.activity.user;

import android.view.ViewGroup;

import com.tencent.qt.alg.util.DeviceManager;

/**
 * Sizes the pager to the content height of its current page, plus room for the action bar while
 * the bottom padding is on.
 */
class LayoutRefreshTask implements Runnable {
    private static final float ACTION_BAR_HEIGHT_DP = 50f;

    private final UserGameDataView dataView;

    LayoutRefreshTask(UserGameDataView dataView) {
        this.dataView = dataView;
    }

    @Override
    public void run() {
        if (dataView.fragmentAdapter == null || dataView.fragmentAdapter.getCount() == 0) {
            return;
        }
        int index = dataView.getCurrentItem();
        if (index < 0 || index >= dataView.fragmentAdapter.getCount()) {
            return;
        }
        UserGameFragment page = dataView.fragmentAdapter.getItem(index);
        // The page's getTabTitleRes value is used as its content height in pixels.
        int height = page.getTabTitleRes();
        if (height <= 0) {
            return;
        }
        if (dataView.paddingBottom) {
            // For example, 800 px of content on a screen where 50 dp is 150 px gives 950.
            height += DeviceManager.dpToPx(dataView.getContext(), ACTION_BAR_HEIGHT_DP);
        }
        ViewGroup.LayoutParams params = dataView.getLayoutParams();
        // The params are set only when the height differs, so an equal value does not trigger
        // another layout request.
        if (params != null && params.height != height) {
            params.height = height;
            dataView.setLayoutParams(params);
        }
    }
}
