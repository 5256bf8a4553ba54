/*
 * Advances a ViewPager by one page 5000 ms after the timer was last scheduled, and keeps a
 * SlidePageIndicatorView in step, posting on the main looper. AutoScrollTask is both the Runnable
 * posted to the handler and a DataSetObserver that reschedules and refreshes the indicator when
 * data changes. The page listener refreshes the indicator and restarts the countdown on each
 * selection, and restarts it when a drag begins. The enabled flag gates every posting.
 */
package com.tencent.dslist;

import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

public class SlideAutoScrollHelper {

    private ViewPager viewPager;
    private SlidePageIndicatorView indicator;

    private Handler handler = new Handler(Looper.getMainLooper());
    private AutoScrollTask autoScrollTask;

    public SlideAutoScrollHelper(final ViewPager viewPager, final SlidePageIndicatorView indicator) {
        this.viewPager = viewPager;
        this.indicator = indicator;
        autoScrollTask = new AutoScrollTask();
    }

    private void updateIndicator() {
        final PagerAdapter adapter = viewPager.getAdapter();
        if (adapter instanceof SlidePageAdapter) {
            final SlidePageAdapter slidePageAdapter = (SlidePageAdapter) adapter;
            final int count = slidePageAdapter.getItemCount();
            // SlidePageAdapter reports a looping page count, so the real index is the position
            // modulo its item count; with 3 items, page 7 gives 1. Zero items give 0, which avoids
            // dividing by zero.
            final int index = count == 0 ? 0 : viewPager.getCurrentItem() % count;
            indicator.updateSelection(count, index);
        }
    }

    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        private boolean paused;

        @Override
        public void onPageScrollStateChanged(final int state) {
            if (!paused) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // Re-applying the current flag restarts the delay, so dragging postpones the
                    // next automatic advance.
                    autoScrollTask.setEnabled(autoScrollTask.enabled);
                }
            }
        }

        @Override
        public void onPageSelected(final int position) {
            if (!paused) {
                updateIndicator();
                // Restarts the countdown so each newly selected page stays up for the full delay.
                autoScrollTask.scheduleNext();
            }
        }
    };

    private class AutoScrollTask extends DataSetObserver implements Runnable {
        private boolean enabled;

        @Override
        public void onChanged() {
            // Re-applies the current flag, which cancels any pending run and posts a fresh one if
            // enabled.
            setEnabled(enabled);
            updateIndicator();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }

        @Override
        public void run() {
            try {
                if (enabled) {
                    final PagerAdapter adapter = viewPager.getAdapter();
                    if (adapter != null) {
                        // This is the last page index; with 3 pages it is 2, so pages 0 and 1
                        // advance and page 2 stops.
                        final int count = adapter.getCount() - 1;
                        final int currentItem = viewPager.getCurrentItem();
                        if (count > 0 && currentItem < count) {
                            // run posts nothing itself; any further run comes only from a later
                            // scheduleNext.
                            viewPager.setCurrentItem(currentItem + 1, true);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setEnabled(final boolean enabled) {
            this.enabled = enabled;
            scheduleNext();
        }

        private void scheduleNext() {
            // Removing pending callbacks first keeps at most one run queued.
            handler.removeCallbacks(this);
            if (enabled) {
                handler.postDelayed(this, 5000);
            }
        }
    }
}
