/*
 * Sets item offsets in a staggered grid so that the space between columns equals the space at the
 * outer edges. Full-span items get no offset. Other items take their offsets from their span index
 * and adapter position.
 */
package com.tencent.uicomponent;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class EqualGapItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int gap;

    public EqualGapItemDecoration(int spanCount, int gap) {
        this.spanCount = spanCount;
        this.gap = gap;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast requires the RecyclerView to use a StaggeredGridLayoutManager. The adapter must
        // also be set, because its count is read below.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        if (layoutParams.isFullSpan()) {
            outRect.set(0, 0, 0, 0);
        } else {
            int spanIndex = layoutParams.getSpanIndex();
            int spanPos = layoutParams.getViewAdapterPosition();
            int itemCount = parent.getAdapter().getItemCount();

            //是否为第一列
            boolean isFirstColumn = spanIndex == 0;
            //是否为最后一列
            boolean isLastColumn = spanIndex == spanCount - 1;
            //是否为第一行
            boolean isFirstLine = spanIndex < spanCount;
            //是否为最后一行
            boolean isLastLine = spanPos >= itemCount - spanCount;

            //先分割均分间隔（横向与纵向分别为间隔一半）
            int dividerHoritontal = gap / 2;
            int dividerVertical = gap/ 2;
            // With spanCount 3 and gap 20, the first column gets left 20 and right 10, the middle
            // column 10 and 10, and the last column 10 and 20. Each inner gap is therefore
            // 10+10=20, matching the edges.
            int left = isFirstColumn ? gap : dividerHoritontal;
            int top = isFirstLine ? gap : dividerVertical;
            int right = isLastColumn ? gap : dividerHoritontal;
            // Only the last row gets a bottom gap. With 10 items and spanCount 3, positions 7 to 9
            // get bottom 20, and the others get 0.
            int bottom = isLastLine ? gap : 0;

            outRect.set(left, top, right, bottom);
        }
    }
}
