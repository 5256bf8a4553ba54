/*
 * Image view that GeoViewGroup can place by offset, centred on its anchor point by default, or
 * moved by a ShiftPolicy set through setShiftPolicy.
 */
package com.tencent.qtcf.grabzone.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class ShiftableImageView extends ImageView implements Shiftable {
    public ShiftableImageView(Context context) {
        super(context);
    }

    @Override
    public int getShiftX() {
        // Only meaningful after measuring; a 60px-wide view shifts by -30.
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

    public interface ShiftPolicy {
        int computeShiftX(View view);
        int computeShiftY(View view);
    }
}
