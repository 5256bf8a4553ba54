/*
 * Feeds every touch to a pinch detector and a gesture detector and always claims the event.
 * Pinches and double taps go to zoomTo, which the base class clamps between the fitted size and
 * its maximum. Drags while zoomed go to scrollBy, and a confirmed single tap goes to the optional
 * listener. canScroll tells a parent pager whether the zoomed picture still has room to move
 * sideways.
 */
package com.tencent.qt.sns.activity.info.views.imagezoom;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An image the user can pinch to zoom, drag while zoomed, and double tap to zoom in and back;
 * a single tap is handed to the single tap listener.
 */
public class ImageViewTouch extends ImageViewTouchBase {

    public interface OnImageViewTouchSingleTapListener {
        void onSingleTap();
    }

    private static final float DOUBLE_TAP_SCALE = 2f;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private OnImageViewTouchSingleTapListener singleTapListener;

    public ImageViewTouch(Context context) {
        super(context);
        init(context);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the current zoom by the pinch's step factor about the pinch's focus,
                // e.g. a factor of 1.1 at zoom 2 asks for 2.2.
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on to report scrolls, taps and
                // double taps for this gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles the zoom: a zoomed picture goes back to the fitted size, otherwise it
                // zooms to 2x around the tapped point.
                zoomTo(getScale() > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > 1f && !scaleDetector.isInProgress()) {
                    // Scroll distances are old minus new, so they are negated to make the picture
                    // follow the finger.
                    scrollBy(-distanceX, -distanceY);
                    return true;
                }
                return false;
            }
        });
    }

    public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
        this.singleTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Whether the picture can still move horizontally by dx (a pager gives the drag to the
     * picture while it can).
     */
    public boolean canScroll(int dx) {
        if (getScale() <= 1f) {
            return false;
        }
        RectF rect = getBitmapRect();
        if (rect == null) {
            return false;
        }
        // For a positive dx the picture can move only while its left edge lies left of the view;
        // otherwise it can move only while its right edge lies beyond the view's width.
        if (dx > 0) {
            return rect.left < 0;
        }
        return rect.right > getWidth();
    }
}
