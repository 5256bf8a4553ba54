/*
 * Subclass of the uicomponent HeaderFooterRecyclerView that adds no behaviour of its own. Each
 * constructor only passes its arguments to the matching superclass constructor.
 */
package com.handmark.pulltorefresh.floating_header;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The header/footer RecyclerView ({@link com.tencent.uicomponent.HeaderFooterRecyclerView}) of
 * the floating-header pull-to-refresh views.
 */
public class HeaderFooterRecyclerView extends com.tencent.uicomponent.HeaderFooterRecyclerView {

    public HeaderFooterRecyclerView(Context context) {
        super(context);
    }

    public HeaderFooterRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderFooterRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
