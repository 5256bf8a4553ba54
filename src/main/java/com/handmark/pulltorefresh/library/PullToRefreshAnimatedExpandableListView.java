/*
 * Pull-to-refresh wrapper around an AnimatedExpandableListView that scrolls vertically, with its
 * header and footer from PullToRefreshHelper. On API 9 and up the inner list also reports
 * overscroll to OverscrollHelper; below that it only routes empty-view calls to the wrapper.
 */
package com.handmark.pulltorefresh.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.tencent.component.views.AnimatedExpandableListView;

public class PullToRefreshAnimatedExpandableListView
extends PullToRefreshAdapterViewBase {
	protected View createRefreshableView( Context context, AttributeSet attrs) {
		return createAnimatedListView(context, attrs) ;
	}

	public PullToRefreshAnimatedExpandableListView(Context context) {
		super(context) ;
	}

	public PullToRefreshAnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs) ;
	}

	public PullToRefreshAnimatedExpandableListView(Context context, Mode mode) {
		super(context, mode) ;
	}

	public PullToRefreshAnimatedExpandableListView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle) ;
	}

	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL ;
	}

	protected LoadingLayout createLoadingLayout( Context context, Mode mode, TypedArray attrs) {
		return PullToRefreshHelper.createLoadingLayout(context, mode, attrs) ;
	}

	/**
	 * Both inner list classes extend EmptyViewAwareAnimatedListView, so empty-view handling is the
	 * same at every API level; only the overscroll hook differs.
	 */
	protected AnimatedExpandableListView createAnimatedListView( Context context, AttributeSet attrs) {
		AnimatedExpandableListView listView ;

		if (Build.VERSION.SDK_INT >= 9) {
			listView = new OverscrollAnimatedListView(context, attrs);
		} else {
			listView = new EmptyViewAwareAnimatedListView(context, attrs);
		}

		// Uses the platform list id so the inner list can be found the same way as a standard
		// ListView.
		listView.setId(android.R.id.list);
		return listView;
	}

	/**
	 * overScrollBy is an API 9 method. OverscrollHelper gets the deltas after the superclass has
	 * handled them, and this overload is given no scroll range, unlike the scroll views.
	 */
	@TargetApi(9)
	final class OverscrollAnimatedListView extends PullToRefreshAnimatedExpandableListView.EmptyViewAwareAnimatedListView {
		public OverscrollAnimatedListView(Context context, AttributeSet attrs) {
			super(context, attrs) ;
		}

		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
				int scrollY, int scrollRangeX, int scrollRangeY,
				int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent) ;

			OverscrollHelper.overScrollBy(PullToRefreshAnimatedExpandableListView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent) ;

			return returnValue;
		}
	}

	/**
	 * setEmptyView on the inner list is sent to the wrapper, which manages the empty view.
	 * setEmptyViewInternal reaches the list's own implementation directly, so the two paths do not
	 * call each other in a loop.
	 */
	class EmptyViewAwareAnimatedListView extends AnimatedExpandableListView implements EmptyViewMethodAccessor {
		public EmptyViewAwareAnimatedListView(Context context, AttributeSet attrs) {
			super(context, attrs) ;
		}

		public void setEmptyView(View emptyView) {
			PullToRefreshAnimatedExpandableListView.this.setEmptyView(emptyView);
		}

		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
