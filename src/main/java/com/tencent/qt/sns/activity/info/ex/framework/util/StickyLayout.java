/*
 * Vertical two-child container that scrolls itself so the first child (the head) slides up by at
 * most maxScrollLength, then hands an upward drag to the second child (the content) so the content
 * keeps scrolling. Touches pass through three methods. dispatchTouchEvent can inject a synthetic
 * ACTION_DOWN, onInterceptTouchEvent decides whether to take a vertical drag from the content, and
 * onTouchEvent scrolls by the finger delta and starts a fling on release. Finger drags and fling
 * frames go through scrollTo, which clamps the offset, updates isStuck and notifies listeners.
 * Flags such as isStuck, isMoving, ignoreEdge and pendingEvent carry state between these methods
 * during one gesture.
 */
package com.tencent.qt.sns.activity.info.ex.framework.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

/**
 * Sticky Layout，当粘性头部高度未达到最大时，listview/scrollView固定在手机屏幕上；当粘性头部到达最大高度后，listview/scrollView可以滑动
 */
public class StickyLayout extends LinearLayout {

	private static final String TAG = StickyLayout.class.getSimpleName();

	/**
	 * This layout ignores the return values of both callbacks. onScrollTopChanged gets the
	 * requested offset before clamping, and onScrollTopTouch gets every event that onTouchEvent
	 * handles while enabled.
	 */
	public interface OnStickyLayoutScrollTopListener {

		/**
		 * 滚动位置变化时回调
		 * @param curScrollY 新的纵向滚动位置
		 */
		boolean onScrollTopChanged(int curScrollY);

		boolean onScrollTopTouch(MotionEvent event);
	}

	public interface OnScrollListener {
		/**
		 * headRatio is the clamped offset divided by maxScrollLength, so 150 of 300 gives 0.5;
		 * distance is that clamped offset in pixels.
		 */
		void onScroll(StickyLayout layout, float headRatio, int distance);
	}

	public interface OnFlingEdgeListener {
		/**
		 * Fires at most once after each ACTION_UP, the first time a fling frame passes
		 * maxScrollLength; velocity comes from OverScroller.getCurrVelocity.
		 */
		void onFlingEdge(StickyLayout layout, float velocity);
	}

	public interface OnContentReadyForScrollListener {
		/**
		 * With no listener set, the content counts as ready; readiness is required before this
		 * layout takes a downward drag at the top or while the head is stuck.
		 */
		boolean isContentReady();
	}

	public interface IStickyContent {

	}

	// ------------------------------------------------------

	private View headView;
	private View contentView;
	private Handler mainHandler;

	private OnStickyLayoutScrollTopListener scrollTopListener;
	private OnScrollListener scrollListener;
	private OnFlingEdgeListener flingEdgeListener;
	private OnContentReadyForScrollListener contentReadyListener;

	/**
	 * True when the scroll offset equals maxScrollLength, meaning the head is fully collapsed;
	 * refreshed on every scrollTo.
	 */
	private boolean isStuck = false;
	/**
	 * True while this layout scrolls with the finger; it turns off the synthetic-down logic in
	 * dispatchTouchEvent and is cleared on up, on cancel and on handoff to the content.
	 */
	private boolean isMoving = false;
	/**
	 * Limits dispatchTouchEvent to one injected ACTION_DOWN per gesture.
	 */
	private boolean isDispatchedDown = false;
	/**
	 * Y of the last touch point used for scrolling; set on down, and after every scrolled move in
	 * onTouchEvent, so dy there is incremental.
	 */
	private float lastY;
	private float downX;
	private float downY;
	private int touchSlop;
	private int activePointerId;

	private boolean isEnabled = true;
	private boolean isDragging;
	private boolean isHorizontal;
	private boolean isInterceptEnabled = true;
	/**
	 * Set after one handoff to the content so the rest of the gesture does not repeat it; cleared
	 * whenever a new drag starts moving.
	 */
	private boolean ignoreEdge = false;
	private boolean flingEdgeNotified;
	/**
	 * Scroll range of the head: head height minus headHeightReversed, recomputed on each layout.
	 */
	private int maxScrollLength;
	/**
	 * Part of the head that stays visible when stuck; it is subtracted from both the content
	 * height and the scroll range.
	 */
	private int headHeightReversed;

	private OverScroller scroller;

	/**
	 * Non-null for 200 ms after a handoff; an ACTION_UP that onInterceptTouchEvent sees in that
	 * window is intercepted.
	 */
	private MotionEvent pendingEvent;

	private VelocityTracker velocityTracker;
	private int maxFlingVelocity;
	private int minFlingVelocity;
	private int overflingDistance;

	public StickyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);

		// Main-thread handler, used only to clear pendingEvent after a delay.
		mainHandler = new Handler(Looper.getMainLooper());
	}

	@SuppressLint("Recycle")
	private void init(AttributeSet attr) {
		setOrientation(LinearLayout.VERTICAL);
		scroller = new OverScroller(getContext());

		// Recycled on detach, then obtained again lazily by ensureVelocityTracker.
		velocityTracker = VelocityTracker.obtain();

		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		overflingDistance = configuration.getScaledOverflingDistance();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		int childCount = getChildCount();
		// Exactly two children are required: index 0 becomes the head and index 1 the content; any
		// other count fails at inflation.
		if (childCount != 2)
			throw new RuntimeException("StickyLayout must have 2 child view!");

		headView = getChildAt(0);
		contentView = getChildAt(1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
				MeasureSpec.EXACTLY);
		// Re-measures the content to the full height minus headHeightReversed, so it fills the
		// view once the head has scrolled away. Example: height 1000 and reserved 100 give content
		// 900, and a head of 400 scrolls 300, leaving 100 of head above the content.
		int height = MeasureSpec.makeMeasureSpec(
				getMeasuredHeight() - headHeightReversed,
				MeasureSpec.EXACTLY);
		contentView.measure(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		maxScrollLength = headView.getHeight() - headHeightReversed;
	}

	public void setIsEnable(boolean isEnable) {
		isEnabled = isEnable;
	}

	public OverScroller getScroller() {
		return this.scroller;
	}

	@Override
	public void scrollTo(int x, int y) {
		// The listener sees the requested y before clamping.
		if (scrollTopListener != null) {
			scrollTopListener.onScrollTopChanged(y);
		}
		// Only the upper bound is clamped, so the head never scrolls past maxScrollLength.
		if (y > maxScrollLength) {
			y = maxScrollLength;
		}
		if (y != getScrollY()) {
			super.scrollTo(x, y);
		}

		if (scrollListener != null) {
			float ry = ((float) y) / maxScrollLength;
			scrollListener.onScroll(this, ry, y);
		}
		// Taken from the actual offset after the move, so any request at or above the maximum
		// marks the head stuck.
		isStuck = getScrollY() == maxScrollLength;
	}

	/**
	 * 获取粘性头部的滑动的距离
	 * @return 距离
	 */
	public int getMaxScrollLength() {
		return maxScrollLength;
	}

	/**
	 * 设置粘性头部上面那的高度，主要用于求ContentView的高度
	 * @param height 上面头部布局的高度
	 */
	public void setHeadHeightReversedMaxScrollLength(int height) {

		// Takes effect on the next measure and layout; this setter does not request one.
		this.headHeightReversed = height;

	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public boolean dispatchTouchEvent(MotionEvent ev){

        if(isEnabled){
            if(isInterceptEnabled && !isMoving){
                float y = ev.getY();
                switch(ev.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        downY = y;
                        isDispatchedDown = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float deltaY = y - downY;
                        // A downward drag past touchSlop while stuck and ready. Example: downY
                        // 100, y 120 and touchSlop 8 give deltaY 20, which qualifies.
                        if(Math.abs(deltaY) > touchSlop && isStuck && isContentReady()){
                            if(deltaY > 0 && !isDispatchedDown ){
                                // A copy of this move is re-dispatched as ACTION_DOWN, which
                                // resets ViewGroup touch state and lastY and downX in
                                // onInterceptTouchEvent, so that method can take the downward drag
                                // from here.
                                MotionEvent newEvent = MotionEvent.obtain(ev);
                                newEvent.setAction(MotionEvent.ACTION_DOWN);
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
                                    newEvent.setSource(10000);
                                dispatchTouchEvent(newEvent);
                                newEvent.recycle();
                                // Set only after the recursive call, because the injected down
                                // passes the ACTION_DOWN branch above and resets the flag.
                                isDispatchedDown = true;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // The original event is always dispatched normally, after any injected down.
        return super.dispatchTouchEvent(ev);
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

        if(isEnabled){
            final int action = ev.getActionMasked();
            float y = ev.getY();
            float x = ev.getX();
            ensureVelocityTracker();
            velocityTracker.addMovement(ev);

            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // lastY is set only on down in this method, so dy is the total distance from
                    // the down point.
                    float dy = y - lastY;

                    final float dx = x - downX;
                    // Horizontal movement over twice touchSlop before any vertical drag marks the
                    // gesture horizontal, and vertical movement then never sets isDragging; with
                    // touchSlop 8, dx 20 exceeds 16.
                    final boolean xDiffSmall = Math.abs(dx) > touchSlop * 2;
                    if (xDiffSmall && !isDragging) {
                        isHorizontal = true;
                    }


                    if (Math.abs(dy) > touchSlop) {
                        if (!isHorizontal) {
                            isDragging = true;
                        }
                        // 粘性头部未达到最大高度：不在顶部、往上滑、或内容就绪时往下滑
                        // 粘性头部达到最大高度：内容就绪且往下滑（dy>0）
                        boolean scroll = false;
                        if (!isStuck) {
                            if (!isScrollAtTop())
                                scroll = true;
                            else {
                                if (dy > 0 && isContentReady())
                                    scroll = true;
                                else if (dy < 0)
                                    scroll = true;
                            }
                        } else if (isStuck && isContentReady() && dy > 0) {
                            scroll = true;
                        }

                        // Returning true takes the rest of the gesture from the child. With
                        // isMoving set, onTouchEvent scrolls at once, and because lastY still
                        // holds the down point, its first move applies the whole distance so far.
                        if (scroll && isDragging) {
                            isMoving = true;
                            ignoreEdge = false;
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    lastY = y;
                    downX = x;
                    isDragging = false;
                    isHorizontal = false;

                    activePointerId = ev.getPointerId(0);

                    ensureVelocityTracker();
                    velocityTracker.addMovement(ev);
                    break;
                case MotionEvent.ACTION_UP:
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int initialVelocity = (int) velocityTracker.getYVelocity();
                    // Within 200 ms of a handoff the up is intercepted, so the child receives
                    // ACTION_CANCEL instead, and the marker is consumed.
                    if (null != pendingEvent) {
                        pendingEvent = null;
                        return true;
                    }
                    break;
            }
        }


		return super.onInterceptTouchEvent(ev);
	}

	private boolean isContentReady() {
		return contentReadyListener == null || contentReadyListener.isContentReady();
	}

	private void ensureVelocityTracker() {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
        // While disabled, events get LinearLayout's default handling; while enabled, every event
        // is consumed.
        if(isEnabled){

		ensureVelocityTracker();

		// The copy is fed to the velocity tracker after the switch and recycled at the end.
		final MotionEvent event = MotionEvent.obtain(ev);

		int action = event.getActionMasked();
		float y = event.getY();
		switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running fling.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                lastY = y;
                activePointerId = ev.getPointerId(0);

                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastY;


                if (!isMoving && Math.abs(dy) > touchSlop) {
                    isMoving = true;
                    ignoreEdge = false;
                }

                if (isMoving) {
                    // A finger moving up gives a negative dy, which raises scrollY and collapses
                    // the head.
                    scrollBy(0, (int) -dy);
                    lastY = y;

                    // 交给子view处理：粘性头部达到最大高度后继续往上滑（dy<0）
                    if (isStuck && dy < 0 && isInterceptEnabled && !ignoreEdge) {
                        isMoving = false;

                        // 将ev改为ACTION_DOWN重新分发
                        MotionEvent down = MotionEvent.obtain(ev);
                        down.setAction(MotionEvent.ACTION_DOWN);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
                            down.setSource(10000);

                        pendingEvent = down;
                        dispatchTouchEvent(down);
                        down.recycle();
                        ignoreEdge = true;
                        mainHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                pendingEvent = null;

                            }
                        }, 200);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Re-arms the one-shot fling edge notification for the fling that may start below.
                flingEdgeNotified = false;
                VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity in pixels per second for the active pointer, capped at
                // maxFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                int initialVelocity = (int) velocityTracker.getYVelocity(activePointerId);
                if (Math.abs(initialVelocity) > minFlingVelocity) {
                    // Negated because scrollY moves opposite to the finger: an upward flick at
                    // -3000 px/s flings with 3000, toward collapsing the head.
                    fling(-initialVelocity);
                }
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                isMoving = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                isMoving = false;
                if (!scroller.isFinished())
                    scroller.abortAnimation();
                break;

            default:
                break;
		}
		if (velocityTracker != null) {
			velocityTracker.addMovement(event);
		}

		event.recycle();
        if(scrollTopListener!=null){
            // Called for each handled event; its result is ignored.
            scrollTopListener.onScrollTopTouch(ev);
        }
		} else {
			return super.onTouchEvent(ev);
		}
		return true;
	}

	/**
	 * 以给定的纵向速度开始惯性滚动
	 * @param velocityY 纵向速度
     */
	public void fling(int velocityY) {
		// The scroller may run to twice maxScrollLength, but each frame passes through scrollTo,
		// which stops the view at maxScrollLength. With a maximum of 300, the scroller can reach
		// 600 while the view stays at 300, and computeScroll uses that overshoot to detect the
		// edge.
		scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, maxScrollLength * 2);
		// The redraw this requests calls computeScroll, which drives the fling frames.
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());

			// Read after scrollTo, so oldY differs from the scroller's y only when that y was
			// clamped above maxScrollLength; the positive delta then reaches overScrollBy.
			final int oldX = getScrollX();
			final int oldY = getScrollY();
			final int x = scroller.getCurrX();
			final int y = scroller.getCurrY();
			if (oldX != x || oldY != y) {
				final int range = maxScrollLength;
				final int overscrollMode = getOverScrollMode();
				overScrollBy(x - oldX, y - oldY, oldX, oldY, 0, range, 0, overflingDistance, false);
				onScrollChanged(getScrollX(), getScrollY(), oldX, oldY);
			}

			// When awakenScrollBars did not invalidate, another frame is posted so the fling keeps
			// advancing.
			if (!awakenScrollBars()) {
				if (Build.VERSION.SDK_INT >= 16) {
					postInvalidateOnAnimation();
				} else {
					postInvalidate();
				}
            }

		}

	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only the first positive overshoot after a release is reported, with the scroller's
        // current velocity.
        if(!flingEdgeNotified && deltaY > 0){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                float velocity = scroller.getCurrVelocity();
				if (null != flingEdgeListener) {
					flingEdgeListener.onFlingEdge(this, velocity);
				}
			}
            // Set even below API 14, where no listener call is made.
            flingEdgeNotified = true;
        }
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Touch handlers obtain a new tracker through ensureVelocityTracker if events arrive
		// later.
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private boolean isScrollAtTop() {
		return getScrollY() == 0;
	}

	public void setOnFlingEdgeListener(OnFlingEdgeListener l) {
		this.flingEdgeListener = l;
	}

	public void setOnScrollListener(OnScrollListener l) {
		this.scrollListener = l;
	}

	public void setOnContentReadyForScrollListener(OnContentReadyForScrollListener l) {
		this.contentReadyListener = l;
	}

	public void setOnStickyLayoutScrollTopListener(OnStickyLayoutScrollTopListener listener) {
		scrollTopListener = listener;
	}

}
