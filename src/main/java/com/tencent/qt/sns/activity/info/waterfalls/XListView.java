package com.tencent.qt.sns.activity.info.waterfalls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.listview.QTListViewFooter;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;

/**
 * List that adds a pull-down refresh header and a pull-up load-more footer. It registers itself as
 * its own scroll listener and forwards every event to the listener set by the user.
 */
public class XListView extends MultiColumnListView implements PLA_AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * -1 means no gesture is being tracked. The next touch event reseeds it, so the first move
	 * never measures from -1.
	 */
	private float mLastY = -1; // save event y
	private Scroller mScroller; // used for scroll back
	private PLA_AbsListView.OnScrollListener mScrollListener; // user's scroll listener

	// the interface to trigger refresh and load more.
	private IXListViewListener mXListViewListener;

	// -- header view
	private QTListViewHeader mHeader;
	// header view content, use it to calculate the Header's height. And hide it
	// when disable pull refresh.
	private RelativeLayout mHeaderContent;
	private TextView mHeaderTime;
	private int mHeaderHeight; // header view's height
	private boolean mPullRefreshEnabled = true; // enable or disable pull down refresh
	private int mScrollMode; // 0: header scrolls back, 1: footer scrolls back
	private boolean mRefreshing = false; // is refreashing.

	// -- footer view
	private QTListViewFooter mFooter;
	private boolean mPullLoadEnabled;
	private boolean mLoadingMore;

	// total list items, used to detect is at the bottom of listview.
	private int mTotalItemCount;
	private boolean mFooterAdded = false;

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// init scroller
		mScroller = new Scroller(context, new DecelerateInterpolator());

		// receive scroll events ourselves and forward them to the user's listener
		super.setOnScrollListener(this);

		// init header view
		mHeader = new QTListViewHeader(context);
		mHeaderContent = (RelativeLayout) mHeader
				.findViewById(R.id.xlistview_header_content);
		mHeaderTime = (TextView) mHeader
				.findViewById(R.id.xlistview_header_time);
		addHeaderView(mHeader);

		// init footer view
		mFooter = new QTListViewFooter(context);

		// init header height
		mHeader.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// Header content height becomes the refresh threshold. Until this first
						// layout runs it stays 0, so any visible header height counts as past the
						// threshold.
						mHeaderHeight = mHeaderContent.getHeight();
						getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// add the footer view only once.
		if (!mFooterAdded) {
			mFooterAdded = true;
			// Added before the adapter is set, and only once, so repeated setAdapter calls never
			// stack extra footers.
			addFooterView(mFooter);
		}
		super.setAdapter(adapter);
	}

	/**
	 * enable or disable pull down refresh feature.
	 */
	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnabled = enable;
		if (!mPullRefreshEnabled) {
			// INVISIBLE keeps the content's size, so its measured height stays valid as the
			// refresh threshold.
			mHeaderContent.setVisibility(View.INVISIBLE);
		} else {
			mHeaderContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * enable or disable pull up load more feature.
	 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnabled = enable;
		if (!mPullLoadEnabled) {
			mFooter.hide();
			mFooter.setOnClickListener(null);
		} else {
			// Enabling clears any stale loading flag so the next pull or click can start a load.
			mLoadingMore = false;
			mFooter.show();
			mFooter.setState(0); // normal
			// both "pull up" and "click" will invoke load more.
			mFooter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * stop refresh, reset header view.
	 */
	public void stopRefresh() {
		// A no-op unless a refresh is running, so extra calls don't animate the header.
		if (mRefreshing == true) {
			mRefreshing = false;
			resetHeaderHeight();
		}
	}

	/**
	 * stop load more, reset footer view.
	 */
	public void stopLoadMore() {
		if (mLoadingMore == true) {
			mLoadingMore = false;
			mFooter.setState(0); // normal
		}
	}

	/**
	 * set last refresh time
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/**
	 * 获取下拉刷新组件view
	 */
	public QTListViewHeader getRefreshHeader() {
		return mHeader;
	}

	/**
	 * Only listeners that implement OnXScrollListener receive onScrolling; plain scroll listeners
	 * are skipped.
	 */
	private void invokeOnScrolling() {
		if (mScrollListener instanceof OnXScrollListener) {
			OnXScrollListener l = (OnXScrollListener) mScrollListener;
			l.onScrolling(this);
		}
	}

	private void updateHeader(float delta) {
		// delta may be negative, which shrinks the header while the finger moves back up.
		mHeader.setVisiableHeight((int) delta + mHeader.getVisiableHeight());
		if (mPullRefreshEnabled && !mRefreshing) {
			// 未处于刷新状态，更新箭头
			if (mHeader.getVisiableHeight() > mHeaderHeight) {
				mHeader.setState(1); // ready
			} else {
				mHeader.setState(0); // normal
			}
		}
		// Keeps the list pinned to the top while the header grows.
		setSelection(0); // scroll to top each time
	}

	/**
	 * reset header view's height.
	 */
	private void resetHeaderHeight() {
		int height = mHeader.getVisiableHeight();
		if (height == 0) // not visible.
			return;
		// refreshing and header isn't shown fully. do nothing.
		if (mRefreshing && height <= mHeaderHeight) {
			return;
		}
		int finalHeight = 0; // default: scroll back to dismiss header.
		// is refreshing, just scroll back to show all the header.
		if (mRefreshing && height > mHeaderHeight) {
			finalHeight = mHeaderHeight;
		}
		mScrollMode = 0;
		// Example: height 300 with mHeaderHeight 200 while refreshing scrolls by -100 over 400 ms
		// to rest at 200. When not refreshing it scrolls by -300 to 0.
		mScroller.startScroll(0, height, 0, finalHeight - height, 400);
		// trigger computeScroll
		invalidate();
	}

	private void updateFooter(float delta) {
		int height = mFooter.getBottomMargin() + (int) delta;
		if (mPullLoadEnabled && !mLoadingMore) {
			// 50 px of bottom margin is the load-more threshold. The release check in onTouchEvent
			// uses the same value.
			if (height > 50) { // height enough to invoke load more.
				mFooter.setState(1); // ready
			} else {
				mFooter.setState(0); // normal
			}
		}
		mFooter.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooter.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollMode = 1;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
			invalidate();
		}
	}

	private void startLoadMore() {
		mLoadingMore = true;
		mFooter.setState(2); // loading
		if (mXListViewListener != null) {
			mXListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the position if no DOWN was seen, so the first move delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header branch wins whenever the first item is visible. The footer is only
			// considered otherwise.
			if ((getFirstVisiblePosition() == 0)
					&& (mHeader.getVisiableHeight() > 0 || deltaY > 0)) {
				// the first item is showing, header has shown or pull down.
				updateHeader(deltaY / 1.8f);
				invokeOnScrolling();
			} else if ((getLastVisiblePosition() == mTotalItemCount - 1)
					&& (mFooter.getBottomMargin() > 0 || deltaY < 0)
					&& mPullLoadEnabled) {
				// last item, already pulled up or want to pull up.
				updateFooter(-deltaY / 1.8f);
			}
			break;
		// Covers UP, CANCEL and every other non-move action. Each of them ends the gesture and
		// settles the header or footer.
		default:
			mLastY = -1; // reset
			if (getFirstVisiblePosition() == 0) {
				// invoke refresh
				if (mPullRefreshEnabled && !mRefreshing
						&& mHeader.getVisiableHeight() > mHeaderHeight) {
					// Set before the animation starts, so resetHeaderHeight settles at full height
					// instead of hiding the header.
					mRefreshing = true;
					mHeader.setState(2); // refreshing
					if (mXListViewListener != null) {
						mXListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			} else if (getLastVisiblePosition() == mTotalItemCount - 1) {
				// invoke load more.
				if (mPullLoadEnabled && !mLoadingMore && mFooter.getBottomMargin() > 50) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Always passed on so ordinary list scrolling still works.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Each frame applies the scroller's value to whichever view mScrollMode names: 0 is the
		// header height, 1 is the footer margin.
		if (mScroller.computeScrollOffset()) {
			if (mScrollMode == 0) {
				mHeader.setVisiableHeight(mScroller.getCurrY());
			} else {
				mFooter.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
			invokeOnScrolling();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(PLA_AbsListView.OnScrollListener l) {
		// Stores the user's listener rather than replacing this view, which initView registered
		// through super.
		mScrollListener = l;
	}

	/**
	 * you can listen PLA_AbsListView.OnScrollListener or this one. it will invoke
	 * onScrolling when header/footer is pulled or scrolls back.
	 */
	public interface OnXScrollListener extends PLA_AbsListView.OnScrollListener {
		public void onScrolling(View view);
	}

	public void setXListViewListener(IXListViewListener l) {
		mXListViewListener = l;
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// update total item.
		mTotalItemCount = totalItemCount; 

		// forward calling to listener
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
