/*
 * A FrameLayout whose wrap_content height can grow past the height limit its parent offers,
 * because in that case the children are measured without a height cap.
 */
package com.tencent.common.ui.frame;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WrapContentFrameLayout extends FrameLayout {
    public WrapContentFrameLayout(@NonNull Context context) {
        super(context);
    }

    public WrapContentFrameLayout(@NonNull Context context,
            @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapContentFrameLayout(@NonNull Context context,
            @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi
    public WrapContentFrameLayout(@NonNull Context context,
            @Nullable AttributeSet attrs, int defStyleAttr,int defStyleRes) {
        super(context, attrs, defStyleAttr,defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = heightMeasureSpec;
        // Only the case of a wrap_content height with an AT_MOST spec is rewritten, and every
        // other spec passes through unchanged. getLayoutParams() must be non-null, which holds
        // once the view has been added to a parent.
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT && heightMode == MeasureSpec.AT_MOST) {
            // With UNSPECIFIED, a parent offering AT_MOST 500 px to children that need 800 px
            // yields an 800 px frame instead of 500.
            height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        super.onMeasure(widthMeasureSpec, height);
    }
}
