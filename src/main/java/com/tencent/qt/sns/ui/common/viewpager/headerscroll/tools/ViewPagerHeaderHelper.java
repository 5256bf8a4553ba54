package com.tencent.qt.sns.ui.common.viewpager.headerscroll.tools;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Decides when a vertical drag over a pager moves its header instead of the current page: an
 * upward drag while the header is expanded, or a downward drag while it is collapsed and the page
 * is not scrolling itself. The listener is told when such a move starts, as it goes and when it
 * ends.
 */
public class ViewPagerHeaderHelper {

    public interface OnViewPagerTouchListener {
        boolean isViewBeingDragged(MotionEvent event);

        void onMoveStarted(float eventY);

        void onMove(float totalSlideDistanceY, float thisTimeSlideDistanceY);

        void onMoveEnded(boolean hasVelocity, float flingVelocityY);
    }

    private final OnViewPagerTouchListener listener;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private float initialMotionX;
    private float initialMotionY;
    private float lastMotionY;
    private boolean headerExpanded = true;
    private boolean moving;

    public ViewPagerHeaderHelper(Context context, OnViewPagerTouchListener listener) {
        this.listener = listener;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.touchSlop = configuration.getScaledTouchSlop();
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public float getInitialMotionY() {
        return initialMotionY;
    }

    public float getLastMotionY() {
        return lastMotionY;
    }

    public void setHeaderExpand(boolean expanded) {
        this.headerExpanded = expanded;
    }

    /**
     * Whether the gesture is taken from the pager. A touch that starts below the header is only
     * taken once it moves vertically past the touch slop in a direction the header can go.
     */
    public boolean onLayoutInterceptTouchEvent(MotionEvent event, int headerHeight) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionX = event.getX();
                initialMotionY = event.getY();
                lastMotionY = initialMotionY;
                moving = false;
                obtainVelocityTracker().clear();
                velocityTracker.addMovement(event);
                return false;
            case MotionEvent.ACTION_MOVE: {
                obtainVelocityTracker().addMovement(event);
                float dy = event.getY() - initialMotionY;
                float dx = event.getX() - initialMotionX;
                if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
                    return false;
                }
                boolean onHeader = initialMotionY < headerHeight;
                boolean up = dy < 0;
                if ((up && headerExpanded)
                        || (!up && !headerExpanded && (onHeader || !listener.isViewBeingDragged(event)))) {
                    moving = true;
                    lastMotionY = event.getY();
                    listener.onMoveStarted(event.getY());
                    return true;
                }
                return false;
            }
            default:
                return false;
        }
    }

    /**
     * Follows a gesture taken from the pager.
     */
    public boolean onLayoutTouchEvent(MotionEvent event) {
        obtainVelocityTracker().addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionY = event.getY();
                lastMotionY = initialMotionY;
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (!moving) {
                    moving = true;
                    listener.onMoveStarted(event.getY());
                }
                float y = event.getY();
                listener.onMove(y - initialMotionY, y - lastMotionY);
                lastMotionY = y;
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocityY = velocityTracker.getYVelocity();
                moving = false;
                listener.onMoveEnded(Math.abs(velocityY) > minFlingVelocity, velocityY);
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            }
            default:
                return false;
        }
    }

    private VelocityTracker obtainVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        return velocityTracker;
    }
}
