/*
 * Sets padding on list item views so that gaps between neighbours stay uniform. The first item
 * gets topPadding above it and the last gets bottomPadding below it. Every inner edge gets half
 * the spacing, so two adjacent items together leave a gap of spacing. Values come from the
 * Builder, and any value not set stays 0.
 */
package com.tencent.dslist;

import android.view.View;

/**
 * 内容之间的高度保持一致
 */

public class ListItemPaddingHelper {
    private final int topPadding;
    private final int bottomPadding;
    private final int leftPadding;
    private final int rightPadding;
    private final int spacing;

    public static class Builder {

        private int topPadding;
        private int bottomPadding;
        private int leftPadding;
        private int rightPadding;
        private int spacing;

        public Builder setTopPadding(int topPadding) {
            this.topPadding = topPadding;
            return this;
        }

        public Builder setBottomPadding(int bottomPadding) {
            this.bottomPadding = bottomPadding;
            return this;
        }

        public Builder setSpacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public ListItemPaddingHelper build() {
            return new ListItemPaddingHelper(topPadding, bottomPadding, leftPadding, rightPadding, spacing);
        }
    }

    private ListItemPaddingHelper(final int topPadding, final int bottomPadding, final int leftPadding, final int rightPadding, final int spacing) {
        this.topPadding = topPadding;
        this.bottomPadding = bottomPadding;
        this.leftPadding = leftPadding;
        this.rightPadding = rightPadding;
        this.spacing = spacing;
    }

    public void applyPadding(View view, int index, int itemCount) {
        if (view != null) {
            // With spacing 10 and itemCount 3: index 0 gets topPadding over 5; index 1 gets 5 over
            // 5; index 2 gets 5 over bottomPadding. An odd spacing such as 9 halves to 4, giving
            // gaps of 8.
            final int top = isFirst(index) ? topPadding : spacing / 2;
            // When itemCount is 1, index 0 is both first and last, so it gets topPadding and
            // bottomPadding.
            final int bottom = isLast(index, itemCount) ? bottomPadding : spacing / 2;
            view.setPadding(leftPadding, top, rightPadding, bottom);
        }
    }

    private boolean isFirst(int index) {
        return index == 0;
    }

    private boolean isLast(int index, int itemCount) {
        return index == itemCount -1;
    }

}
