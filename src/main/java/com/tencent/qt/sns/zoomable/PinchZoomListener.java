/*
 * Turns touch events on a View into pan, pinch-zoom and fling calls on a DynamicZoomControl.
 * onTouch runs a small state machine in mode. One finger starts as undefined and becomes a pan
 * once it moves past the touch slop, a second finger far enough away switches to pinch zoom, and
 * lifting fingers returns to undefined. Every event feeds a VelocityTracker, which is released on
 * up or any unhandled action. setZoomControl must be called before the first touch, because
 * onTouch uses the control without a null check.
 */
package com.tencent.qt.sns.zoomable;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Listens to pinch zoom gestures.
 */
public class PinchZoomListener implements View.OnTouchListener {
    private enum Mode {
        UNDEFINED, PAN, PINCHZOOM
    }

    // We can be in one of these 3 states
    private Mode mode = Mode.UNDEFINED;

    /**
     * 按下时的X点
     */
    private float startX;
    private float startY;
    private float lastX;
    private float lastY;
    /**
     * Pinch pivot in view pixels, set once when the second finger lands and not moved during the
     * pinch.
     */
    private PointF midPoint = new PointF();
    /**
     * Denominator of the next pinch scale; starts at 1, not 0.
     */
    private float lastPinchDistance = 1;
    /**
     * Wall-clock time until which ending a pan with ACTION_UP won't fling.
     */
    private long pinchEndTime = 0;

    private final int touchSlop;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private DynamicZoomControl zoomControl;

    public PinchZoomListener(Context ctx) {
        final ViewConfiguration configuration = ViewConfiguration.get(ctx);
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(ctx).getScaledMaximumFlingVelocity();
    }

    public void setZoomControl(DynamicZoomControl zoomControl) {
        this.zoomControl = zoomControl;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking strips the pointer index bits so secondary-pointer down and up events match the
        // cases below.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float x = event.getX();
        float y = event.getY();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                zoomControl.stopAnimation();
                startX = x;
                startY = y;
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE: {
                // Movement since the last event as a fraction of the view size, the units scrollBy
                // expects.
                float dx = (x - lastX) / v.getWidth();
                float dy = (y - lastY) / v.getHeight();
                // Pans only while zoomed in past 1; the deltas are negated so the position moves
                // against the finger.
                if (mode == Mode.PAN && zoomControl.getZoomState().getZoom() > 1) {
                    zoomControl.scrollBy(-dx, -dy);
                } else if (mode == Mode.PINCHZOOM) {
                    float pinchDistance = getPinchSpacing(event);
                    // Ignores spacings of 10 pixels or less. E.g. spacing growing from 200 to 220
                    // gives scale 1.1, which zoomAround applies and then clamps.
                    if (pinchDistance > 10f) {
                        float pinchScale = pinchDistance / lastPinchDistance;
                        float pivotX = midPoint.x /v.getWidth();
                        float pivotY = midPoint.y / v.getHeight();
                        zoomControl.zoomAround(pinchScale, pivotX, pivotY);
                        lastPinchDistance = pinchDistance;
                    }
                } else {
                    // Still undefined: e.g. a 6 by 8 pixel move from the down point gives 10, and
                    // the mode becomes a pan once this reaches touchSlop.
                    dx = startX - x;
                    dy = startY - y;
                    if ((float) Math.sqrt(dx * dx + dy * dy) >= touchSlop) {
                        mode = Mode.PAN;
                    }
                }
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() > 1) {
                    // This spacing becomes the base for the first pinch scale; a second finger
                    // that is too close leaves the mode unchanged.
                    lastPinchDistance = getPinchSpacing(event);
                    if (lastPinchDistance > 10f) {
                        computeMidPoint(midPoint, event);
                        mode = Mode.PINCHZOOM;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mode == Mode.PAN) {
                    final long now = System.currentTimeMillis();
                    // Blocks the fling for 100 ms after a pinch ends, so lifting one finger and
                    // then the other doesn't throw the content.
                    if (pinchEndTime < now && zoomControl.getZoomState().getZoom() > 1) {
                        // Pixels per second capped at the device maximum, then divided by the view
                        // size and negated like the pan deltas.
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        zoomControl.fling(-velocityTracker.getXVelocity() / v.getWidth(),
                                -velocityTracker.getYVelocity() / v.getHeight());
                    }
                } else if (mode != Mode.PINCHZOOM && zoomControl.getZoomState().getZoom() > 1) {
                    // A tap, or an ended pinch, while zoomed in starts the animation at zero
                    // velocity inside the current scroll limits.
                    zoomControl.fling(0, 0);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                mode = Mode.UNDEFINED;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() > 1 && mode == Mode.PINCHZOOM) {
                    // The mode resets in every case, so the remaining finger must pass the slop
                    // again before it pans.
                    pinchEndTime = System.currentTimeMillis() + 100;
                }
                mode = Mode.UNDEFINED;
                break;
            default:
                // Any other action, such as cancel, releases the tracker; the next event obtains a
                // new one.
                velocityTracker.recycle();
                velocityTracker = null;
                mode = Mode.UNDEFINED;
                break;
        }
        return true;
    }

    /**
     * Determine the pinch spacing
     */
    private float getPinchSpacing(MotionEvent event) {
        // Measures only pointers 0 and 1, so any third finger is ignored.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Calculate the mid point of the first two fingers
     */
    private void computeMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
}
