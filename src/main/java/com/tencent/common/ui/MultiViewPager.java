/*
 * Shows the current page centered with parts of its neighbours visible. It does this by giving
 * every page the same side padding and setting a negative page margin that pulls the neighbours
 * into view. The visible item width comes from the pager height and itemAspectRatio, and both
 * padding and margin are recomputed on each measure.
 */
package com.tencent.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.uicomponent.R;

public class MultiViewPager extends ViewPager {
    /**
     * Item height divided by item width. The default 0.5 gives an item twice as wide as it is
     * tall.
     */
    private float itemAspectRatio = 1.0f / 2;
    private float itemMargin;

    public MultiViewPager(Context context) {
        super(context);
        readAttributes(null);
    }

    public MultiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MultiViewPager, 0, 0);
            itemAspectRatio = ta.getFloat(R.styleable.MultiViewPager_itemAspectRatio, itemAspectRatio);
            // itemMargin defaults to 10 only when attributes are given; the single-argument
            // constructor leaves it at 0.
            itemMargin = ta.getDimension(R.styleable.MultiViewPager_itemMargin, 10);
            ta.recycle();
        }
        // Two pages on each side stay attached, so partly visible neighbours are already laid out.
        setOffscreenPageLimit(2);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: width 1080, height 300 and ratio 0.5 give an item width of 600 and a sideMargin
        // of 240. With itemMargin 10, realMargin is -470.
        float heightShow = getMeasuredHeight() / itemAspectRatio;
        int sideMargin = Math.round((getMeasuredWidth() - heightShow) / 2);
        int realMargin = Math.round(-sideMargin * 2 + itemMargin);
        //设置Margin,其它页面之间的距离
        boolean marginChanged = false;
        if (getPageMargin() != realMargin) {
            setPageMargin(realMargin);
            marginChanged = true;
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int leftPadding = child.getPaddingLeft();
            int rightPadding = child.getPaddingRight();
            if (leftPadding != sideMargin || rightPadding != sideMargin) {
                //给Item设置PaddingLeft/PaddingRight
                child.setPadding(sideMargin, child.getPaddingTop(), sideMargin, child.getPaddingBottom());
            }
        }
        // getHandler returns null while the view is detached, and then the extra layout pass is
        // skipped.
        Handler handler = getHandler();
        if (marginChanged && handler != null) {
            //需要在修改完Margin之后重新请求layout
            handler.post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }
}
