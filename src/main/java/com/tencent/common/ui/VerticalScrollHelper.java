/*
 * Detects, for a parent ViewGroup, when a touch that starts on one of its children turns into a
 * mostly vertical drag, so the parent can take over the gesture. The owner passes every touch
 * event to handleTouchEvent, and a true result means a drag is under way. On ACTION_DOWN the
 * helper resolves the target view, either from setTargetView or lazily from the id given to
 * setTargetViewId, hit-tests the other children and keeps a copy of the down event. On the first
 * qualifying move it replays that copy to the target. dispatchToTarget lets the owner forward
 * later events to the same target.
 */
package com.tencent.common.ui;

import android.support.annotation.IdRes;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 本类用于实现上下移动的控制
 */
class VerticalScrollHelper {

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    public void setTargetViewId(@IdRes int targetViewId) {
        this.targetViewId = targetViewId;
    }

    /**
     * Returns true only while a vertical drag is in progress. After a down that hit no child,
     * events are ignored until the next down. Once dragging, moves return true at once and the
     * stored position is not updated.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        if (action != MotionEvent.ACTION_DOWN && !touchInTarget) {
            // 点击不在上下区域内，忽略消息
            return false;
        } else if (action == MotionEvent.ACTION_MOVE && dragging) {
            // 此时是上下滑动中，交给父容器拦截，响应上拉 下拉
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                dragging = false;

                final int x = (int)event.getX();
                final int y = (int)event.getY();
                lastX = x;
                lastY = y;
                activePointerId = event.getPointerId(0);

                resetVelocityTracker();

                // 第一次寻找targetView
                if (targetView == null) {
                    // The target is resolved on the first down only. If the id lookup finds
                    // nothing, every later down tries again and returns false until it succeeds.
                    targetView = findTargetView();
                }
                if (targetView == null) {
                    return false;
                }

                // The flag is true when the point lies strictly inside any child other than the
                // target view.
                touchInTarget = hitTestChildren(event.getX(), event.getY());
                if (touchInTarget){
                    if (downEvent != null) {
                        downEvent.recycle();
                    }
                    // A copy is kept because the framework reuses the passed event after dispatch.
                    // Any earlier copy is recycled first, so at most one is held.
                    downEvent = MotionEvent.obtain(event);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int activePointerId = this.activePointerId;
                // -1 表示无效的手指
                if (activePointerId == -1) {
                    break;
                }

                final int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    break;
                }

                final int x = (int)event.getX(pointerIndex);
                final int y = (int)event.getY(pointerIndex);

                // The deltas are measured against the previous move, not the down point, because
                // lastX and lastY are updated below. With a slop of 8, a move from (100,200) to
                // (103,215) gives diffX 3 and diffY 15, which starts a drag. A slow drift of 5 px
                // per event never does.
                final int diffX = Math.abs(x - lastX);
                final int diffY = Math.abs(y - lastY);

                lastX = x;
                lastY = y;

                final int touchSlop = this.touchSlop;
                // 如果手势触发上下翻页，则通知父容器处理（相当于根据手势条件如果满足则阻止分发）
                if (diffY > diffX && diffY > touchSlop) {
                    dragging = true;
                    // 通知父容器，不再向下面的View分发消息
                    ensureVelocityTracker();
                    velocityTracker.addMovement(event);

                    // 把记录下的 MotionEvent.ACTION_DOWN 分发给 targetView
                    targetView.dispatchTouchEvent(downEvent);
                    downEvent.recycle();
                    downEvent = null;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Up and cancel clear every piece of gesture state, so the next gesture needs a
                // fresh down before anything is handled.
                dragging = false;
                this.activePointerId = -1;
                touchInTarget = false;
                recycleVelocityTracker();
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                onPointerUp(event);
                break;
            }

        }
        return dragging;

    }

    public boolean dispatchToTarget(MotionEvent ev){
        return targetView != null && targetView.dispatchTouchEvent(ev);
    }



    VerticalScrollHelper(final ViewGroup parent) {
        this.parent = parent;
        // The touch slop is the system's distance, scaled to screen density, below which motion is
        // not treated as a scroll.
        this.touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
    }

    /**
     * Child bounds come from getX and getY, which include any translation. The strict comparisons
     * mean a point exactly on an edge is not a hit.
     */
    private boolean hitTestChildren(float x, float y) {
        int count = parent.getChildCount();

        View child;
        for(int i = 0; i < count; ++i) {
            child = parent.getChildAt(i);
            if (child != targetView) {
                float tx = child.getX();
                float ty = child.getY();
                if (x > tx && x < (tx + child.getWidth()) && y > ty && y < (ty + child.getHeight())) {
                    return true;
                }
            }
        }

        return false;
    }

    private View findTargetView() {
        return parent.findViewById(targetViewId);
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * The pointer index is stored in the action's high bits. If the lifted pointer was the active
     * one, the other of indexes 0 and 1 takes over. For example, when index 0 lifts, index 1
     * becomes active and its position becomes the new baseline, so the next move is not read as a
     * jump.
     */
    private void onPointerUp(final MotionEvent ev) {
        final int pointerIndex = (ev.getAction()
                & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);

        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastX = (int)ev.getX(newPointerIndex);
            lastY = (int)ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    // 记录下目标view
    private View targetView;
    private int targetViewId;
    private ViewGroup parent;
    private int touchSlop;

    // 是否正在拖动
    private boolean dragging;
    // 是否在目标View上（在targetView放手指）
    private boolean touchInTarget;

    /**
     * Id of the pointer whose motion is tracked. The value -1 marks no pointer and is set after up
     * or cancel.
     */
    private int activePointerId;
    /**
     * Position of the active pointer at the previous event, used as the baseline for the next
     * move.
     */
    private int lastX;
    private int lastY;

    private VelocityTracker velocityTracker;
    private MotionEvent downEvent;

}
