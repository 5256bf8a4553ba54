/*
 * Lays out each marker child so that its centre sits on its image point after the same scale and
 * offset as the map image. The owning screen sets scale, offsetX and offsetY and then requests a
 * layout. The group's own size comes from the base ViewGroup measure, and each child is placed by
 * its PointLayoutParams.
 */
package com.tencent.qt.sns.activity.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CfMapViewGroup extends ViewGroup {
    public CfMapViewGroup(Context context) {
        super(context);
    }

    public CfMapViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CfMapViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float offsetX;
    public float offsetY;
    public float scale = 1;


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutPoints();
    }

    protected void layoutPoints() {
        for(int i=0; i < getChildCount(); i++ ){
            layoutPoint(getChildAt(i));
        }
    }

    protected void layoutPoint(View view) {
        PointLayoutParams lp = (PointLayoutParams)view.getLayoutParams();
        // Example: pointX 500, scale 2, offsetX -100 and a 25px-wide child give left = 1000 - 100
        // - 12.5 = 887.5. Left is cut to 887, so right is 912.
        float left = lp.pointX * scale + offsetX - view.getMeasuredWidth() / 2.0f;
        float top = lp.pointY * scale + offsetY - view.getMeasuredHeight() / 2.0f;
        int right = (int)left + view.getMeasuredWidth();
        int bottom = (int)top + view.getMeasuredHeight();
        view.layout((int)left, (int)top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for(int i=0; i < getChildCount(); i++) {
            // Each child is measured with a 0 spec, which is unspecified mode, so the width and
            // height stored in PointLayoutParams are not read here.
            getChildAt(i).measure(0,0);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static class PointLayoutParams extends ViewGroup.LayoutParams {
        public PointLayoutParams(float pointx,float pointy, int width, int height) {
            super(width, height);
            this.pointX = pointx;
            this.pointY = pointy;
        }
        /**
         * Point position in image pixels before scale and offset are applied.
         */
        public float pointX;
        public float pointY;
    }
}
