package com.tencent.dslist;

import android.view.View;

/**
 * Pads the cells of a grid so the gaps between them and around the grid stay even: outer edges
 * get the grid's paddings, inner edges half the row or column gap each. The builder's short
 * names: a top, b bottom, c left, d right, e row gap, f column gap, g column count, a() build.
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

        public Builder a(int top) {
            topPadding = top;
            return this;
        }

        public Builder b(int bottom) {
            bottomPadding = bottom;
            return this;
        }

        public Builder c(int left) {
            leftPadding = left;
            return this;
        }

        public Builder d(int right) {
            rightPadding = right;
            return this;
        }

        public Builder e(int gap) {
            rowGap = gap;
            return this;
        }

        public Builder f(int gap) {
            columnGap = gap;
            return this;
        }

        public Builder g(int count) {
            columnCount = Math.max(1, count);
            return this;
        }

        public GridItemPaddingHelper a() {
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
        int lastRow = (itemCount - 1) / columnCount;
        int top = row == 0 ? topPadding : rowGap / 2;
        int bottom = row == lastRow ? bottomPadding : rowGap / 2;
        int left = column == 0 ? leftPadding : columnGap / 2;
        int right = column == columnCount - 1 ? rightPadding : columnGap / 2;
        view.setPadding(left, top, right, bottom);
    }
}
