/*
 * Advances a ViewPager one page every 5 s on the main looper and keeps a PageControlView's dots in
 * step. A single AutoScrollTask serves as the posted Runnable and as the adapter's
 * DataSetObserver. Data changes, page selections and user drags all restart the same 5 s
 * countdown. start and stop turn the loop on and off through setRunning.
 */
package com.tencent.qt.sns.activity.info.ex.framework.util;

import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;

public class AutoScrollPager {
    private ViewPager viewPager;
    private PageControlView pageControl;
    private boolean paused;
    private AutoScrollTask scrollTask;

    /**
     * Every reschedule first removes any pending post of this task, so at most one copy is queued.
     */
    private class AutoScrollTask extends DataSetObserver implements Runnable {
        private boolean running;

        @Override
        public void onChanged() {
            // Re-posting with the current flag restarts the countdown, and the dots are redrawn
            // for the new page count.
            setRunning(running);
            updateIndicator();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }

        /**
         * Moves forward with animation unless the pager is already on its last page. For example,
         * with count 3 and current 2 nothing happens. run does not re-post itself. The loop
         * continues only because the page change fires onPageSelected, which calls schedule.
         * Reaching the last page therefore ends auto-scrolling.
         */
        @Override
        public void run() {
            try {
                if (running) {
                    PagerAdapter adapter = viewPager.getAdapter();
                    if (adapter != null) {
                        int count = adapter.getCount();
                        int currentItem = viewPager.getCurrentItem();
                        int lastItem = count - 1;
                        if (count > 0 && currentItem < lastItem) {
                            viewPager.setCurrentItem(currentItem + 1, true);
                        }
                    }
                }
            } catch (Exception e) {
                TLog.printStackTrace(e);
            }
        }

        public void setRunning(boolean running) {
            this.running = running;
            schedule();
        }

        private void schedule() {
            MainLooper mainLooper = MainLooper.getInstance();
            mainLooper.removeCallbacks(this);
            if (running) {
                mainLooper.postDelayed(this, 5 * 1000);
            }
        }
    }

    public AutoScrollPager(ViewPager viewPager, PageControlView pageControl) {
        this.viewPager = viewPager;
        this.pageControl = pageControl;
        scrollTask = new AutoScrollTask();
    }

    /**
     * Registers the shared task as data observer and adds a page listener; a null adapter is only
     * set on the pager.
     */
    public void setAdapter(AutoScrollPagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(scrollTask);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (!paused) {
                        updateIndicator();
                        // Restarting the countdown here makes each page, whether auto-advanced or
                        // swiped, stay visible for a full 5 s.
                        scrollTask.schedule();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (!paused && state == ViewPager.SCROLL_STATE_DRAGGING) {
                        // Re-applying the current flag pushes the next advance to 5 s after the
                        // drag began.
                        scrollTask.setRunning(scrollTask.running);
                    }
                }
            });
            updateIndicator();
        }
    }

    private void updateIndicator() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter instanceof AutoScrollPagerAdapter) {
            int realCount = ((AutoScrollPagerAdapter) adapter).getRealCount();
            // The modulo maps the virtual position of a looping adapter to its real page. For
            // example, 4 real pages and item 10 give dot 2. A count of 0 skips the division.
            int currentItem = (realCount == 0 ? 0 : viewPager.getCurrentItem() % realCount);
            pageControl.setPage(realCount, currentItem);
        }
    }

    public void stop() {
        if (!paused) {
            scrollTask.setRunning(false);
        }
    }

    public void start() {
        if (!paused) {
            scrollTask.setRunning(true);
        }
    }
}
