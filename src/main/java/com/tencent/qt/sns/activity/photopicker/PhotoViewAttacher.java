/*
 * Gives an ImageView pinch zoom, drag, double-tap zoom and taps by driving its image matrix. The
 * drawn matrix is baseMatrix, which fits the drawable centred in the padded view, followed by
 * suppMatrix, which holds the user's zoom and pan in view pixels. Every change goes through
 * checkAndDisplayMatrix, which centres or pins the photo, applies the matrix and tells the
 * listener. update() refits and clears the user's zoom, and it runs on layout changes and whenever
 * the view sets a new image.
 */
package com.tencent.qt.sns.activity.photopicker;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Gives an ImageView pinch zoom, drag and taps. The drawable is first fitted into the view
 * (base matrix), then scaled and moved by the user (support matrix).
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /** Told of every change of the displayed rectangle. */
    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    /** A tap inside the photo: position relative to the photo (0..1) and in drawable pixels. */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float relativeX, float relativeY, float x, float y);
    }

    /** A tap anywhere on the view, relative to the view (0..1). */
    public interface OnViewTapListener {
        void onViewTap(View view, float relativeX, float relativeY);
    }

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Reused on every getDisplayRect call and handed out to callers and the listener.
     */
    private final RectF displayRect = new RectF();
    /**
     * A scratch array shared by getScale and getDrawScale. Each call overwrites it.
     */
    private final float[] values = new float[9];

    /**
     * Both limits are measured against the fitted size: 1 is fitted, and 3 is three times that.
     */
    private float minScale = 1.0f;
    private float maxScale = 3.0f;
    private boolean zoomable = true;

    private OnMatrixChangedListener matrixChangeListener;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Zooming in is only allowed below maxScale, and zooming out only above minScale.
                // At scale 3, a factor of 1.1 does nothing, while 0.9 shrinks to 2.7.
                if ((scale < maxScale || factor < 1f) && (scale > minScale || factor > 1f)) {
                    // The result is clamped and applied as a ratio. At scale 2.8 with factor 1.2,
                    // 3.36 is clamped to 3, so 3 / 2.8 ≈ 1.071 is posted around the pinch focus.
                    float target = Math.max(minScale, Math.min(maxScale, scale * factor));
                    suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                    checkAndDisplayMatrix();
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // No panning while a pinch is running, so both gestures do not move the matrix at
                // once.
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // The scroll distances are old minus new position, so they are negated to move the
                // photo with the finger.
                suppMatrix.postTranslate(-dx, -dy);
                checkAndDisplayMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                // A tap inside the photo goes to the photo listener. Relative values use the
                // displayed rect and pixel values divide by the draw scale. With left 100, width
                // 400, draw scale 2 and tap x 300, the listener gets 0.5 and 100.
                if (rect != null && photoTapListener != null && rect.contains(e.getX(), e.getY())) {
                    float scale = getDrawScale();
                    photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView,
                            (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height(),
                            (e.getX() - rect.left) / scale, (e.getY() - rect.top) / scale);
                    return true;
                }
                // Also reached for a tap inside the photo when no photo listener is set.
                if (viewTapListener != null) {
                    View v = PhotoViewAttacher.this.imageView;
                    viewTapListener.onViewTap(v, e.getX() / v.getWidth(), e.getY() / v.getHeight());
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Toggles between the limits around their midpoint, which is 2 with the defaults.
                // From 1 it jumps to 3, and from 2.5 it drops to 1.
                setScale(scale < (minScale + maxScale) / 2 ? maxScale : minScale, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a drawable, or with zoom switched off, touches are not consumed and go to the
        // view's normal handling.
        if (!zoomable || imageView.getDrawable() == null) {
            return false;
        }
        if (v.getParent() != null) {
            // Stops a scrolling parent from taking over the gesture that started on the photo.
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Every event goes to both detectors, scale first, so isInProgress is already up to date
        // when onScroll runs.
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        return handled;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Refits only when the bounds really changed, so a layout pass that keeps the bounds keeps
        // the user's zoom.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            update();
        }
    }

    /** Fits the current drawable into the view again and resets the user's zoom. */
    public void update() {
        Drawable d = imageView.getDrawable();
        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        // When there is no drawable, a sized view or a drawable size, baseMatrix stays identity.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, vw, vh);
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        // Resets the user's zoom and pan, so the scale returns to 1.
        suppMatrix.reset();
        checkAndDisplayMatrix();
    }

    public boolean canZoom() {
        return zoomable;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

    public float getScale() {
        suppMatrix.getValues(values);
        // Takes the length of the first column, so it gives the scale even if the matrix were
        // rotated. Without rotation this equals MSCALE_X.
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /** Scale from drawable pixels to view pixels. */
    public float getDrawScale() {
        getDrawMatrix().getValues(values);
        // The combined matrix, so a fit of 0.5 with a user zoom of 2 reads 1.
        return values[Matrix.MSCALE_X];
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setScale(float scale, float focalX, float focalY) {
        // The requested value is clamped first; 5 with max 3 becomes 3. It is then applied as a
        // ratio to the current scale around the focal point.
        float target = Math.max(minScale, Math.min(maxScale, scale));
        float current = getScale();
        suppMatrix.postScale(target / current, target / current, focalX, focalY);
        checkAndDisplayMatrix();
    }

    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        // Maps the drawable's own bounds through the drawn matrix, giving where the photo lies in
        // view pixels.
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        this.matrixChangeListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    private Matrix getDrawMatrix() {
        // baseMatrix comes first and suppMatrix is concatenated after it, so the user's scale
        // focus and translations are in view pixels.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /** Keeps the photo from leaving the view, then shows the matrix. */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            // The full view size is used here, padding included.
            int vw = imageView.getWidth();
            int vh = imageView.getHeight();
            float dx = 0, dy = 0;
            // A photo no taller than the view is centred: with view height 800, top 150 and height
            // 600, dy = 100 - 150 = -50. A taller photo is pulled back only when a gap shows: with
            // top 50, dy is -50.
            if (rect.height() <= vh) {
                dy = (vh - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < vh) {
                dy = vh - rect.bottom;
            }
            // Horizontally the same rule holds: centre when the photo fits, otherwise close the
            // gap at the left or right edge.
            if (rect.width() <= vw) {
                dx = (vw - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < vw) {
                dx = vw - rect.right;
            }
            // The correction is written into suppMatrix so it holds for later gestures and scale
            // reads.
            suppMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(getDrawMatrix());
        if (matrixChangeListener != null) {
            // The rect is read again after the correction, so the listener sees the rect that is
            // actually shown.
            RectF shown = getDisplayRect();
            if (shown != null) {
                matrixChangeListener.onMatrixChanged(shown);
            }
        }
    }
}
