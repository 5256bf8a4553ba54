/*
 * Draws outlined text: a second TextView built from the same attributes paints its text with a
 * STROKE-style paint under this view's normal fill. This view copies its text, layout params,
 * measure specs and layout bounds onto that helper and draws it first in onDraw. Stroke width and
 * color come from StrokeStyleable attributes or the setters.
 */
package com.tencent.uicomponent;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class StrokeTextView extends TextView {

    /**
     * Never added to the view hierarchy; it is only measured, laid out and drawn by hand from this
     * view.
     */
    private TextView strokeView = null;
    private int strokeColor = Color.WHITE;
    private float strokeWidth = 6;

    public StrokeTextView(Context context) {
        super(context);
        strokeView = new TextView(context);
        init(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built from the same attrs so text size, typeface and padding match the fill text.
        strokeView = new TextView(context, attrs);
        init(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeView = new TextView(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        TextPaint tp = strokeView.getPaint();
        // STROKE style paints only the glyph outlines.
        tp.setStyle(Paint.Style.STROKE);
        //设置自定义属性
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.StrokeStyleable,
                0, 0);

        // getDimension returns pixels; without the attribute the width is 6 px and the color
        // white.
        strokeWidth = a.getDimension(R.styleable.StrokeStyleable_textStrokeWidth, 6);
        strokeColor = a.getColor(R.styleable.StrokeStyleable_textStrokeColor, Color.WHITE);
        a.recycle();
        tp.setStrokeWidth(strokeWidth);
        strokeView.setTextColor(strokeColor);
        // Gravity is copied only here, so a later setGravity on this view is not mirrored.
        strokeView.setGravity(getGravity());
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
        strokeView.getPaint().setStrokeWidth(strokeWidth);
    }

    public void setStrokeTextColor(@ColorInt int color) {
        strokeColor = color;
        strokeView.setTextColor(strokeColor);
    }

    /**
     * Changes only the outline; the fill text must be given the same size and typeface separately
     * or the two will not line up.
     */
    public void setStrokeTextSize(int unit, float size) {
        strokeView.setTextSize(unit, size);
    }

    public void setStrokeTypeface(Typeface tf, int style) {
        strokeView.setTypeface(tf, style);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence curText = strokeView.getText();
        // Text is synced lazily at measure time; postInvalidate schedules a redraw with the new
        // outline.
        if (curText == null || !curText.equals(getText())) {
            strokeView.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measured with the same specs so its size matches this view's.
        strokeView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        strokeView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn first so the fill text covers its inner half, leaving a visible
        // border around each glyph.
        strokeView.draw(canvas);
        super.onDraw(canvas);
    }
}
