/*
 * Spaces the items of a staggered grid. Edge columns get the full gap on their outer side and half
 * the gap inside, so two neighbouring columns are separated by one whole gap.
 */
package com.handmark.pulltorefresh.floating_header;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class EqualGapItemDecoration extends RecyclerView.ItemDecoration {
    private int gap;
    private int spanCount;

    public EqualGapItemDecoration(int spanCount, int gap) {
        this.spanCount = spanCount;
        this.gap = gap;
    }

    @Override // android.support.v7.widget.RecyclerView.ItemDecoration
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast is unchecked, so every item view must be laid out by a
        // StaggeredGridLayoutManager.
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        // Full-span items get no offsets at all.
        if (params.isFullSpan()) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int spanIndex = params.getSpanIndex();
        int adapterPosition = params.getViewAdapterPosition();
        int totalCount = parent.getAdapter().getItemCount();
        boolean isFirstColumn = spanIndex == 0;
        boolean isLastColumn = spanIndex == this.spanCount + (-1);
        boolean isFirstRow = spanIndex < this.spanCount;
        // The last spanCount adapter positions count as the bottom row and get a full bottom gap;
        // other items get none below. Example: with gap 20 and 3 spans, an item in column 1 gets
        // left and right offsets of 10.
        boolean isLastRow = adapterPosition >= totalCount - this.spanCount;
        int halfGap = this.gap / 2;
        outRect.set(isFirstColumn ? this.gap : halfGap, isFirstRow ? this.gap : halfGap, isLastColumn ? this.gap : halfGap, isLastRow ? this.gap : 0);
    }
}
