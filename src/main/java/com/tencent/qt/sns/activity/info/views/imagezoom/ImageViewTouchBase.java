package com.tencent.qt.sns.activity.info.views.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view drawn through a matrix: the picture is first fitted to the view as the display
 * type says (the base matrix), then zoomed and moved by the user (the supplementary matrix).
 * The picture is kept centred while smaller than the view and inside the view's edges while
 * larger.
 */
public class ImageViewTouchBase extends ImageView {

    public enum DisplayType {
        /** The picture's own size. */
        NONE,
        /** Scaled, up or down, to fit the view. */
        FIT_TO_SCREEN,
        /** Scaled down to fit when it is bigger than the view, else its own size. */
        FIT_IF_BIGGER,
        /** Scaled so its width fills the view's width. */
        FIT_TO_SCREEN_WIDTH
    }

    protected static final float MAX_SCALE = 4f;

    protected final Matrix baseMatrix = new Matrix();
    protected final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private DisplayType displayType = DisplayType.FIT_TO_SCREEN;

    public ImageViewTouchBase(Context context) {
        this(context, null);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    public void setDisplayType(DisplayType type) {
        if (type != null && type != displayType) {
            displayType = type;
            resetMatrix();
        }
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            resetMatrix();
        }
    }

    /**
     * Fits the picture again and drops the user's zoom.
     */
    public void resetMatrix() {
        if (suppMatrix == null) {
            // Called from the parent constructor before this class's fields exist.
            return;
        }
        suppMatrix.reset();
        computeBaseMatrix();
        applyMatrix();
    }

    private void computeBaseMatrix() {
        baseMatrix.reset();
        Drawable d = getDrawable();
        int viewW = getWidth();
        int viewH = getHeight();
        if (d == null || viewW <= 0 || viewH <= 0) {
            return;
        }
        float w = d.getIntrinsicWidth();
        float h = d.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        float scale;
        switch (displayType) {
            case NONE:
                scale = 1f;
                break;
            case FIT_IF_BIGGER:
                scale = Math.min(1f, Math.min(viewW / w, viewH / h));
                break;
            case FIT_TO_SCREEN_WIDTH:
                scale = viewW / w;
                break;
            case FIT_TO_SCREEN:
            default:
                scale = Math.min(viewW / w, viewH / h);
                break;
        }
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((viewW - w * scale) / 2f, Math.max(0f, (viewH - h * scale) / 2f));
    }

    protected void applyMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        setImageMatrix(displayMatrix);
    }

    /**
     * The user's zoom on top of the fitted size; 1 is the fitted size.
     */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Where the picture is on screen with the current matrices.
     */
    protected RectF getBitmapRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(suppMatrix);
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.mapRect(rect);
        return rect;
    }

    public void zoomTo(float scale, float centerX, float centerY) {
        scale = Math.max(1f, Math.min(MAX_SCALE, scale));
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, centerX, centerY);
        keepInside();
        applyMatrix();
    }

    public void scrollBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        keepInside();
        applyMatrix();
    }

    /**
     * Centres the picture on an axis where it is smaller than the view, and otherwise keeps its
     * edges from coming inside the view's.
     */
    protected void keepInside() {
        RectF rect = getBitmapRect();
        if (rect == null) {
            return;
        }
        float dx = 0, dy = 0;
        int viewW = getWidth();
        int viewH = getHeight();
        if (rect.width() <= viewW) {
            dx = (viewW - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewW) {
            dx = viewW - rect.right;
        }
        if (rect.height() <= viewH) {
            dy = (viewH - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewH) {
            dy = viewH - rect.bottom;
        }
        suppMatrix.postTranslate(dx, dy);
    }
}
