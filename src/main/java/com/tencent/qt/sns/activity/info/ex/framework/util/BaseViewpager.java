/*
 * ViewPager that decides on each move whether its parent may intercept the gesture, and reports
 * short taps to a listener. Moves that are mostly horizontal keep the parent out, except when
 * swiping right on the first page. Moves that are mostly vertical hand the gesture back to the
 * parent and are not consumed. A release close to the down point counts as a tap.
 */
package com.tencent.qt.sns.activity.info.ex.framework.util;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tencent.common.log.TLog;
import com.tencent.uicomponent.FixCrashViewPager;

public class BaseViewpager extends FixCrashViewPager {

	public BaseViewpager(Context context) {
		super(context);
	}

	public BaseViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Both points are in this view's coordinates. downPoint is kept from the last ACTION_DOWN
	 * until the next one.
	 */
	private PointF downPoint = new PointF();
	private PointF currentPoint = new PointF();

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		boolean result = false;
		try {

			currentPoint.x = ev.getX();
			currentPoint.y = ev.getY();

			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				downPoint.x = ev.getX();
				downPoint.y = ev.getY();
				// On down, the parent is blocked at once, and the first moves decide whether to
				// release it.
				getParent().requestDisallowInterceptTouchEvent(true);
			}

			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				int deltaX = (int) (currentPoint.x - downPoint.x);
				int deltaY = (int) (currentPoint.y - downPoint.y);
				PagerAdapter adapter = getAdapter();
				int totalCount = adapter.getCount();
				int lastItem = totalCount - 1;

				int absX = Math.abs(deltaX);
				int absY = Math.abs(deltaY);
				if (absX > absY) {
					// For example, on page 0 a move of +30 px in x and 5 px in y lets the parent
					// take over, such as an enclosing horizontal scroller.
					if (deltaX > 0 && getCurrentItem() == 0) {
						getParent().requestDisallowInterceptTouchEvent(false);
					} else if (deltaX < 0 && getCurrentItem() == lastItem) {
						getParent().requestDisallowInterceptTouchEvent(true);
					} else {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				} else if (absX < absY) {
					getParent().requestDisallowInterceptTouchEvent(false);
					// Returning early keeps this move from ViewPager, so a vertical gesture does
					// not shift pages.
					return false;
				}
			}

			// A release within 10 px of the down point on both axes counts as a tap. It is still
			// passed to ViewPager so that any drag in progress is ended.
			if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(downPoint.x - currentPoint.x) < 10 && Math.abs(downPoint.y - currentPoint.y) < 10) {
				super.onTouchEvent(ev);
				performSingleTap();
				result = true;
			} else {
				if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
					// A cancelled gesture frees the parent to intercept again.
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				result = super.onTouchEvent(ev);
			}
		} catch (Exception e) {
			// Any exception during handling is logged, and the event is reported as not consumed.
			TLog.printStackTrace(e);
		}
		return result;
	}

	public void performSingleTap() {
		if (touchListener != null) {
			touchListener.onSingleTouch();
		}
	}

	private OnSingleTouchListener touchListener;

	/**
	 * Passing null stops tap reporting.
	 */
	public void setOnSingleTouchListener(OnSingleTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}
}
