/*
 * Rounded image view that GeoViewGroup can place by offset. Without a shift policy it centres
 * itself on its anchor point by moving half its measured size up and left; a ShiftPolicy set
 * through setShiftPolicy supplies both offsets instead.
 */
package com.tencent.qtcf.grabzone.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.uicomponent.RoundedImage.RoundedImageView;

/**
 * 支持代码动态设置偏移量的实现。
 */

public class ShiftableAsyncRoundedImageView extends RoundedImageView implements Shiftable {

    public ShiftableAsyncRoundedImageView(Context context) {
        super(context);
    }

    public ShiftableAsyncRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShiftableAsyncRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getShiftX() {
        // Default centres horizontally: a measured width of 80 gives -40, so the view's middle
        // sits on the anchor.
        return shiftPolicy != null ? shiftPolicy.computeShiftX(this) : -getMeasuredWidth() / 2;
    }

    @Override
    public int getShiftY() {
        return shiftPolicy != null ? shiftPolicy.computeShiftY(this) : -getMeasuredHeight() / 2;
    }

    public void setShiftPolicy(ShiftPolicy shiftPolicy) {
        this.shiftPolicy = shiftPolicy;
    }

    public ShiftPolicy shiftPolicy;

    /**
     * Receives this view, so a policy can base offsets on its measured size.
     */
    public interface ShiftPolicy {
        int computeShiftX(View view);
        int computeShiftY(View view);
    }
}
