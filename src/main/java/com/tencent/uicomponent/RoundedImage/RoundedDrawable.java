/*
 * Paints the bitmap through a BitmapShader whose local matrix maps bitmap pixels onto drawRect, so
 * drawing a rounded rectangle or an oval with that paint shows the image cut to that shape.
 * updateShaderMatrix works out drawRect, the border rectangle and the matrix from the bounds, the
 * border width and the scale type, and runs whenever one of them changes. The shape flags and the
 * radius only need a redraw. The static factories turn other drawables into this one, through a
 * bitmap when needed. The setters return this so they can be chained.
 */
package com.tencent.uicomponent.RoundedImage;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView.ScaleType;

/**
 * Draws a bitmap with rounded corners (or as an oval), placed in its bounds by an ImageView scale
 * type, with an optional border. Corners may be rounded at the top or the bottom only.
 */
public class RoundedDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The bitmap's own pixel rectangle, the source of every mapping in updateShaderMatrix.
     */
    private final RectF bitmapRect;
    /**
     * The area the image fills, inside the border, in drawable coordinates.
     */
    private final RectF drawRect = new RectF();
    /**
     * The centre line of the border stroke: drawRect grown by half the border width on every side,
     * so the stroke's inner edge meets the image.
     */
    private final RectF borderRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final BitmapShader shader;

    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private float cornerRadius;
    private float borderWidth;
    private ColorStateList borderColors = ColorStateList.valueOf(Color.BLACK);
    private boolean oval;
    private boolean onlyRoundTop;
    private boolean onlyRoundBottom;

    public RoundedDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // CLAMP repeats the edge pixels, so any part of drawRect outside the mapped bitmap shows
        // edge colour, not tiles.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint.setShader(shader);
        // The stroke style draws only the outline of the shape.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /** A drawable of the bitmap, or null for a null bitmap. */
    public static RoundedDrawable fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new RoundedDrawable(bitmap);
    }

    /**
     * The drawable rounded: a RoundedDrawable as it is; the layers of a LayerDrawable each
     * rounded; any other drawable drawn into a bitmap first. A drawable without size is returned
     * as it is.
     */
    public static Drawable fromDrawable(Drawable drawable) {
        if (drawable == null || drawable instanceof RoundedDrawable) {
            return drawable;
        }
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) drawable;
            int count = layers.getNumberOfLayers();
            int[] ids = new int[count];
            for (int i = 0; i < count; i++) {
                // The original ids are saved and replaced by indices, so setDrawableByLayerId can
                // reach each layer even when layers share an id or have none. The ids are put back
                // afterwards.
                ids[i] = layers.getId(i);
                layers.setId(i, i);
            }
            for (int i = 0; i < count; i++) {
                Drawable layer = layers.getDrawable(i);
                // Each layer is rounded recursively, so nested LayerDrawables are handled as well.
                layers.setDrawableByLayerId(i, fromDrawable(layer));
            }
            for (int i = 0; i < count; i++) {
                layers.setId(i, ids[i]);
            }
            return layers;
        }
        Bitmap bitmap = toBitmap(drawable);
        return bitmap == null ? drawable : new RoundedDrawable(bitmap);
    }

    protected static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 2);
        int height = Math.max(drawable.getIntrinsicHeight(), 2);
        // Null comes back only when both sizes are missing. If only one is missing, that side
        // becomes 2 pixels: intrinsic 100 by -1 gives a 100 by 2 bitmap.
        if (drawable.getIntrinsicWidth() <= 0 && drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public Bitmap getSourceBitmap() {
        return bitmap;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public RoundedDrawable setScaleType(ScaleType type) {
        // A null type, or the type already set, changes nothing.
        if (type != null && type != scaleType) {
            scaleType = type;
            updateShaderMatrix();
        }
        return this;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public RoundedDrawable setCornerRadius(float radius) {
        // The radius affects only drawing, not placement, so the matrix is not redone.
        cornerRadius = radius;
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setBorderWidth(float width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        // The border width changes the inner box, so the image has to be placed again.
        updateShaderMatrix();
        return this;
    }

    public RoundedDrawable setBorderColor(int color) {
        return setBorderColor(ColorStateList.valueOf(color));
    }

    public RoundedDrawable setBorderColor(ColorStateList colors) {
        // Null colours give a transparent border.
        borderColors = colors != null ? colors : ColorStateList.valueOf(Color.TRANSPARENT);
        // The colour for the current state is applied at once, so it is right before the next
        // state change.
        borderPaint.setColor(borderColors.getColorForState(getState(), borderColors.getDefaultColor()));
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setOval(boolean oval) {
        this.oval = oval;
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setOnlyRoundTop(boolean onlyTop) {
        onlyRoundTop = onlyTop;
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setOnlyRoundBottom(boolean onlyBottom) {
        onlyRoundBottom = onlyBottom;
        invalidateSelf();
        return this;
    }

    @Override
    public boolean isStateful() {
        // The drawable gets state changes only when it is stateful, which here means the border
        // colours depend on state.
        return borderColors.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        int color = borderColors.getColorForState(state, borderColors.getDefaultColor());
        if (borderPaint.getColor() != color) {
            borderPaint.setColor(color);
            // Returning true tells the caller a redraw is needed.
            return true;
        }
        return super.onStateChange(state);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateShaderMatrix();
    }

    /** Places the bitmap in the bounds (less the border) the way the scale type says. */
    private void updateShaderMatrix() {
        Rect bounds = getBounds();
        float half = borderWidth / 2f;
        // The box is the bounds inset by the full border width on each side: bounds 0 to 100 with
        // border 4 give a box from 4 to 96.
        RectF box = new RectF(bounds.left + borderWidth, bounds.top + borderWidth, bounds.right - borderWidth, bounds.bottom - borderWidth);
        shaderMatrix.reset();
        float bw = bitmapRect.width();
        float bh = bitmapRect.height();
        switch (scaleType) {
            case CENTER: {
                drawRect.set(box);
                // CENTER keeps the bitmap at its own size, centred and rounded to whole pixels.
                // drawRect is the whole box, so clamped edge pixels fill the rest when the bitmap
                // is smaller.
                shaderMatrix.setTranslate((int) (box.centerX() - bw / 2f + 0.5f), (int) (box.centerY() - bh / 2f + 0.5f));
                break;
            }
            case CENTER_CROP: {
                drawRect.set(box);
                // The larger scale covers the box in both directions. A 100 by 50 box and a 50 by
                // 50 bitmap give scale 2, and the 100 by 100 image is shifted up by 25 so its
                // middle shows.
                float scale = Math.max(box.width() / bw, box.height() / bh);
                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate(box.left + (box.width() - bw * scale) / 2f,
                        box.top + (box.height() - bh * scale) / 2f);
                break;
            }
            case CENTER_INSIDE: {
                // The image is never scaled up (the scale is capped at 1), and drawRect shrinks to
                // the image, so the rounding and the border follow the image, not the box.
                float scale = Math.min(1f, Math.min(box.width() / bw, box.height() / bh));
                float w = bw * scale;
                float h = bh * scale;
                drawRect.set(box.centerX() - w / 2f, box.centerY() - h / 2f, box.centerX() + w / 2f, box.centerY() + h / 2f);
                shaderMatrix.setRectToRect(bitmapRect, drawRect, Matrix.ScaleToFit.FILL);
                break;
            }
            case FIT_XY: {
                drawRect.set(box);
                // Stretches the bitmap to the box, ignoring its aspect ratio.
                shaderMatrix.setRectToRect(bitmapRect, drawRect, Matrix.ScaleToFit.FILL);
                break;
            }
            default: {
                // Any other type, MATRIX included, is handled as FIT_CENTER.
                Matrix.ScaleToFit fit = scaleType == ScaleType.FIT_START ? Matrix.ScaleToFit.START
                        : scaleType == ScaleType.FIT_END ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.CENTER;
                Matrix place = new Matrix();
                place.setRectToRect(bitmapRect, box, fit);
                // The placed bitmap rectangle becomes drawRect, so the shape hugs the scaled
                // image: a 200 by 100 bitmap centred in a 100 by 100 box gives a drawRect 100 wide
                // and running from 25 to 75 in height.
                place.mapRect(drawRect, bitmapRect);
                shaderMatrix.setRectToRect(bitmapRect, drawRect, Matrix.ScaleToFit.FILL);
                break;
            }
        }
        borderRect.set(drawRect.left - half, drawRect.top - half, drawRect.right + half, drawRect.bottom + half);
        shader.setLocalMatrix(shaderMatrix);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // An oval ignores the corner radius and the top and bottom flags.
        if (oval) {
            canvas.drawOval(drawRect, bitmapPaint);
            if (borderWidth > 0) {
                canvas.drawOval(borderRect, borderPaint);
            }
            return;
        }
        canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, bitmapPaint);
        // Squares off the corners that are not to be rounded.
        if (onlyRoundTop && cornerRadius > 0) {
            // Paints a plain strip as high as the radius along the bottom edge, covering the round
            // bottom corners.
            canvas.drawRect(drawRect.left, drawRect.bottom - cornerRadius, drawRect.right, drawRect.bottom, bitmapPaint);
        } else if (onlyRoundBottom && cornerRadius > 0) {
            // When both flags are set, this branch is skipped, so only the top corners stay round.
            canvas.drawRect(drawRect.left, drawRect.top, drawRect.right, drawRect.top + cornerRadius, bitmapPaint);
        }
        if (borderWidth > 0) {
            canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
        }
    }

    @Override
    public int getOpacity() {
        // Rounded corners leave pixels uncovered, so the result is never opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha, colour filter, dither and bitmap filtering apply to the image paint only, not to
        // the border.
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public void setDither(boolean dither) {
        bitmapPaint.setDither(dither);
        invalidateSelf();
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        bitmapPaint.setFilterBitmap(filter);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is the bitmap's pixel size, with no density scaling.
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }
}
