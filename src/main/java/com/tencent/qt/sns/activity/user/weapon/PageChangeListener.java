package com.tencent.qt.sns.activity.user.weapon;

import android.support.v4.view.ViewPager;

/**
 * Keeps the storehouse tab buttons in step with the page shown.
 */
class PageChangeListener extends ViewPager.SimpleOnPageChangeListener
{
    private final StorehouseActivity activity;

    PageChangeListener(StorehouseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position)
    {
        StorehouseActivity.callUpdateTabSelection(this.activity, position);
    }
}
