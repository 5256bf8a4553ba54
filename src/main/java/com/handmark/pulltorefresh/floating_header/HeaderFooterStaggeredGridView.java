/*
 * A header/footer RecyclerView whose initAttributes override sets a vertical
 * StaggeredGridLayoutManager and an EqualGapItemDecoration. Both are built from the same column
 * count and gap size, read from XML.
 */
package com.handmark.pulltorefresh.floating_header;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

import com.tencent.uicomponent.EqualGapItemDecoration;
import com.tencent.uicomponent.R;

/**
 * A {@link HeaderFooterRecyclerView} laid out as a vertical staggered grid, with the column
 * count and the gap between cells read from the HeaderFooterStaggeredGridView attributes.
 */
public class HeaderFooterStaggeredGridView extends HeaderFooterRecyclerView {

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
        // Defaults used when no attributes are given or an attribute is unset: 2 columns and no
        // gap.
        int columnCount = 2;
        int gapSize = 0;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HeaderFooterStaggeredGridView, defStyle, 0);
            columnCount = a.getInt(R.styleable.HeaderFooterStaggeredGridView_column, columnCount);
            gapSize = a.getDimensionPixelSize(R.styleable.HeaderFooterStaggeredGridView_gap, 0);
            // Returns the TypedArray for reuse; it must not be read after this.
            a.recycle();
        }
        // The decoration gets the same column count as the layout manager, so the gaps fit the
        // columns actually laid out.
        setLayoutManager(new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL));
        applyItemDecoration(new EqualGapItemDecoration(columnCount, gapSize));
    }
}
