/*
 * Pull-to-refresh scroll view that lets a caller observe the raw scroll offsets of the inner
 * ScrollView. createScrollView builds that inner view. On API 9 and up it is a ScrollViewEx, whose
 * overScrollBy reports edge overscroll to OverscrollHelper so that pulling past the top or bottom
 * drives the refresh header or footer. In both cases an anonymous subclass forwards every
 * onScrollChanged to scrollChangedListener, which may be set or replaced at any time because it is
 * read on each scroll. The header and footer come from PullToRefreshHelper, and reaching the
 * release point stamps the last-updated label with the current time.
 */
package com.handmark.pulltorefresh.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.tencent.mvc.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CFPullToRefreshScrollView
extends PullToRefreshScrollView {
	/**
	 * Null means scroll changes are not forwarded; the inner view checks this field on every
	 * scroll call.
	 */
	private OnScrollChangedLinstener scrollChangedListener = null;

	protected ScrollView createRefreshableView( Context context, AttributeSet attrs) {
		return createScrollView(context, attrs) ;
	}

	public CFPullToRefreshScrollView(Context context) {
		super(context) ;
	}

	public CFPullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs) ;
	}

	public CFPullToRefreshScrollView(Context context, Mode mode) {
		super(context, mode) ;
	}

	public CFPullToRefreshScrollView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style) ;
	}

	public OnScrollChangedLinstener getOnScrollChangedLinstener() {
		return this.scrollChangedListener;
	}

	public void setOnScrollChangedLinstener(
			OnScrollChangedLinstener scrollChangedListener) {
		this.scrollChangedListener = scrollChangedListener;
	}

	public CFLoadingLayout getHeaderLoadingLayout() {
		return (CFLoadingLayout)getHeaderLayout() ;
	}

	public CFLoadingLayout getFooterLoadingLayout() {
		return (CFLoadingLayout)getFooterLayout() ;
	}

	/**
	 * The SDK check matters because overScrollBy exists only from API 9. Below that, the plain
	 * ScrollView gives no overscroll feedback, only scroll forwarding.
	 */
	protected ScrollView createScrollView( Context context, AttributeSet attrs) {
		if (Build.VERSION.SDK_INT >= 9) {
			ScrollViewEx view = new ScrollViewEx(context, attrs) {
				@Override
				protected void onScrollChanged(int l, int t, int oldl, int oldt) {
					super.onScrollChanged(l, t, oldl, oldt);
					if (CFPullToRefreshScrollView.this.scrollChangedListener != null) {
						CFPullToRefreshScrollView.this.scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
					}
				}
			};
			// Both branches give the inner view the same fixed id, so code that looks it up by id
			// finds either kind.
			view.setId(R.id.scrollview) ;
			return view ;
		}
		ScrollView view = new ScrollView(context, attrs) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				if (CFPullToRefreshScrollView.this.scrollChangedListener != null) {
					CFPullToRefreshScrollView.this.scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
				}
			}
		};
		view.setId(R.id.scrollview) ;
		return view ;
	}

	protected LoadingLayout createLoadingLayout( Context context, Mode mode, TypedArray attrs) {
		return PullToRefreshHelper.createLoadingLayout(context, mode, attrs) ;
	}

	protected int getPullToRefreshScrollDuration() {
		return PullToRefreshHelper.getScrollDuration() ;
	}

	protected void onReleaseToRefresh() {
		super.onReleaseToRefresh() ;
		String mLabelLastUpdated = new SimpleDateFormat("上次更新：yyyy-MM-dd  HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis())) ;
		// Unlike the list view, this uses the no-argument proxy rather than a header-only one.
		getLoadingLayoutProxy().setLastUpdatedLabel(mLabelLastUpdated) ;
	}

	protected void onReset() {
		super.onReset() ;
	}

	/**
	 * The anonymous subclass in createScrollView() calls this onScrollChanged first, so ScrollListener fires
	 * before OnScrollChangedLinstener.
	 */
	@TargetApi(9)
	public class ScrollViewEx extends ScrollView {
		/**
		 * An optional second listener, null by default; it receives the ScrollViewEx itself along
		 * with the offsets.
		 */
		private CFPullToRefreshScrollView.ScrollListener scrollListener;

		public ScrollViewEx( Context context, AttributeSet attrs) {
			super(context, attrs) ;
		}

		public void setScrollListener(
				CFPullToRefreshScrollView.ScrollListener scrollListener) {
			this.scrollListener = scrollListener;
		}

		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			if (this.scrollListener != null)
				this.scrollListener.onScrolled(this, l, t, oldl, oldt);
		}

		/**
		 * The superclass result is returned unchanged. OverscrollHelper is called after the
		 * superclass so it sees the same deltas together with the current scroll range.
		 */
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent) ;

			OverscrollHelper.overScrollBy(CFPullToRefreshScrollView.this, deltaX, scrollX, deltaY, scrollY, getScrollRange(), isTouchEvent) ;

			return returnValue;
		}

		/**
		 * The maximum vertical scroll is the child height minus the view's inner height, floored
		 * at 0. For example, a child of 1200 in a view of 800 with 10 top and 10 bottom padding
		 * gives 1200 - 780 = 420; a shorter child, or no child, gives 0.
		 */
		private int getScrollRange() {
			int scrollRange = 0;
			if (getChildCount() > 0) {
				View child = getChildAt(0);
				scrollRange = Math.max(0, child.getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()));
			}
			return scrollRange;
		}
	}

	public static abstract interface ScrollListener {
		public abstract void onScrolled(CFPullToRefreshScrollView.ScrollViewEx scrollView, int l, int t, int oldl, int oldt);
	}

	public static abstract interface OnScrollChangedLinstener {
		public abstract void onScrollChanged(int l, int t, int oldl, int oldt);
	}
}
