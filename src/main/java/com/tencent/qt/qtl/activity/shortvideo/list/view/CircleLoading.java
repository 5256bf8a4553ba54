/*
 * Draws a round progress indicator: a filled pie wedge that starts at twelve o'clock and grows
 * clockwise with progress over max, plus a thin outlined ring. init builds both paints from colour
 * resources and dp sizes, onMeasure fits the wedge rectangle inside an inset, and setProgress
 * stores the value and requests a redraw.
 */
package com.tencent.qt.qtl.activity.shortvideo.list.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.module.shortvideo.R;
import com.tencent.wegame.common.utils.DeviceUtils;

public class CircleLoading extends View {

    private Paint fillPaint;
    private Paint ringPaint;
    private RectF bounds;
    private int strokeWidth;
    private int padding;
    private int max = 100;
    /**
     * Starts equal to max, so a fresh view draws a full disc until setProgress is called.
     */
    private int progress = 100;


    public CircleLoading(Context context) {
        super(context);
        init(context);
    }

    public CircleLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleLoading(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    /**
     * Does not invalidate, so a new max shows only on the next redraw, for example after
     * setProgress.
     */
    public void setMax(int max) {
        this.max = max;
    }

    private int getCircleColor() {
        return getResources().getColor(R.color.circle_loading_cicle);
    }

    private int getRingColor() {
        return getResources().getColor(R.color.circle_loading_ring);
    }

    private void init(Context context) {
        strokeWidth = DeviceUtils.dp2px(context, 1);
        padding = DeviceUtils.dp2px(context, 2);

        fillPaint = new Paint();
        fillPaint.setColor(getCircleColor());
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        ringPaint = new Paint();
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(getRingColor());
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);

        bounds = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The wedge is inset by stroke width plus padding, 1dp plus 2dp, or 3dp on each side,
        // keeping it inside the ring.
        int left = strokeWidth + padding;
        int right = getMeasuredWidth() - left;
        int top = strokeWidth + padding;
        int bottom = getMeasuredHeight() - top;
        bounds.set(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 画出扇形  画一个圆形
        canvas.drawArc(bounds, -90, getSweepAngle(), true, fillPaint);
        // The radius comes from the width alone, and integer division truncates: a 41px wide view
        // with a 3px stroke gives 41 / 2 = 20, then a radius of 17.
        float cirRadius = getWidth() / 2 - strokeWidth;
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, cirRadius, ringPaint);
    }

    /**
     * The fraction is computed in float before scaling. With progress 25 and max 100 this gives
     * 0.25 * 360 = 90 degrees, a quarter wedge; the int cast drops any fraction of a degree.
     */
    private int getSweepAngle() {
        return (int) (360 * (progress / (max * 1.0f)));
    }
}
