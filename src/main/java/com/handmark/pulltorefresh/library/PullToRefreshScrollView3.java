/*
 * Pull-to-refresh wrapper around a CompatScrollView that scrolls vertically. It decides whether a
 * pull may start from the inner view's scroll offset. On API 9 and up it uses a subclass whose
 * overScrollBy reports overscroll and the scroll range to OverscrollHelper.
 */
package com.handmark.pulltorefresh.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.mvc.R;
import com.tencent.uicomponent.common.CompatScrollView;

public class PullToRefreshScrollView3
extends PullToRefreshBase {
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		return createCompatScrollView(context, attrs);
	}

	public PullToRefreshScrollView3(Context context) {
		super(context);
	}

	public PullToRefreshScrollView3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshScrollView3(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
	}

	public PullToRefreshScrollView3(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle style) {
		super(context, mode, style);
	}

	public final PullToRefreshBase.Orientation getPullToRefreshScrollDirection() {
		return PullToRefreshBase.Orientation.VERTICAL;
	}

	/**
	 * Both branches set the same fixed id, so the inner view can be found by id at any API level.
	 */
	protected CompatScrollView createCompatScrollView(Context context, AttributeSet attrs) {
		if (Build.VERSION.SDK_INT >= 9) {
			OverscrollCompatScrollView scrollView = new OverscrollCompatScrollView(context, attrs);
			scrollView.setId(R.id.scrollview);
			return scrollView;
		}

		CompatScrollView scrollView = new CompatScrollView(context, attrs);
		scrollView.setId(R.id.scrollview);
		return scrollView;
	}

	protected boolean isReadyForPullStart() {
		// Ready to pull from start only when scrolled exactly to the top.
		return ((CompatScrollView) this.mRefreshableView).getScrollY() == 0;
	}

	protected boolean isReadyForPullEnd() {
		View scrollViewChild = ((CompatScrollView) this.mRefreshableView).getChildAt(0);

		if (null != scrollViewChild) {
			// Compares against this wrapper's height, not the inner view's. For example, with a
			// child of 1300 and a wrapper of 800, a pull becomes possible once scrollY reaches
			// 500. With no child, a pull from end is never allowed.
			return ((CompatScrollView) this.mRefreshableView).getScrollY() >= scrollViewChild.getHeight() - getHeight();
		}

		return false;
	}

	/**
	 * Always reports no list count change, since a scroll view has no adapter count.
	 */
	@Override
	protected boolean isListCountChange() {

		return false;
	}

	@TargetApi(9)
	final class OverscrollCompatScrollView
	extends CompatScrollView {
	    public OverscrollCompatScrollView(Context context, AttributeSet attrs) {
	      super(context, attrs);
	    }

	    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent)
	    {
	    	boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
	    	OverscrollHelper.overScrollBy(PullToRefreshScrollView3.this, deltaX, scrollX, deltaY, scrollY, getScrollRange(), isTouchEvent);
	    	return returnValue;
	    }

	    /**
	     * The child height minus the inner height (height less top and bottom padding), floored at
	     * 0; 0 when there is no child.
	     */
	    private int getScrollRange() {
	      int scrollRange = 0;
	      if (getChildCount() > 0)
	      {
	        View child = getChildAt(0);
	        scrollRange = Math.max(0, child.getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()));
	      }
	      return scrollRange;
	    }
	}
}
