/*
 * Text view that GeoViewGroup centres on its anchor point by shifting it up and left by half its
 * measured size.
 */
package com.tencent.qtcf.grabzone.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ShiftableTextView extends TextView implements Shiftable {
    public ShiftableTextView(Context context) {
        super(context);
    }

    public ShiftableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShiftableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getShiftX() {
        // Read during layout, after measuring; a 50px-wide label shifts by -25.
        return -getMeasuredWidth() / 2;
    }

    @Override
    public int getShiftY() {
        return -getMeasuredHeight() / 2;
    }
}
