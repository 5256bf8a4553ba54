/*
 * Hosts one child that keeps its full recorded height and shifts that child upward when the group
 * shrinks. onSizeChanged either records the height or computes an offset, and onMeasure and
 * onLayout apply these values to the child.
 */
package com.tencent.qt.sns.activity.login;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

/**
 * 用来将child 进行平移的ViewGroup
 */
public class TranslateViewGroup extends ViewGroup {

    private int mViewHeight;
    private int mOffset;

    /**
     * The range is 300 dp in pixels: at density 1.5 that is 300*1.5+0.5 = 450.5, truncated to 450.
     */
    private int mTranslateRange;

    public TranslateViewGroup(Context context) {
        super(context);
        initDimensions(context);
    }

    public TranslateViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions(context);
    }

    public TranslateViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDimensions(context);
    }

    private void initDimensions(Context context) {
        mTranslateRange = dpToPx(context, 300);
    }

    public static int dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() > 1) {
            throw new RuntimeException("Can only contain one child currently!");
        }

        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

        int childWidthSpec = MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY);
        // The child is measured at the stored height, not the current one, so it keeps its size
        // after the group shrinks.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(mViewHeight, MeasureSpec.EXACTLY);
        getChildAt(0).measure(childWidthSpec, childHeightSpec);
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Placing the child's top at -mOffset moves it up by mOffset while it stays mViewHeight
        // tall.
        getChildAt(0).layout(0, -mOffset, getMeasuredWidth(), mViewHeight - mOffset);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A shrink keeps the old height and computes an offset. Growth or an unchanged size
        // records the new height and clears the offset, and so does the first size, where oldh is
        // 0.
        if (oldh > h) {
            computeOffset(oldh - h);
        } else {
            mViewHeight = h;
            resetOffset();
        }
    }

    private void computeOffset(int hSub) {
        // Example: range 450 and height 1600 with a shrink of 900 gives (450+900-1600)/2 = -125,
        // clamped to 0; a shrink of 1400 gives an offset of 125.
        mOffset = (mTranslateRange + hSub - mViewHeight) / 2;
        mOffset = Math.max(0, mOffset);
    }

    private void resetOffset() {
        mOffset = 0;
    }
}
