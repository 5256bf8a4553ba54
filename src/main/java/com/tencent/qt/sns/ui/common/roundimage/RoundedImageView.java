/*
 * Image view that wraps each image, and also the background when roundBackground is set, in a
 * RoundedDrawable sharing one corner radius, border width and border color. The inflating
 * constructor reads these values from styled attributes before it wraps any XML drawable. The
 * chosen scale type is kept in this view and pushed to the wrapped drawables, while the base
 * ImageView is given FIT_XY for every type except MATRIX. The setters for radius, border and
 * background rounding copy each change onto the drawables that are already wrapped.
 */
package com.tencent.qt.sns.ui.common.roundimage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.qt.sns.R;

public class RoundedImageView extends ImageView {

    /**
     * The array position is the scale-type attribute value read in the constructor, so the XML
     * values must follow this order: for example, 6 selects CENTER_CROP.
     */
    private static final ScaleType[] SCALE_TYPES = {ScaleType.MATRIX, ScaleType.FIT_XY, ScaleType.FIT_START,
            ScaleType.FIT_CENTER, ScaleType.FIT_END, ScaleType.CENTER, ScaleType.CENTER_CROP, ScaleType.CENTER_INSIDE};

    /**
     * In pixels; the attribute constructor clamps negatives to 0, but the public setters store any
     * value.
     */
    private int cornerRadius;

    private int borderWidth;
    private ScaleType scaleType;
    private Drawable imageDrawable;
    private Drawable backgroundDrawable;
    private boolean roundBackground;
    private int borderColor;

    public RoundedImageView(Context context) {
        super(context);
        cornerRadius = 0;
        borderWidth = 0;
        borderColor = Color.BLACK;
    }

    public RoundedImageView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public RoundedImageView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // Indices 0 to 5 are read as drawable, scale type, corner radius, border width, border
        // color and round-background flag.
        TypedArray a = context.obtainStyledAttributes(attr, R.styleable.RoundedImageView, defStyle, 0);

        final int index = a.getInt(1, -1);
        if (index >= 0) {
            setScaleType(SCALE_TYPES[index]);
        }

        // -1 marks a missing attribute and is clamped to 0 below.
        cornerRadius = a.getDimensionPixelSize(2, -1);
        borderWidth = a.getDimensionPixelSize(3, -1);

        // Give sanity to the corners and border
        if (cornerRadius < 0) {
            cornerRadius = 0;
        }
        if (borderWidth < 0) {
            borderWidth = 0;
        }

        borderColor = a.getColor(4, Color.BLACK);
        roundBackground = a.getBoolean(5, false);
        // The drawable is applied last, so it is wrapped with the radius, border and color already
        // read above.
        final Drawable d = a.getDrawable(0);
        if (d != null) {
            setImageDrawable(d);
        }

        // The TypedArray is returned to its pool once all values are read.
        a.recycle();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType == null) {
            throw new NullPointerException();
        }

        // An unchanged type returns without touching the drawables or relayout.
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;

            // Every type except MATRIX makes the base view draw with FIT_XY across its bounds,
            // while the RoundedDrawable scales by the stored type; MATRIX passes through
            // unchanged.
            switch (scaleType) {
                case CENTER:
                case CENTER_CROP:
                case CENTER_INSIDE:
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                case FIT_XY:
                    super.setScaleType(ImageView.ScaleType.FIT_XY);
                    break;
                default:
                    super.setScaleType(scaleType);
                    break;
            }

            // The new type is pushed into both wrapped drawables if they hold a different one.
            if (imageDrawable instanceof RoundedDrawable
                    && ((RoundedDrawable) imageDrawable).getScaleType() != scaleType) {
                ((RoundedDrawable) imageDrawable).setScaleType(scaleType);
            }
            if (backgroundDrawable instanceof RoundedDrawable
                    && ((RoundedDrawable) backgroundDrawable).getScaleType() != scaleType) {
                ((RoundedDrawable) backgroundDrawable).setScaleType(scaleType);
            }

            // Drawing cache is turned off and a relayout and redraw are requested so the new
            // scaling shows.
            setWillNotCacheDrawing(true);
            requestLayout();
            invalidate();
        }
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public
    void setImageResource(int resId) {
        // A non-positive id clears the image without a resource lookup.
        if (resId <= 0) {
            imageDrawable = null;
            super.setImageDrawable(imageDrawable);
            return;
        }
        Drawable drawable = getResources().getDrawable(resId);
        if (drawable == null) {
            imageDrawable = null;
            super.setImageDrawable(imageDrawable);
        } else {
            // fromDrawable already receives radius, width and color; the setters then also apply
            // the scale type, which the factory call does not take.
            imageDrawable = RoundedDrawable.fromDrawable(drawable, cornerRadius, borderWidth, borderColor);
            ((RoundedDrawable) imageDrawable).setScaleType(scaleType);
            ((RoundedDrawable) imageDrawable).setCornerRadius((float) cornerRadius);
            ((RoundedDrawable) imageDrawable).setBorderWidth(borderWidth);
            ((RoundedDrawable) imageDrawable).setBorderColor(borderColor);
            super.setImageDrawable(imageDrawable);
        }

    }

    @Override
    public void setImageDrawable(Drawable d) {
        if (d != null) {
            imageDrawable = RoundedDrawable
                    .fromDrawable(d, cornerRadius, borderWidth, borderColor);
            ((RoundedDrawable) imageDrawable).setScaleType(scaleType);
            ((RoundedDrawable) imageDrawable).setCornerRadius((float) cornerRadius);
            ((RoundedDrawable) imageDrawable).setBorderWidth(borderWidth);
            ((RoundedDrawable) imageDrawable).setBorderColor(borderColor);
        } else {
            imageDrawable = null;
        }

        // The base view always gets the wrapped drawable, or null.
        super.setImageDrawable(imageDrawable);
    }

    @Override
    public void setImageBitmap(final Bitmap bitmap) {

        if (bitmap != null) {
            // A bitmap is wrapped directly rather than through fromDrawable.
            imageDrawable = new RoundedDrawable(bitmap, cornerRadius, borderWidth, borderColor);
            ((RoundedDrawable) imageDrawable).setScaleType(scaleType);
            ((RoundedDrawable) imageDrawable).setCornerRadius((float) cornerRadius);
            ((RoundedDrawable) imageDrawable).setBorderWidth(borderWidth);
            ((RoundedDrawable) imageDrawable).setBorderColor(borderColor);
        } else {
            imageDrawable = null;
        }

        super.setImageDrawable(imageDrawable);

    }

    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        // The background is rounded only while roundBackground is on; otherwise it is stored as
        // is, so setRoundBackground can wrap it later.
        if (roundBackground && background != null) {
            backgroundDrawable = RoundedDrawable
                    .fromDrawable(background, cornerRadius, borderWidth, borderColor);
            ((RoundedDrawable) backgroundDrawable).setScaleType(scaleType);
            ((RoundedDrawable) backgroundDrawable).setCornerRadius((float) cornerRadius);
            ((RoundedDrawable) backgroundDrawable).setBorderWidth(borderWidth);
            ((RoundedDrawable) backgroundDrawable).setBorderColor(borderColor);
        } else {
            backgroundDrawable = background;
        }

        super.setBackgroundDrawable(backgroundDrawable);
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getBorder() {
        return borderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setCornerRadius(int cornerRadius) {
        if (this.cornerRadius == cornerRadius)
            return;

        this.cornerRadius = cornerRadius;
        // The change is copied to the wrapped image, and below to the background only when it is
        // rounded.
        if (imageDrawable != null && imageDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) imageDrawable).setCornerRadius((float) cornerRadius);
        }
        if (roundBackground && backgroundDrawable != null
                && backgroundDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) backgroundDrawable).setCornerRadius((float) cornerRadius);
        }
    }

    public void setBorderWidth(int border) {
        if (this.borderWidth == border)
            return;

        this.borderWidth = border;
        if (imageDrawable != null && imageDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) imageDrawable).setBorderWidth(border);
        }
        if (roundBackground && backgroundDrawable != null
                && backgroundDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) backgroundDrawable).setBorderWidth(border);
        }
        invalidate();
    }

    public void setBorderColor(int color) {
        if (borderColor == color)
            return;

        this.borderColor = color;
        if (imageDrawable != null && imageDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) imageDrawable).setBorderColor(color);
        }
        if (roundBackground && backgroundDrawable != null
                && backgroundDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) backgroundDrawable).setBorderColor(color);
        }
        // Redraws only when a border is drawn; with width 0 a color change has nothing to repaint.
        if (borderWidth > 0) {
            invalidate();
        }
    }

    public void setRoundBackground(boolean roundBackground) {
        if (this.roundBackground == roundBackground)
            return;

        this.roundBackground = roundBackground;

        // When turned on, an already wrapped background just gets the current settings; a plain
        // one goes through setBackgroundDrawable, which now wraps it, and null stays null.
        if (roundBackground) {
            if (backgroundDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) backgroundDrawable).setScaleType(scaleType);
                ((RoundedDrawable) backgroundDrawable).setCornerRadius((float) cornerRadius);
                ((RoundedDrawable) backgroundDrawable).setBorderWidth(borderWidth);
                ((RoundedDrawable) backgroundDrawable).setBorderColor(borderColor);
            } else {
                setBackgroundDrawable(backgroundDrawable);
            }
        } else {
            // When turned off, the wrapper stays but with zero border and radius, so it draws
            // square and without a border.
            if (backgroundDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) backgroundDrawable).setBorderWidth(0);
                ((RoundedDrawable) backgroundDrawable).setCornerRadius(0.0F);
            }
        }
        invalidate();
    }
}
