/*
 * Shows a bitmap zoomed and panned by touch. init wires the shared objects: a DynamicZoomControl
 * owns the ZoomState and is given this view's AspectQuotient, the touch listener drives that
 * control, and the view observes the state so every change ends in invalidate. The aspect quotient
 * needs both the view and bitmap sizes, so it is refreshed whenever either changes. onDraw turns
 * pan and zoom into a source rectangle of the bitmap, clipped to the bitmap's bounds.
 */
package com.tencent.qt.sns.zoomable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Draws a bitmap at the zoom and pan of a ZoomState, which a PinchZoomListener changes through a
 * DynamicZoomControl. Pan x/y are the bitmap point (0..1) shown at the view's centre.
 */
public class ImageZoomView extends View implements Observer {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect rectSrc = new Rect();
    private final Rect rectDst = new Rect();
    private final AspectQuotient aspectQuotient = new AspectQuotient();

    protected Bitmap image;
    protected DynamicZoomControl zoomControl;
    private ZoomState state;

    public ImageZoomView(Context context) {
        super(context);
        init();
    }

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageZoomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        zoomControl = new DynamicZoomControl();
        zoomControl.setAspectQuotient(aspectQuotient);
        state = zoomControl.getZoomState();
        state.addObserver(this);
        // Built through the overridable factory so a subclass's listener is handed the same zoom
        // control.
        PinchZoomListener listener = createZoomListener();
        listener.setZoomControl(zoomControl);
        setOnTouchListener(listener);
    }

    /** The touch listener that zooms and pans this view; subclasses may add gestures. */
    protected PinchZoomListener createZoomListener() {
        return new PinchZoomListener(getContext());
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        // A new image resets the view to its centre at zoom 1. Before layout the aspect cannot be
        // computed, and onSizeChanged computes it later.
        updateAspect();
        state.setX(0.5f);
        state.setY(0.5f);
        state.setZoom(1f);
        state.notifyObservers();
        invalidate();
    }

    private void updateAspect() {
        if (image != null && getWidth() > 0 && getHeight() > 0) {
            aspectQuotient.updateAspect(getWidth(), getHeight(), image.getWidth(), image.getHeight());
            aspectQuotient.notifyObservers();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateAspect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until there is an image and the aspect has been set, which needs a
        // laid-out view.
        if (image == null || state.getZoom() <= 0 || aspectQuotient.getAspect() <= 0) {
            return;
        }
        final float aspect = aspectQuotient.getAspect();
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        final int bitmapWidth = image.getWidth();
        final int bitmapHeight = image.getHeight();
        final float panX = state.getX();
        final float panY = state.getY();
        // Screen pixels per bitmap pixel on each axis, scaled from the zoom bounds the state gives
        // for this aspect.
        final float zoomX = state.zoomMinBound(aspect) * viewWidth / bitmapWidth;
        final float zoomY = state.zoomMaxBound(aspect) * viewHeight / bitmapHeight;

        // The source rectangle is centred on the pan point and spans the view size divided by the
        // zoom. Example: a 1000 px wide bitmap, a 500 px view, zoomX 1 and panX 0.5 give left 250
        // and right 750.
        rectSrc.left = (int) (panX * bitmapWidth - viewWidth / (zoomX * 2));
        rectSrc.top = (int) (panY * bitmapHeight - viewHeight / (zoomY * 2));
        rectSrc.right = (int) (rectSrc.left + viewWidth / zoomX);
        rectSrc.bottom = (int) (rectSrc.top + viewHeight / zoomY);
        rectDst.set(0, 0, viewWidth, viewHeight);

        // Where the rectangle runs past the bitmap, it is cut back to the edge and the destination
        // shrinks by the same amount in screen pixels, so the image is not stretched. Example:
        // panX 0.1 gives left -150; with zoomX 1 the destination starts at 150 and the source at
        // 0.
        if (rectSrc.left < 0) {
            rectDst.left += -rectSrc.left * zoomX;
            rectSrc.left = 0;
        }
        if (rectSrc.right > bitmapWidth) {
            rectDst.right -= (rectSrc.right - bitmapWidth) * zoomX;
            rectSrc.right = bitmapWidth;
        }
        if (rectSrc.top < 0) {
            rectDst.top += -rectSrc.top * zoomY;
            rectSrc.top = 0;
        }
        if (rectSrc.bottom > bitmapHeight) {
            rectDst.bottom -= (rectSrc.bottom - bitmapHeight) * zoomY;
            rectSrc.bottom = bitmapHeight;
        }
        canvas.drawBitmap(image, rectSrc, rectDst, paint);
    }

    /**
     * The ZoomState calls this on each change. A redraw is enough, since onDraw reads the state
     * itself.
     */
    @Override
    public void update(Observable observable, Object data) {
        invalidate();
    }
}
