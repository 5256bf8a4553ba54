/*
 * A ListView that asks for more data when scrolling stops at either end. It adds one
 * AutoRefreshHeader as a header and another as a footer, then listens to its own scroll events.
 * When the list settles at the first row with the header enabled, or at the last row with the
 * footer enabled, it expands that indicator and calls the listener's top or bottom callback. The
 * refreshing flag blocks further requests until onRefreshComplete clears it.
 */
package com.tencent.component.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.tencent.common.log.TLog;

public class AutoRefreshListView extends ListView implements AbsListView.OnScrollListener {
	private static final String TAG = AutoRefreshListView.class.getSimpleName();
	/**
	 * Set when a callback fires and cleared only by onRefreshComplete, so callers must call that
	 * after each load, or no later refresh triggers.
	 */
	private boolean refreshing = false;
	private AutoRefreshHeader headerView;
	private AutoRefreshHeader footerView;
	private boolean headerEnabled = false;
	private boolean footerEnabled = false;

	private OnTopRefreshListener topRefreshListener;
	private OnResizeListener resizeListener;

	public AutoRefreshListView(Context context) {
		super(context);
		initViews(context);
	}

	public AutoRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public AutoRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public void setOnTopRefreshListener(OnTopRefreshListener topAutoRefreshListener) {
		this.topRefreshListener = topAutoRefreshListener;
	}

	public void setOnResizeListener(OnResizeListener resizeListener) {
		this.resizeListener = resizeListener;
	}

	/**
	 * Enabling shows the indicator at once, and disabling shrinks it to zero height.
	 */
	public void setAutoHeaderRefreshEnable(boolean enable) {
		this.headerEnabled = enable;
		if (headerEnabled) {
			headerView.expand();
		} else {
			headerView.collapse();
		}
	}

	public void setAutoFooterRefreshEnable(boolean enable) {
		this.footerEnabled = enable;
		if (footerEnabled) {
			footerView.expand();
		} else {
			footerView.collapse();
		}
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	private void initViews(Context context) {
		headerView = new AutoRefreshHeader(context);
		addHeaderView(headerView);
		footerView = new AutoRefreshHeader(context);
		addFooterView(footerView);
		// The list registers itself as its own scroll listener; a later setOnScrollListener call
		// would replace it and stop auto refresh.
		setOnScrollListener(this);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (resizeListener != null) {
			resizeListener.onResize(w, h, oldw, oldh);
		}
	}

	public static interface OnResizeListener {
		public void onResize(int width, int height, int oldWidth, int oldHeight);
	}

	public static interface OnTopRefreshListener {
		public void onTopRefresh();

		public void onBottomRefresh();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		TLog.d(TAG, "onScrollStateChanged isEnableFooter:" + footerEnabled + "; isEnableHeader:" + headerEnabled + ";isRefreshing:" + refreshing);
		if ((footerEnabled || headerEnabled) && !refreshing) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				// The top check wins: when position 0 (the header row) is visible, the bottom
				// check is skipped, even if a short list shows both ends at once.
				if (headerEnabled && view.getFirstVisiblePosition() == 0) {
					headerView.expand();
					if (topRefreshListener != null) {
						// The flag is set only when a listener exists, so without one the
						// indicator just expands and the check repeats on every idle.
						refreshing = true;
						topRefreshListener.onTopRefresh();
					}
				} else {
					// getCount includes the header and footer rows, so count - 1 is the footer.
					// For example, 10 items give a count of 12 and the footer at position 11.
					if (footerEnabled && view.getLastVisiblePosition() == view.getCount() - 1) {
						footerView.expand();
						if (topRefreshListener != null) {
							refreshing = true;
							topRefreshListener.onBottomRefresh();
						}
					}
				}
			}
		}
	}

	/**
	 * Left empty, because refresh is decided only when scrolling settles, in onScrollStateChanged.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
