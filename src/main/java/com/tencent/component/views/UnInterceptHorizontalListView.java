package com.tencent.component.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link HorizontalListView} that keeps its parents from taking a touch that starts on it,
 * so it scrolls inside a pager or another scrolling parent.
 */
public class UnInterceptHorizontalListView extends HorizontalListView {

    public UnInterceptHorizontalListView(Context context) {
        super(context);
    }

    public UnInterceptHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onTouchDown() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /** Scrolls so the row's left edge is offset pixels in. */
    public void scrollToOffset(int offset) {
        scrollTo(offset);
    }
}
