package com.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.LinearLayout;

/**
 * Stand-in for viewpagerindicator 2.4.1's IcsLinearLayout: the served source declares a private
 * hasDividerBeforeChildAt, which the framework's LinearLayout declares protected, so it doesn't
 * compile against the SDK. The build leaves the served file out for this one. LinearLayout draws the
 * dividers itself; this reads them from the indicator's theme style, as the tab and icon indicators ask.
 */
public class IcsLinearLayout extends LinearLayout {
    private static final int[] LINEAR_LAYOUT_ATTRS = {
            android.R.attr.divider, android.R.attr.showDividers, android.R.attr.dividerPadding };

    public IcsLinearLayout(Context context, int themeAttr) {
        super(context);
        TypedArray a = context.obtainStyledAttributes(null, LINEAR_LAYOUT_ATTRS, themeAttr, 0);
        setDividerDrawable(a.getDrawable(0));
        setShowDividers(a.getInt(1, SHOW_DIVIDER_NONE));
        setDividerPadding(a.getDimensionPixelSize(2, 0));
        a.recycle();
    }
}
