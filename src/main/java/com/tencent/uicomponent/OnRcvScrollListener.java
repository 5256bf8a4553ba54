/*
 * Tracks the last visible adapter position on each scroll and calls onLoadMore once scrolling
 * settles to idle with that position at or past the last data item. The layout manager's kind is
 * detected on the first scroll and cached. Header and footer counts from a
 * HeaderFooterRecyclerView are excluded from the item count.
 */
package com.tencent.uicomponent;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class OnRcvScrollListener extends RecyclerView.OnScrollListener {
    public enum LAYOUT_MANAGER_TYPE {
        LINEAR,
        GRID,
        STAGGERED_GRID
    }

    protected LAYOUT_MANAGER_TYPE layoutManagerType;

    /**
     * Written only in onScrolled and read in onScrollStateChanged, so it holds the position from
     * the most recent scroll event.
     */
    protected int lastVisiblePosition;
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // Detected once; a layout manager swapped later keeps the first cached type.
        if (layoutManagerType == null) {
            // A GridLayoutManager is a LinearLayoutManager subclass, so it takes the LINEAR case,
            // which calls the same inherited method.
            if (layoutManager instanceof LinearLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.LINEAR;
            } else if (layoutManager instanceof GridLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.GRID;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.STAGGERED_GRID;
            } else {
                // Any other layout manager throws on the first scroll event.
                throw new RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        switch (layoutManagerType) {
            case LINEAR:
                lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case GRID:
                lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case STAGGERED_GRID:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // Passing null lets the manager allocate one entry per span; the largest is the
                // furthest item shown.
                int[] lastVisibleItemPositions = staggeredGridLayoutManager.findLastVisibleItemPositions((int[]) null);
                lastVisiblePosition = findMax(lastVisibleItemPositions);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        this.scrollState = newState;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Counts attached child views, not data; zero means nothing is laid out, so no load is
        // requested.
        int itemCount = layoutManager.getChildCount();

        // 为了支持HeaderView/FooterView，此时的items数量应排除掉HeaderView/FooterView
        int adjItemCount = layoutManager.getItemCount();
        // Example: 20 adapter items with 1 header and 1 footer give 18, so loading starts once the
        // last visible position is 17 or more.
        if (recyclerView instanceof HeaderFooterRecyclerView) {
            adjItemCount -= ((HeaderFooterRecyclerView) recyclerView).getHeadersCount();
            adjItemCount -= ((HeaderFooterRecyclerView) recyclerView).getFootersCount();
        }

        if (itemCount > 0 && this.scrollState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition >= (adjItemCount - 1)) {
            onLoadMore();
        }
    }

    public abstract void onLoadMore();

    private int findMax(int[] positions) {
        // Starts from the first span's value; the array holds one entry per span.
        int max = positions[0];
        for (int value : positions) {
            max = value > max ? value : max;
        }
        return max;
    }
}
