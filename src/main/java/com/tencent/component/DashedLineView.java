/*
 * Draws a one-pixel dashed stroke along the view's top edge, or down its left edge when the
 * orientation attribute is 1. The constructor reads orientation once from the MyDashLine
 * styleable. Each onDraw builds a new path from the view's current width or height.
 */
package com.tencent.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.qt.sns.R;

/**
 * 虚线
 */
public class DashedLineView extends View {

    /**
     * 1 draws a vertical line; 0, the default, and any other value draw a horizontal one.
     */
    private int orientation = 0;

    public DashedLineView(Context context) {
        this(context, null);
    }

    public DashedLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashedLineView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);

        /* 取得自定义属性 */
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.MyDashLine);

        /* 读取方向属性 */
        orientation = array.getInt(0, 0);

        // Recycling returns the TypedArray to the framework's pool, so it must not be read after
        // this line.
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = 0;
        int h = 0;

        this.measure(w, h);

        Paint mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(getResources().getColor(R.color.activity_title_text_color));

        Path path = new Path();

        // 1为竖线，否则为横线
        if (orientation == 1) {
            path.moveTo(0, 0);
            path.lineTo(0, getHeight());
        } else {
            path.moveTo(0, 0);
            path.lineTo(getWidth(), 0);
        }

        // Dash intervals are in path units (pixels here): 5 drawn, 8 gap, repeating every 13. A
        // phase of 1 starts the pattern 1 pixel into the first dash.
        mPaint.setPathEffect(new DashPathEffect(new float[]{5, 8}, 1));
        canvas.drawPath(path, mPaint);
    }

}
