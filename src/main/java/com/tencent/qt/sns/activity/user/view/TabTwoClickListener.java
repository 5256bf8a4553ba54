package com.tencent.qt.sns.activity.user.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Tab button 1 of UserTabsView: marks the tab selected and turns the pager to page 1.
 */
class TabTwoClickListener implements View.OnClickListener {
    private final UserTabsView tabsView;
    private final ViewPager pager;

    TabTwoClickListener(UserTabsView tabsView, ViewPager pager) {
        this.tabsView = tabsView;
        this.pager = pager;
    }

    @Override
    public void onClick(View v) {
        tabsView.setSelectIndex(1);
        if (pager != null) {
            pager.setCurrentItem(1);
        }
    }
}
