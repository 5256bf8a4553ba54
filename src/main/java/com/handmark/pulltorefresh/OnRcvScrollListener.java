/*
 * Calls onLoadMore when a RecyclerView comes to rest with its last item visible. onScrolled
 * records the last visible adapter position, detecting the layout manager type on first use and
 * caching it. onScrollStateChanged compares that position with the item count, less the header and
 * footer counts for a HeaderFooterRecyclerView. It fires only when the new state is idle and at
 * least one child is shown. Subclasses supply onLoadMore.
 */
package com.handmark.pulltorefresh;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.handmark.pulltorefresh.floating_header.HeaderFooterRecyclerView;

public abstract class OnRcvScrollListener extends RecyclerView.OnScrollListener {
    protected LAYOUT_MANAGER_TYPE layoutManagerType;
    protected int lastVisibleItem;
    private int scrollState = 0;

    public abstract void onLoadMore();

    @Override // android.support.v7.widget.RecyclerView.OnScrollListener
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The type is detected on the first scroll and kept for the listener's lifetime.
        // GridLayoutManager is a subclass of LinearLayoutManager, so grids pass the first test and
        // are recorded as LINEAR; the lookup used is the same either way.
        if (this.layoutManagerType == null) {
            if (layoutManager instanceof LinearLayoutManager) {
                this.layoutManagerType = LAYOUT_MANAGER_TYPE.LINEAR;
            } else if (layoutManager instanceof GridLayoutManager) {
                this.layoutManagerType = LAYOUT_MANAGER_TYPE.GRID;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                this.layoutManagerType = LAYOUT_MANAGER_TYPE.STAGGERED_GRID;
            } else {
                throw new RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }
        switch (this.layoutManagerType) {
            case LINEAR:
                this.lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                return;
            case GRID:
                this.lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                return;
            case STAGGERED_GRID:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // Staggered grids report one last position per span; passing null makes the
                // manager allocate the array, and the largest entry is taken.
                int[] lastVisibleItemPositions = staggeredGridLayoutManager.findLastVisibleItemPositions((int[]) null);
                this.lastVisibleItem = findMax(lastVisibleItemPositions);
                return;
            default:
                return;
        }
    }

    @Override // android.support.v7.widget.RecyclerView.OnScrollListener
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        this.scrollState = newState;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        if (recyclerView instanceof HeaderFooterRecyclerView) {
            HeaderFooterRecyclerView headerFooterRecyclerView = (HeaderFooterRecyclerView) recyclerView;
            // Example: 25 items with 1 header and 2 footers give 22, so loading fires once the
            // last visible position is at least 21.
            totalItemCount = (totalItemCount - headerFooterRecyclerView.getHeadersCount()) - headerFooterRecyclerView.getFootersCount();
        }
        // State 0 is the idle state; lastVisibleItem comes from the most recent onScrolled call.
        if (visibleItemCount > 0 && this.scrollState == 0 && this.lastVisibleItem >= totalItemCount - 1) {
            onLoadMore();
        }
    }

    /**
     * Expects a non-empty array, since index 0 seeds the maximum.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    public enum LAYOUT_MANAGER_TYPE {
        LINEAR,
        GRID,
        STAGGERED_GRID
    }
}
