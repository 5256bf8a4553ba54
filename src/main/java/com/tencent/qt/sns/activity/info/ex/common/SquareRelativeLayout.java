/*
 * A RelativeLayout whose height is forced to its measured width times a ratio, which comes from an
 * XML attribute at construction or from the setter.
 */
package com.tencent.qt.sns.activity.info.ex.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.qt.sns.R;

public class SquareRelativeLayout extends RelativeLayout{
    /**
     * Height divided by width; 1 gives a square, and it stays 1 when the attribute is absent.
     */
    private float heightWidthRatio = 1f;

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquareRelativeLayout);
        heightWidthRatio = a.getFloat(0, 1f);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the width the parent allows (the spec size for AT_MOST and EXACTLY, zero for
        // UNSPECIFIED) before the height is derived from it.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        // 高度按宽高比由宽度算出
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        // The cast truncates: a 301-pixel width with ratio 0.5 gives 150.5, so 150 pixels high;
        // both specs are EXACTLY, so children are measured against exactly this box.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(childWidthSize * heightWidthRatio), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public float getHeightWidthRatio() {
        return heightWidthRatio;
    }

    /**
     * Takes effect on the next measure pass only; nothing here requests a layout.
     */
    public void setHeightWidthRatio(float heightWidthRatio) {
        this.heightWidthRatio = heightWidthRatio;
    }
}
