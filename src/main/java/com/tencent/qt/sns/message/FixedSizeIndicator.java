/*
 * Turns a fixed array of item views into a page indicator for a ViewPager, where the item whose
 * array index equals the current page is shown as selected and all others are not. Clicking an
 * item moves the pager to that index. Page changes from the pager come back through the listener
 * callbacks, which reapply the selection and forward each event to an optional outer listener. The
 * item count is set once in the constructor and does not follow the adapter. setViewPager must be
 * called before setCurrentItem or selectPage, because both use the stored pager.
 */
package com.tencent.qt.sns.message;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.PageIndicator;

/**
 * 用于设置固定大小的Indicator（不会因为ViewPager数据的更新而变化）
 */
public class FixedSizeIndicator implements View.OnClickListener, PageIndicator{
    private View[] itemViews;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Rejects a null or empty array. It then becomes the click listener of every item, which
     * replaces any listener the items already had.
     */
    public FixedSizeIndicator(View[] itemViews) {
        if (itemViews == null || itemViews.length == 0) {
            throw new IllegalArgumentException("bad Indicator ");
        }
        this.itemViews = itemViews;
        for(View view : itemViews){
            view.setOnClickListener(this);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        setViewPager(view, 0);
    }

    @Override
    public void setViewPager(ViewPager viewPager, int indexInDataSet) {
        this.viewPager = viewPager;
        this.viewPager.setOnPageChangeListener(this);
        updateSelection(indexInDataSet);
    }

    @Override
    public void setCurrentItem(int index) {
        selectPage(index, true);
    }

    /**
     * Moves the pager first, then updates the highlight itself rather than waiting for the pager
     * callback.
     */
    public void selectPage(int index, boolean smoothScroll) {
        viewPager.setCurrentItem(index, smoothScroll);
        updateSelection(index);
    }

    /**
     * Selects exactly the item at the given index. An index outside 0..length-1 leaves every item
     * deselected.
     */
    private void updateSelection(int indexInDataSet) {
        for (int i = 0; i < itemViews.length; i++) {
            itemViews[i].setSelected(i == indexInDataSet);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * Does nothing, so the indicator keeps the item count it was built with.
     */
    @Override
    public void notifyDataSetChanged() {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * Reapplies the selection for the page the user swiped to, then notifies the outer listener.
     */
    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Finds the index of the clicked view. It moves the pager only when a pager is attached and
     * that page is not already current, so repeat clicks on the selected item are ignored.
     */
    @Override
    public void onClick(View v) {
        for (int i = 0; i < itemViews.length; i++) {
            if (itemViews[i] == v) {
                if (viewPager != null && viewPager.getCurrentItem() != i) {
                    setCurrentItem(i);
                }
            }
        }
    }
}
