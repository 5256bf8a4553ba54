/*
 * A LinearLayout, horizontal by default, with no behaviour of its own; it can be created from code
 * or from XML.
 */
package com.tencent.qt.sns.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ToolBarView extends LinearLayout {
    public ToolBarView(Context context) {
        super(context);
    }

    public ToolBarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
