/*
 * Moves a ViewPager forward one page every five seconds while running, and keeps a PointIndicator
 * in step with the current page. AutoScrollTask is both the Runnable posted on MainLooper and a
 * DataSetObserver that refreshes the indicator on data changes. suspended and pageChangeListener
 * are package fields read by PageChangeListener. The constructor only creates the task; scrolling
 * starts with setRunning(true).
 */
package com.tencent.qt.qtl.ui.component;

import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;

/**
 * 带有自动滚动功能的View Pager
 */
public class AutoScrollPager {
    private ViewPager viewPager;
    private PointIndicator indicator;
    AutoScrollTask scrollTask;
    /**
     * When true, PageChangeListener ignores scroll-state and page-selected events.
     */
    boolean suspended;
    ViewPager.OnPageChangeListener pageChangeListener;

    public AutoScrollPager(ViewPager viewPager, PointIndicator indicator) {
        this.viewPager = viewPager;
        this.indicator = indicator;

        scrollTask = new AutoScrollTask();
    }

    class AutoScrollTask extends DataSetObserver implements Runnable {
        boolean running;

        private AutoScrollTask() {
        }

        @Override
        public void onChanged() {
            setRunning(running);
            // Each data change recounts pages and recomputes the indicator position.
            updateIndicator();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }

        @Override
        public void run() {
            try {
                if (running) {
                    PagerAdapter adapter = viewPager.getAdapter();
                    if (adapter != null) {
                        // A context that does not implement ViewVisibilityCheck is treated as
                        // visible.
                        boolean isVisible = !(viewPager.getContext() instanceof ViewVisibilityCheck)
                                || ((ViewVisibilityCheck) viewPager.getContext()).isVisible(viewPager);

                        int count = adapter.getCount();
                        int position = viewPager.getCurrentItem();
                        // Stops at the last page without wrapping. Example: with count 5 and
                        // position 4 nothing moves, and count 0 never moves.
                        if (isVisible && (count > 0 && position < (count - 1))) {
                            viewPager.setCurrentItem(position + 1, true);
                        }

                        // Reschedules even when no move happened, so ticking continues while
                        // running. A null adapter skips this, so no further tick is posted from
                        // here.
                        schedule();
                    }

                }
            } catch (Exception e) {
                TLog.printStackTrace(e);
            }
        }

        /**
         * Acts only on a change. Setting false leaves any posted tick in place, and that tick then
         * does nothing because running is false.
         */
        public void setRunning(boolean running) {
            if (this.running != running) {
                this.running = running;
                if (running) {
                    schedule();
                }
            }
        }

        private void schedule() {
            MainLooper looper = MainLooper.getInstance();
            // Removing before posting keeps at most one pending tick of this task.
            looper.removeCallbacks(this);
            if (running) {
                looper.postDelayed(this, 5 * 1000L);
            }
        }
    }

    final void updateIndicator() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            int count;
            try {
                // A getRealCount() method is preferred when the adapter has one. Otherwise the
                // exception is logged and getCount() is used.
                count = (Integer) adapter.getClass().getMethod("getRealCount").invoke(adapter);
            } catch (Exception ignore) {
                TLog.logException("AutoScroller", "", ignore);
                count = adapter.getCount();
            }
            // Example: with count 3 and current item 7, the indicator shows 7 % 3 = 1. A count of
            // 0 gives 0.
            int position = count == 0 ? 0 : viewPager.getCurrentItem() % count;
            indicator.update(count, position);
        }
    }

    public interface ViewVisibilityCheck {
        boolean isVisible(View view);
    }

    public static abstract class Adapter extends PagerAdapter {
    }
}
