/*
 * Built once through Builder, the helper works out each cell's padding from its index, column
 * count and item count alone. No state changes between calls, so cells can be padded in any order.
 */
package com.tencent.dslist;

import android.view.View;

/**
 * Pads the cells of a grid so the gaps between them and around the grid stay even: outer edges
 * get the grid's paddings, inner edges half the row or column gap each.
 */
public class GridItemPaddingHelper {

    private final int topPadding;
    private final int bottomPadding;
    private final int leftPadding;
    private final int rightPadding;
    private final int rowGap;
    private final int columnGap;
    private final int columnCount;

    public static class Builder {
        private int topPadding;
        private int bottomPadding;
        private int leftPadding;
        private int rightPadding;
        private int rowGap;
        private int columnGap;
        private int columnCount = 1;

        public Builder topPadding(int top) {
            topPadding = top;
            return this;
        }

        public Builder bottomPadding(int bottom) {
            bottomPadding = bottom;
            return this;
        }

        public Builder leftPadding(int left) {
            leftPadding = left;
            return this;
        }

        public Builder rightPadding(int right) {
            rightPadding = right;
            return this;
        }

        public Builder rowGap(int gap) {
            rowGap = gap;
            return this;
        }

        public Builder columnGap(int gap) {
            columnGap = gap;
            return this;
        }

        public Builder columnCount(int count) {
            // Clamped to at least one so applyPadding never divides by zero.
            columnCount = Math.max(1, count);
            return this;
        }

        public GridItemPaddingHelper build() {
            return new GridItemPaddingHelper(this);
        }
    }

    private GridItemPaddingHelper(Builder builder) {
        topPadding = builder.topPadding;
        bottomPadding = builder.bottomPadding;
        leftPadding = builder.leftPadding;
        rightPadding = builder.rightPadding;
        rowGap = builder.rowGap;
        columnGap = builder.columnGap;
        columnCount = builder.columnCount;
    }

    /** Pads the cell at index of a grid of itemCount cells. */
    public void applyPadding(View view, int index, int itemCount) {
        if (view == null) {
            return;
        }
        int row = index / columnCount;
        int column = index % columnCount;
        // Index of the last row. With itemCount 0 it is -1 / columnCount, which Java truncates to
        // 0.
        int lastRow = (itemCount - 1) / columnCount;
        // Example with 3 columns and 7 cells: index 4 is row 1, column 1, so every side gets half
        // a gap. Index 6 is in row 2, the last row, so it gets bottomPadding, leftPadding and half
        // a column gap on the right. Odd gaps lose a pixel: a gap of 5 gives 2 on each side.
        int top = row == 0 ? topPadding : rowGap / 2;
        int bottom = row == lastRow ? bottomPadding : rowGap / 2;
        int left = column == 0 ? leftPadding : columnGap / 2;
        int right = column == columnCount - 1 ? rightPadding : columnGap / 2;
        view.setPadding(left, top, right, bottom);
    }
}
