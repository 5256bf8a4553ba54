/*
 * Scroll view for pull-to-refresh that holds a nested list and allows a pull only when both the
 * scroll view and that list are at the matching edge. The list is given directly or by resource
 * id; an id is resolved on the first intercepted touch.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;

public class PullToRefreshScrollView2
extends PullToRefreshScrollView {
	private int childListViewResId = -1;
	private AbsListView childListView = null;

	public PullToRefreshScrollView2( Context context) {
		super(context) ;
	}

	public PullToRefreshScrollView2( Context context, AttributeSet attrs) {
		super(context, attrs) ;
	}

	public PullToRefreshScrollView2( Context context, Mode mode) {
		super(context, mode) ;
	}

	public PullToRefreshScrollView2(final Context context, final Mode mode, final AnimationStyle style) {
		super(context, mode, style) ;
	}

	protected boolean isReadyForPullStart() {
		if (this.childListView != null) {
			// For example, if the scroll view is at the top but the list starts from row 3, no
			// pull from start is allowed.
			return (this.childListView.getFirstVisiblePosition() == 0) && (super.isReadyForPullStart());
		}
		return super.isReadyForPullStart() ;
	}

	protected boolean isReadyForPullEnd() {
		if (this.childListView != null) {
			// An empty list gives a last visible position of -1 and count - 1 = -1, so it never
			// blocks a pull from end.
			return (this.childListView.getLastVisiblePosition() ==  this.childListView.getCount() - 1) && (super.isReadyForPullEnd());
		}
		return super.isReadyForPullEnd() ;
	}

	public void setChildListViewResouce(int resId) {
		this.childListViewResId = resId;
		this.childListView = null;
	}

	public void setChildListView(AbsListView listView) {
		this.childListViewResId = -1;
		this.childListView = listView;
	}

	public boolean onInterceptTouchEvent(MotionEvent event) {
		// resolve the child list view lazily from its resource id
		if ((this.childListViewResId != -1) && (this.childListView == null)) {
			try {
				// If the id is missing or the view is not an AbsListView, the field stays null and
				// the lookup is retried on the next intercepted touch.
				this.childListView = ((AbsListView) findViewById(this.childListViewResId));
			} catch (Exception e) {
			}
		}
		return super.onInterceptTouchEvent(event);
	}
}
