/*
 * Listens to page events of an AutoScrollPager's ViewPager and does nothing while pager.suspended
 * is set.
 */
package com.tencent.qt.qtl.ui.component;

import android.support.v4.view.ViewPager;

/**
 * 页面切换监听器
 */

class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    AutoScrollPager pager;

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pager.suspended) {
            return;
        }

        // While running, a drag turns the task off and on again, which makes schedule() restart
        // the five-second countdown. When not running, both calls do nothing.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            boolean running = pager.scrollTask.running;
            pager.scrollTask.setRunning(false);
            pager.scrollTask.setRunning(running);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (pager.suspended) {
            return;
        }

        if (pager.pageChangeListener != null) {
            pager.pageChangeListener.onPageSelected(position);
        }
        // The pager's own listener is notified before the indicator is refreshed.
        pager.updateIndicator();
    }
}
