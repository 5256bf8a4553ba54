/*
 * Sizes itself from the width the parent offers and the stored image width and height, and falls
 * back to normal ImageView measuring until both are positive. Every draw is clipped to a rounded
 * rectangle of the view's bounds. Each size setter requests a new layout.
 */
package com.tencent.qt.sns.activity.info.waterfalls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A waterfall picture: it takes the width it is given and a height keeping the picture's known
 * width/height ratio (so the cell has its size before the picture arrives), and draws with
 * rounded corners.
 */
public class ScaleRoundedImageView extends ImageView {
    private int imageWidth;
    private int imageHeight;
    private final float cornerRadius;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public ScaleRoundedImageView(Context context) {
        this(context, null);
    }

    public ScaleRoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The corner radius is 4 dp, e.g. 8 px at density 2.
        cornerRadius = 4 * context.getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setImageWidth(int width) {
        this.imageWidth = width;
        requestLayout();
    }

    public void setImageHeight(int height) {
        this.imageHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (imageWidth > 0 && imageHeight > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Height is width × imageHeight / imageWidth, computed in long to avoid int overflow;
            // a 300 px width for a 600×800 picture gives 400 px.
            int height = (int) ((long) width * imageHeight / imageWidth);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        // The clip is saved and restored around the parent's draw so it does not carry into later
        // drawing on this canvas.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
