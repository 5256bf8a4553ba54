package com.tencent.qt.sns.zoomable;

import android.os.Handler;
import android.os.SystemClock;

import com.tencent.qt.sns.zoomable.dynamics.SpringDynamics;

import java.util.Observable;
import java.util.Observer;

/**
 * Logic for updating the zoom state in response to touch events.
 */
public class DynamicZoomControl implements Observer {
    private AspectQuotient aspectQuotient;

    private final ZoomState zoomState = new ZoomState();  // 当前的zoom状态属性：缩放比例、x、y

    private final SpringDynamics springX = new SpringDynamics();
    private final SpringDynamics springY = new SpringDynamics();

    private float limitMinX;
    private float limitMaxX;

    private float limitMinY;
    private float limitMaxY;

    private final Handler handler = new Handler();

    /**
     * clampZoom keeps zoom within [minZoom, maxZoom]. Changing these limits does not reclamp the
     * current zoom.
     */
    protected float minZoom = 0.25f;
    protected float maxZoom = 4f;

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    /**
     * Listens for changes of aspectQuotient and updates the zoom limits accordingly.
     */
    public void setAspectQuotient(AspectQuotient aspectQuotient) {
        // Detaching from the old quotient stops it from changing this control's bounds. The new
        // quotient must not be null, since addObserver is called on it.
        if (this.aspectQuotient != null) {
            this.aspectQuotient.deleteObserver(this);
        }
        this.aspectQuotient = aspectQuotient;
        //添加观察者
        this.aspectQuotient.addObserver(this);
    }

    public ZoomState getZoomState() {
        return zoomState;
    }

    public DynamicZoomControl() {
        // Set some reasonable defaults.
        springX.setFriction(2.0f);
        springY.setFriction(2.0f);
        springX.setSpring(50f, 1f);
        springY.setSpring(50f, 1f);
    }

    /**
     * 缩放图片
     * @param scale 缩放比例
     * @param focusX 缩放中心X（相对View宽度）
     * @param focusY 缩放中心Y（相对View高度）
     */
    public void zoomAround(float scale, float focusX, float focusY) {
        // setAspectQuotient must have been called first, because every movement method reads the
        // aspect.
        final float aspect = aspectQuotient.getAspect();

        // Bounds before zooming.
        float minBoundsX = zoomState.zoomMinBound(aspect);
        float maxBoundsY = zoomState.zoomMaxBound(aspect);

        //zoom
        zoomState.setZoom(zoomState.getZoom() * scale);
        clampZoom();

        // Then move to compensate for the apparent movement due to zooming. This assumes that the
        // entire content is being scaled.
        float newMinBoundsX = zoomState.zoomMinBound(aspect);
        float newMAxBoundsY = zoomState.zoomMaxBound(aspect);
        // The shift is (focus - 0.5) * (1/old - 1/new). For example, zooming from 1 to 2 at focusX
        // 1.0 with aspect 1 gives 0.5 * (1 - 0.5) = 0.25. x moves from 0.5 to 0.75, so the right
        // edge stays fixed.
        zoomState.setX(
                (focusX - 0.5f) * (1 / minBoundsX - 1 / newMinBoundsX) + zoomState.getX());
        zoomState.setY((focusY - 0.5f) * (1 / maxBoundsY - 1 / newMAxBoundsY) + zoomState.getY());

        // Update the scroll limits for the new zoom.
        updateBounds();
        // Observers hear about the change only if a setter actually changed a value.
        zoomState.notifyObservers();
    }

    /**
     * Move by the given amount, scaled to the view size.
     */
    public void scrollBy(float normalizedX, float normalizedY) {
        final float aspect = aspectQuotient.getAspect();
        // The delta is divided by the zoom so the content follows the finger. At zoom 2, a
        // full-width drag moves x by 0.5.
        float deltaX = normalizedX / zoomState.zoomMinBound(aspect);
        float deltaY = normalizedY / zoomState.zoomMaxBound(aspect);

        // Make if feel more springy (the spring won't kick in otherwise while we're dragging).
        if ((zoomState.getX() > limitMaxX && deltaX > 0f)||
                (zoomState.getX() < limitMinX && deltaX < 0f)) {
            deltaX *= 0.4f;
        }
        if ((zoomState.getY() > limitMaxY && deltaY > 0f)||
                (zoomState.getY() < limitMinY && deltaY < 0f)) {
            deltaY *= 0.4f;
        }
        zoomState.setX(zoomState.getX() + deltaX);
        zoomState.setY(zoomState.getY() + deltaY);
        zoomState.notifyObservers();
    }

    /**
     * Move with the given velocity, specified in units per second.
     */
    public void fling(float velocityX, float velocityY) {
        final float aspect = aspectQuotient.getAspect();
        final long now = SystemClock.uptimeMillis();

        // Velocity is scaled like scrollBy, and the limits passed to the springs make the fling
        // settle inside the scroll range.
        springX.setState(zoomState.getX(), velocityX / zoomState.zoomMinBound(aspect), now);
        springY.setState(zoomState.getY(), velocityY / zoomState.zoomMaxBound(aspect), now);

        springX.setMinValue(limitMinX);
        springX.setMaxValue(limitMaxX);
        springY.setMinValue(limitMinY);
        springY.setMaxValue(limitMaxY);

        // Make sure the animation is running.
        handler.post(animationRunnable);
    }

    /**
     * Stops any fling animation in process.
     */
    public void stopAnimation() {
        handler.removeCallbacks(animationRunnable);
    }

    /**
     * The margin is 0.5 * (zoom - 1) / zoom. At zoom 2 it is 0.25, so the centre can range from
     * 0.25 to 0.75. At zoom 1 or below it is 0, which locks the centre at 0.5.
     */
    private float computeMargin(float zoom) {
        return Math.max(0, 0.5f * ((zoom - 1) / zoom));
    }

    private void clampZoom() {
        if (zoomState.getZoom() < minZoom) {
            zoomState.setZoom(minZoom);
        } else if (zoomState.getZoom() > maxZoom) {
            zoomState.setZoom(maxZoom);
        }
    }

    /**
     * This clamps the zoom but neither updates the scroll limits nor notifies observers.
     */
    public void setZoom(float zoom) {
        zoomState.setZoom(zoom);
        clampZoom();
    }

    /**
     * Updates the maximum scroll values to make sure you can't scroll outside the scaled frame.
     */
    private void updateBounds() {
        final float aspect = aspectQuotient.getAspect();
        float zoomX = zoomState.zoomMinBound(aspect);
        float zoomY = zoomState.zoomMaxBound(aspect);
        limitMinX = 0.5f - computeMargin(zoomX);
        limitMaxX = 0.5f + computeMargin(zoomX);

        limitMinY = 0.5f - computeMargin(zoomY);
        limitMaxY = 0.5f + computeMargin(zoomY);
    }

    @Override
    public void update(Observable observable, Object data) {
        // When aspectQuotient changes, we should re-evaluate the clamped zoom.
        clampZoom();
        updateBounds();
    }

    private final Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            final long now = SystemClock.uptimeMillis();
            springX.update(now);
            springY.update(now);

            boolean atRest = springX.isAtRest(0.004f, 0.01f) &&
                             springY.isAtRest(0.004f, 0.01f);
            zoomState.setX(springX.getPosition());
            zoomState.setY(springY.getPosition());

            if (!atRest) {
                // Update in the next frame.
                long now2 = SystemClock.uptimeMillis();
                // Aims for about 30 frames per second by scheduling the next step 33 ms after this
                // one started, minus the time already spent.
                handler.postDelayed(animationRunnable, 33 - (now2 - now));
            }

            // Observers are notified on every frame, including the final at-rest one.
            zoomState.notifyObservers();
        }
    };
}
