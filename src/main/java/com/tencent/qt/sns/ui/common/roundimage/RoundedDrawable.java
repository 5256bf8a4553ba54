/*
 * Paints a bitmap through a BitmapShader whose local matrix maps the bitmap into drawableRect,
 * then fills rounded rectangles with it. updateShaderMatrix recomputes borderRect, drawableRect
 * and the matrix from the bounds, border width and scale type. It runs on bounds changes, on
 * setBorderWidth and on setScaleType, while corner radius and color changes only redraw. The
 * border is stroked around borderRect and the image fills drawableRect, inset by the border width.
 */
package com.tencent.qt.sns.ui.common.roundimage;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView.ScaleType;

/**
 * Draws a bitmap clipped to a rounded rectangle, with an optional border, placed in its bounds
 * the way an ImageView scale type places an image.
 */
public class RoundedDrawable extends Drawable {
    private final Bitmap bitmap;
    private final BitmapShader bitmapShader;
    private final Paint bitmapPaint;
    private final Paint borderPaint;
    /**
     * Reused for every layout computation, so no new matrix is made per call.
     */
    private final Matrix shaderMatrix = new Matrix();
    private final RectF bitmapRect = new RectF();
    /**
     * Area the image fills, after the border width is taken off.
     */
    private final RectF drawableRect = new RectF();
    private final RectF borderRect = new RectF();
    private final int bitmapWidth;
    private final int bitmapHeight;

    private float cornerRadius;
    private int borderWidth;
    private int borderColor;
    private ScaleType scaleType = ScaleType.FIT_CENTER;

    public RoundedDrawable(Bitmap bitmap, float cornerRadius, int borderWidth, int borderColor) {
        this.bitmap = bitmap;
        // Sizes are read once, so the intrinsic size reported is the bitmap's size at
        // construction.
        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();
        this.bitmapRect.set(0, 0, bitmapWidth, bitmapHeight);
        // CLAMP repeats edge pixels wherever the shader reaches past the bitmap.
        this.bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bitmapPaint.setShader(bitmapShader);
        this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.cornerRadius = cornerRadius;
        // Runs updateShaderMatrix while the bounds are still empty; real positions come later
        // through onBoundsChange.
        setBorderWidth(borderWidth);
        setBorderColor(borderColor);
    }

    /**
     * Wraps any drawable; a RoundedDrawable is returned as it is, null stays null, and other
     * drawables are drawn into a bitmap of their own size first.
     */
    public static Drawable fromDrawable(Drawable drawable, float cornerRadius, int borderWidth, int borderColor) {
        if (drawable == null || drawable instanceof RoundedDrawable) {
            return drawable;
        }
        Bitmap bitmap = drawableToBitmap(drawable);
        if (bitmap == null) {
            return drawable;
        }
        return new RoundedDrawable(bitmap, cornerRadius, borderWidth, borderColor);
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is reused without redrawing.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size (-1) becomes a 1x1 bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateShaderMatrix();
    }

    private void updateShaderMatrix() {
        Rect bounds = getBounds();
        // A stroke is centered on its path, so insetting borderRect by half the width at the end
        // keeps the whole border inside the bounds.
        float half = borderWidth / 2f;
        borderRect.set(bounds);
        shaderMatrix.reset();
        switch (scaleType) {
            case CENTER: {
                borderRect.set(bounds);
                drawableRect.set(borderRect);
                drawableRect.inset(borderWidth, borderWidth);
                // No scaling, only centering plus the border offset. For example, bounds 100x100,
                // border 2 and bitmap 60x60: drawableRect is 96x96, (96-60)/2 = 18, plus 2 gives
                // 20.
                shaderMatrix.setTranslate((int) ((drawableRect.width() - bitmapWidth) * 0.5f + 0.5f) + borderWidth,
                        (int) ((drawableRect.height() - bitmapHeight) * 0.5f + 0.5f) + borderWidth);
                break;
            }
            case CENTER_CROP: {
                drawableRect.set(borderRect);
                drawableRect.inset(borderWidth, borderWidth);
                float scale;
                float dx = 0;
                float dy = 0;
                // Compares aspect ratios by cross-multiplying. For example, a 200x100 bitmap in
                // 96x96: 19200 > 9600, so scale = 0.96, width 192, and dx = -48 crops the sides.
                if (bitmapWidth * drawableRect.height() > drawableRect.width() * bitmapHeight) {
                    scale = drawableRect.height() / (float) bitmapHeight;
                    dx = (drawableRect.width() - bitmapWidth * scale) * 0.5f;
                } else {
                    scale = drawableRect.width() / (float) bitmapWidth;
                    dy = (drawableRect.height() - bitmapHeight * scale) * 0.5f;
                }
                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);
                break;
            }
            case CENTER_INSIDE: {
                shaderMatrix.reset();
                // Scales only when the bitmap is bigger than the bounds. The border then follows
                // the mapped bitmap rectangle, and the matrix is replaced by a fill into the inset
                // rectangle.
                float scale = (bitmapWidth <= bounds.width() && bitmapHeight <= bounds.height()) ? 1.0f
                        : Math.min(bounds.width() / (float) bitmapWidth, bounds.height() / (float) bitmapHeight);
                float dx = (int) ((bounds.width() - bitmapWidth * scale) * 0.5f + 0.5f);
                float dy = (int) ((bounds.height() - bitmapHeight * scale) * 0.5f + 0.5f);
                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate(dx, dy);
                borderRect.set(bitmapRect);
                shaderMatrix.mapRect(borderRect);
                drawableRect.set(borderRect);
                drawableRect.inset(borderWidth, borderWidth);
                shaderMatrix.setRectToRect(bitmapRect, drawableRect, Matrix.ScaleToFit.FILL);
                break;
            }
            case FIT_XY: {
                borderRect.set(bounds);
                drawableRect.set(borderRect);
                drawableRect.inset(borderWidth, borderWidth);
                shaderMatrix.setRectToRect(bitmapRect, drawableRect, Matrix.ScaleToFit.FILL);
                break;
            }
            // FIT_START and FIT_END map to their Matrix fits; every other scale type here,
            // FIT_CENTER included, uses CENTER.
            default: {
                Matrix.ScaleToFit fit = scaleType == ScaleType.FIT_START ? Matrix.ScaleToFit.START
                        : scaleType == ScaleType.FIT_END ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.CENTER;
                borderRect.set(bitmapRect);
                // The first mapping only places borderRect around the fitted image; the matrix is
                // then rebuilt to fill the inset drawableRect.
                shaderMatrix.setRectToRect(bitmapRect, new RectF(bounds), fit);
                shaderMatrix.mapRect(borderRect);
                drawableRect.set(borderRect);
                drawableRect.inset(borderWidth, borderWidth);
                shaderMatrix.setRectToRect(bitmapRect, drawableRect, Matrix.ScaleToFit.FILL);
                break;
            }
        }
        borderRect.inset(half, half);
        bitmapShader.setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        if (borderWidth > 0) {
            // With a border, the image corners shrink by the border width but never below 0; for
            // example, radius 10 and border 4 give 6.
            canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
            canvas.drawRoundRect(drawableRect, Math.max(cornerRadius - borderWidth, 0),
                    Math.max(cornerRadius - borderWidth, 0), bitmapPaint);
        } else {
            canvas.drawRoundRect(drawableRect, cornerRadius, cornerRadius, bitmapPaint);
        }
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the rounded corners leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the color filter go only to the image paint; the border keeps its own color.
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        bitmapPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmapWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmapHeight;
    }


    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
        invalidateSelf();
    }


    /**
     * The stroke width and the image inset both follow the width, so the layout is recomputed.
     */
    public void setBorderWidth(int width) {
        this.borderWidth = width;
        borderPaint.setStrokeWidth(width);
        updateShaderMatrix();
        invalidateSelf();
    }


    public void setBorderColor(int color) {
        this.borderColor = color;
        borderPaint.setColor(color);
        invalidateSelf();
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        // null is treated as FIT_CENTER, the starting scale type.
        if (scaleType == null) {
            scaleType = ScaleType.FIT_CENTER;
        }
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;
            updateShaderMatrix();
            invalidateSelf();
        }
    }

}
