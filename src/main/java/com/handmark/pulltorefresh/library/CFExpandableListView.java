package com.handmark.pulltorefresh.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.listview.QTListViewFooter;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.wegame.common.utils.DeviceUtils;

/**
 * Expandable list with its own pull-down refresh header and pull-up load-more footer, both driven
 * by raw touch deltas. It is its own AbsListView scroll listener and forwards events to the user's
 * listener.
 */
public class CFExpandableListView extends ExpandableListView implements
		AbsListView.OnScrollListener {

	/**
	 * -1 means no gesture is being tracked.
	 */
	private float lastY = -1; // save event y
	private Scroller scroller; // used for scroll back
	private OnScrollListener scrollListener; // user's scroll listener

	// the interface to trigger refresh and load more.
	private IXListViewListener listener;

	// -- header view
	private QTListViewHeader refreshHeader;
	// header view content, use it to calculate the Header's height. And hide it
	// when disable pull refresh.
	private RelativeLayout headerContent;
	private int headerContentHeight; // header view content's height

	// -- footer view
	private QTListViewFooter footer;

	private boolean pullRefreshEnabled = true; // enable or disable pull down refresh
										// feature.
	private boolean pullLoadEnabled; // enable or disable pull up load more
										// feature.
	private boolean loadingMore; // is loading more.
	private boolean refreshing = false;

	private int totalItemCount; // for detect the scroll to bottom.
	private boolean footerAdded = false;

	private int scrollTarget; // 0 : header view, 1 : footer view

	/**
	 * you can listen ListView.OnScrollListener or this one. it will invoke
	 * onXScroll while the header is pulled and when header/footer scroll back.
	 */
	public interface OnXScrollListener extends OnScrollListener {
		public void onXScroll(View view);
	}

	public CFExpandableListView(Context context) {
		super(context);
		init(context);
	}

	public CFExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CFExpandableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.scroller = new Scroller(context, new DecelerateInterpolator());
		// The super setter is required here, because this class's override only stores the user's
		// listener.
		super.setOnScrollListener(this);

		// init header view
		refreshHeader = new QTListViewHeader(context);
		headerContent = (RelativeLayout) refreshHeader
				.findViewById(R.id.xlistview_header_content);
		addHeaderView(refreshHeader);

		// init footer view
		footer = new QTListViewFooter(context);

		// init header height
		headerContentHeight = DeviceUtils.dp2px(context, 45);
		// 45dp is used until the header lays out. This listener then takes the measured content
		// height once.
		refreshHeader.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						headerContentHeight = headerContent.getHeight();

						getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
	}

	public QTListViewHeader getRefreshHeader() {
		return refreshHeader;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// add the footer view only once.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer);
			footer.hide();
		}
		super.setAdapter(adapter);
	}

	public void setAdapter(BaseExpandableListAdapter adapter) {
		// add the footer view only once.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer);
			footer.hide();
		}
		super.setAdapter(adapter);
	}

	/**
	 * enable or disable pull down refresh feature.
	 */
	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
		if (!pullRefreshEnabled) { // disable, hide the content
			headerContent.setVisibility(View.INVISIBLE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * enable or disable pull up load more feature.
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		if (!pullLoadEnabled) {
			footer.setOnClickListener(null);
		} else {
			// Re-enabling clears loadingMore, so a load that was never finished does not block new
			// ones.
			loadingMore = false;
			footer.setState(0);
			footer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void stopRefresh() {
		// Acts only while a refresh is running, so repeated calls are harmless.
		if (refreshing == true) {
			refreshing = false;
			resetHeaderHeight();
			refreshHeader.setState(0);
		}
	}

	private void invokeXScrollListener() {
		if (scrollListener instanceof OnXScrollListener) {
			OnXScrollListener l = (OnXScrollListener) scrollListener;
			l.onXScroll(this);
		}
	}

	private void updateHeaderHeight(float delta) {
		// delta is added to the current visible height and can be negative when pushing back up.
		refreshHeader.setVisiableHeight((int) delta
				+ refreshHeader.getVisiableHeight());

		if (pullRefreshEnabled && !refreshing) { // 未处于刷新状态，更新箭头
			if (refreshHeader.getVisiableHeight() > headerContentHeight) {
				refreshHeader.setState(1);
			} else {
				refreshHeader.setState(0);
			}
		}
		setSelection(0); // scroll to top each time
	}

	/**
	 * No change when hidden, or when refreshing at or below content height. Refreshing taller
	 * shrinks to the content height, otherwise the header collapses to 0. Example: height 200,
	 * content 135, refreshing: animates by -65 over 400 ms.
	 */
	private void resetHeaderHeight() {
		int height = refreshHeader.getVisiableHeight();
		if (height == 0) // not visible.
			return;
		// refreshing and header isn't shown fully. do nothing.
		if (refreshing && height <= headerContentHeight) {
			return;
		}
		int finalHeight = 0; // default: scroll back to dismiss header.
		// is refreshing, just scroll back to show all the header.
		if (refreshing && height > headerContentHeight) {
			finalHeight = headerContentHeight;
		}
		scrollTarget = 0;
		scroller.startScroll(0, height, 0, finalHeight - height, 400);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int height = footer.getBottomMargin() + (int) delta;
		if (pullLoadEnabled && !loadingMore) {
			// 30 px is the same threshold the release branch uses to start loading.
			if (height > 30) { // height enough to invoke load more.
				footer.setState(1);
			} else {
				footer.setState(0);
				footer.hide();
			}
		}
		footer.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = footer.getBottomMargin();
		if (bottomMargin > 0) {
			scrollTarget = 1;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
			invalidate();
		}
	}

	private void startLoadMore() {
		loadingMore = true;
		footer.setState(2);
		footer.show();
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds lastY when a gesture arrives without ACTION_DOWN, so the first delta is 0.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Finger travel is divided by 1.8 for resistance. Example: 90 px of drag grows the
			// header by 50 px.
			if (getFirstVisiblePosition() == 0
					&& (refreshHeader.getVisiableHeight() > 0 || deltaY > 0)) {
				// the first item is showing, header has shown or pull down.
				updateHeaderHeight(deltaY / 1.8f);
				invokeXScrollListener();
			} else if (getLastVisiblePosition() == totalItemCount - 1
					&& (footer.getBottomMargin() > 0 || deltaY < 0)) {
				// last item, already pulled up or want to pull up.
				updateFooterHeight(-deltaY / 1.8f);
			}
			break;
		// Up, cancel and any other action end the gesture and decide refresh or load.
		default:
			lastY = -1; // reset
			if (getFirstVisiblePosition() == 0) {
				// invoke refresh
				if (pullRefreshEnabled && refreshHeader.getVisiableHeight() > headerContentHeight) {
					// Refresh starts only when the header was pulled past its content height at
					// release.
					refreshing = true;
					refreshHeader.setState(2);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				resetHeaderHeight();
			} else if (getLastVisiblePosition() == totalItemCount - 1) {
				// invoke load more.
				if (pullLoadEnabled && footer.getBottomMargin() > 30) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// One scroller serves both views. scrollTarget, set by the last reset, picks the view that
		// receives the values.
		if (scroller.computeScrollOffset()) {
			if (scrollTarget == 0) {
				refreshHeader.setVisiableHeight(scroller.getCurrY());
			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			invokeXScrollListener();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// send to user's listener
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/**
	 * callbacks for pull down refresh and pull up load more.
	 */
	public static interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	// exceptions thrown while drawing children are logged and ignored
	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			super.dispatchDraw(canvas);
		} catch (Exception exception) {
			TLog.logException(exception);
		}
	}

	@TargetApi(14)
	@Override
	public boolean expandGroup(int groupPos) {
		// The overload with an animate flag is called with false, so the group opens without
		// animation.
		if (Build.VERSION.SDK_INT > 14) {
			return super.expandGroup(groupPos, false);
		} else {
			return super.expandGroup(groupPos);
		}
	}
}
