/*
 * Sets up a header/footer recycler view as a vertical staggered grid. When XML attributes are
 * given, it reads the column count and the gap size from them. It then installs a staggered grid
 * layout manager and an equal-gap item decoration.
 */
package com.tencent.uicomponent;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

public class HeaderFooterStaggeredGridView extends HeaderFooterRecyclerView {

    private int columnCount = 2;
    /**
     * Pixel gap passed to the equal-gap decoration; it reads as 0 when the gap attribute is
     * absent.
     */
    private int gapSize;

    public HeaderFooterStaggeredGridView(Context context) {
        super(context);
    }

    public HeaderFooterStaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderFooterStaggeredGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initAttributes(AttributeSet attrs, int defStyle) {
        super.initAttributes(attrs, defStyle);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HeaderFooterStaggeredGridView, defStyle, 0);
            // With attributes present but no column value the count is 2, the same as the field
            // default.
            columnCount = a.getInt(R.styleable.HeaderFooterStaggeredGridView_column, 2);
            gapSize = a.getDimensionPixelSize(R.styleable.HeaderFooterStaggeredGridView_gap, 0);
            a.recycle();
        }
        // The same column count goes to both the layout manager and the decoration, so the gaps
        // are computed for the number of columns actually laid out.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        setLayoutManager(manager);
        applyItemDecoration(new EqualGapItemDecoration(columnCount, gapSize));
    }
}
