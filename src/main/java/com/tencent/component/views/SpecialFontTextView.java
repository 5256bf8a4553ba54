package com.tencent.component.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the condensed bold face used for scores and figures.
 */
public class SpecialFontTextView extends TextView {

    public SpecialFontTextView(Context context) {
        this(context, null);
    }

    public SpecialFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
    }
}
