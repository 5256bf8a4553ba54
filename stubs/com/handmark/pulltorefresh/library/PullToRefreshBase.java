// Stand-in for the pull-to-refresh library's PullToRefreshBase (com.handmark.pulltorefresh.library),
// which is not served by any registry: a LinearLayout holding a header LoadingLayout, the
// refreshable view and a footer LoadingLayout. Dragging past the ready edge scrolls a loading
// layout into sight; releasing past its size refreshes (pull from start) or loads more (pull from end).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.tencent.qt.sns.R;

import java.util.HashSet;
import java.util.Set;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	static final float FRICTION = 2.0f;
	public static final int SMOOTH_SCROLL_DURATION_MS = 200;
	public static final int SMOOTH_SCROLL_LONG_DURATION_MS = 325;

	static final String STATE_STATE = "ptr_state";
	static final String STATE_MODE = "ptr_mode";
	static final String STATE_CURRENT_MODE = "ptr_current_mode";
	static final String STATE_SCROLLING_REFRESHING_ENABLED = "ptr_disable_scrolling";
	static final String STATE_SHOW_REFRESHING_VIEW = "ptr_show_refreshing_view";
	static final String STATE_SUPER = "ptr_super";

	private int mTouchSlop;
	private float mLastMotionX, mLastMotionY;
	private float mInitialMotionX, mInitialMotionY;

	private boolean mIsBeingDragged = false;
	private State mState = State.RESET;
	private Mode mMode = Mode.getDefault();

	private Mode mCurrentMode;
	T mRefreshableView;
	private FrameLayout mRefreshableViewWrapper;

	/**
	 * The library offers setShowViewWhileRefreshing, setScrollingWhileRefreshingEnabled and
	 * setFilterTouchEvents; this stub has no setter for these flags, so apart from a restored
	 * state they keep the values given here.
	 */
	private boolean mShowViewWhileRefreshing = true;
	private boolean mScrollingWhileRefreshingEnabled = false;
	private boolean mFilterTouchEvents = true;
	private boolean mLayoutVisibilityChangesEnabled = true;

	private Interpolator mScrollAnimationInterpolator;
	private AnimationStyle mLoadingAnimationStyle = AnimationStyle.getDefault();

	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private OnPullEventListener<T> mOnPullEventListener;
	private OnPullScrollListener mOnPullScrollListener;

	private SmoothScrollRunnable mCurrentSmoothScrollRunnable;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		super(context);
		mMode = mode;
		init(context, null);
	}

	public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
		super(context);
		mMode = mode;
		mLoadingAnimationStyle = animStyle;
		init(context, null);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// children declared in a layout go into the refreshable view when it is a ViewGroup
		final T refreshableView = getRefreshableView();
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	public final Mode getCurrentMode() {
		return mCurrentMode;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		LoadingLayoutProxy proxy = new LoadingLayoutProxy();
		if (includeStart && mMode.showHeaderLoadingLayout()) {
			proxy.addLayout(mHeaderLayout);
		}
		if (includeEnd && mMode.showFooterLoadingLayout()) {
			proxy.addLayout(mFooterLayout);
		}
		return proxy;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * The view whose content scrolls: the refreshable view itself here; wrappers may say otherwise.
	 */
	public View getRealRefreshableView() {
		return mRefreshableView;
	}

	public final State getState() {
		return mState;
	}

	private boolean isPullToRefreshEnabled() {
		return mMode.permitsPullToRefresh();
	}

	/**
	 * Only the refreshable view's over-scroll mode decides here; the library also requires its own
	 * over-scroll flag, set through setPullToRefreshOverScrollEnabled, which this stub lacks.
	 */
	public final boolean isPullToRefreshOverScrollEnabled() {
		return mRefreshableView.getOverScrollMode() != View.OVER_SCROLL_NEVER;
	}

	public final boolean isRefreshing() {
		return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled()) {
			return false;
		}
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_MOVE: {
				if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
					return true;
				}
				if (isReadyForPull()) {
					final float y = event.getY(), x = event.getX();
					final float diff, oppositeDiff, absDiff;
					if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
						diff = x - mLastMotionX;
						oppositeDiff = y - mLastMotionY;
					} else {
						diff = y - mLastMotionY;
						oppositeDiff = x - mLastMotionX;
					}
					absDiff = Math.abs(diff);
					if (absDiff > mTouchSlop && (!mFilterTouchEvents || absDiff > Math.abs(oppositeDiff))) {
						if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
							mLastMotionY = y;
							mLastMotionX = x;
							mIsBeingDragged = true;
							if (mMode == Mode.BOTH) {
								mCurrentMode = Mode.PULL_FROM_START;
							}
						} else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
							mLastMotionY = y;
							mLastMotionX = x;
							mIsBeingDragged = true;
							if (mMode == Mode.BOTH) {
								mCurrentMode = Mode.PULL_FROM_END;
							}
						}
					}
				}
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				if (isReadyForPull()) {
					mLastMotionY = mInitialMotionY = event.getY();
					mLastMotionX = mInitialMotionX = event.getX();
					mIsBeingDragged = false;
				}
				break;
			}
		}
		return mIsBeingDragged;
	}

	public final void onRefreshComplete() {
		if (isRefreshing()) {
			setState(State.RESET);
		}
	}

	/**
	 * Ends a refresh at once, on the calling (main) thread.
	 */
	public final void onRefreshCompleteSync() {
		onRefreshComplete();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled()) {
			return false;
		}
		if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE: {
				if (mIsBeingDragged) {
					mLastMotionY = event.getY();
					mLastMotionX = event.getX();
					pullEvent();
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				if (isReadyForPull()) {
					mLastMotionY = mInitialMotionY = event.getY();
					mLastMotionX = mInitialMotionX = event.getX();
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					if (mState == State.RELEASE_TO_REFRESH && (null != mOnRefreshListener || null != mOnRefreshListener2)) {
						setState(State.REFRESHING, true);
						return true;
					}
					if (isRefreshing()) {
						smoothScrollTo(0);
						return true;
					}
					setState(State.RESET);
					return true;
				}
				break;
			}
		}
		return false;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}

	public void setLoadingDrawable(android.graphics.drawable.Drawable drawable) {
		getLoadingLayoutProxy().setLoadingDrawable(drawable);
	}

	public final void setMode(Mode mode) {
		if (mode != mMode) {
			mMode = mode;
			updateUIForMode();
		}
	}

	public void setOnPullEventListener(OnPullEventListener<T> listener) {
		mOnPullEventListener = listener;
	}

	public void setOnPullScrollListener(OnPullScrollListener listener) {
		mOnPullScrollListener = listener;
	}

	public final OnRefreshListener<T> getOnRefreshListener() {
		return mOnRefreshListener;
	}

	public final OnRefreshListener2<T> getOnRefreshListener2() {
		return mOnRefreshListener2;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public void setPullLabel(CharSequence pullLabel) {
		getLoadingLayoutProxy().setPullLabel(pullLabel);
	}

	public final void setRefreshing() {
		setRefreshing(true);
	}

	public final void setRefreshing(boolean doScroll) {
		if (!isRefreshing()) {
			setState(State.MANUAL_REFRESHING, doScroll);
		}
	}

	public void setRefreshingLabel(CharSequence refreshingLabel) {
		getLoadingLayoutProxy().setRefreshingLabel(refreshingLabel);
	}

	public void setReleaseLabel(CharSequence releaseLabel) {
		getLoadingLayoutProxy().setReleaseLabel(releaseLabel);
	}

	/**
	 * Paints the header loading layout's background.
	 */
	public void setHeaderBackground(int color) {
		if (mHeaderLayout != null) {
			mHeaderLayout.setBackgroundColor(color);
		}
	}

	public abstract Orientation getPullToRefreshScrollDirection();

	final void setState(State state, final boolean... params) {
		mState = state;
		switch (mState) {
			case RESET:
				onReset();
				break;
			case PULL_TO_REFRESH:
				onPullToRefresh();
				break;
			case RELEASE_TO_REFRESH:
				onReleaseToRefresh();
				break;
			case REFRESHING:
			case MANUAL_REFRESHING:
				onRefreshing(params.length > 0 && params[0]);
				break;
			case OVERSCROLLING:
				break;
		}
		if (null != mOnPullEventListener) {
			mOnPullEventListener.onPullEvent(this, mState, mCurrentMode);
		}
	}

	protected final void addViewInternal(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
	}

	protected final void addViewInternal(View child, ViewGroup.LayoutParams params) {
		super.addView(child, -1, params);
	}

	protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
		LoadingLayout layout = mLoadingAnimationStyle.createLoadingLayout(context, mode, getPullToRefreshScrollDirection(), attrs);
		layout.setVisibility(View.INVISIBLE);
		return layout;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final LoadingLayout getFooterLayout() {
		return mFooterLayout;
	}

	private int getFooterSize() {
		return mFooterLayout.getContentSize();
	}

	public final LoadingLayout getHeaderLayout() {
		return mHeaderLayout;
	}

	private int getHeaderSize() {
		return mHeaderLayout.getContentSize();
	}

	protected int getPullToRefreshScrollDuration() {
		return SMOOTH_SCROLL_DURATION_MS;
	}

	protected FrameLayout getRefreshableViewWrapper() {
		return mRefreshableViewWrapper;
	}

	protected abstract boolean isReadyForPullEnd();

	protected abstract boolean isReadyForPullStart();

	/**
	 * Whether the content grew or shrank since last asked; load-more from the end only starts
	 * again once it has. Views without a countable content always answer true.
	 */
	protected boolean isListCountChange() {
		return true;
	}

	/**
	 * Starts a load-more from the end by itself, as when the user pulls up, once the end is
	 * reached and the content changed since the last load.
	 */
	public void autoPullUpToRefresh() {
		if (!mMode.showFooterLoadingLayout() || isRefreshing() || mIsBeingDragged) {
			return;
		}
		if (null == mOnRefreshListener && null == mOnRefreshListener2) {
			return;
		}
		if (isReadyForPullEnd() && !isReadyForPullStart() && isListCountChange()) {
			mCurrentMode = Mode.PULL_FROM_END;
			setState(State.MANUAL_REFRESHING, true);
		}
	}

	/**
	 * Starts a refresh from the start by itself, as when the user pulls down: the header scrolls
	 * into sight and the refresh listener is called.
	 */
	public void pullDownToRefresh() {
		if (!mMode.showHeaderLoadingLayout() || isRefreshing()) {
			return;
		}
		mCurrentMode = Mode.PULL_FROM_START;
		setState(State.MANUAL_REFRESHING, true);
	}

	protected void onPtrRestoreInstanceState(Bundle savedInstanceState) {
	}

	protected void onPtrSaveInstanceState(Bundle saveState) {
	}

	protected void onPullToRefresh() {
		switch (mCurrentMode) {
			case PULL_FROM_END:
				mFooterLayout.pullToRefresh();
				break;
			case PULL_FROM_START:
				mHeaderLayout.pullToRefresh();
				break;
			default:
				break;
		}
	}

	protected void onRefreshing(final boolean doScroll) {
		if (mMode.showHeaderLoadingLayout()) {
			mHeaderLayout.refreshing();
		}
		if (mMode.showFooterLoadingLayout()) {
			mFooterLayout.refreshing();
		}
		if (doScroll) {
			if (mShowViewWhileRefreshing) {
				OnSmoothScrollFinishedListener listener = new OnSmoothScrollFinishedListener() {
					@Override
					public void onSmoothScrollFinished() {
						callRefreshListener();
					}
				};
				switch (mCurrentMode) {
					case PULL_FROM_END:
						smoothScrollTo(getFooterSize(), listener);
						break;
					default:
					case PULL_FROM_START:
						smoothScrollTo(-getHeaderSize(), listener);
						break;
				}
			} else {
				smoothScrollTo(0);
			}
		} else {
			callRefreshListener();
		}
	}

	protected void onReleaseToRefresh() {
		switch (mCurrentMode) {
			case PULL_FROM_END:
				mFooterLayout.releaseToRefresh();
				break;
			case PULL_FROM_START:
				mHeaderLayout.releaseToRefresh();
				break;
			default:
				break;
		}
	}

	protected void onReset() {
		mIsBeingDragged = false;
		mLayoutVisibilityChangesEnabled = true;
		mHeaderLayout.reset();
		mFooterLayout.reset();
		smoothScrollTo(0);
	}

	@Override
	protected final void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			setMode(Mode.mapIntToValue(bundle.getInt(STATE_MODE, 0)));
			mCurrentMode = Mode.mapIntToValue(bundle.getInt(STATE_CURRENT_MODE, 0));
			mScrollingWhileRefreshingEnabled = bundle.getBoolean(STATE_SCROLLING_REFRESHING_ENABLED, false);
			mShowViewWhileRefreshing = bundle.getBoolean(STATE_SHOW_REFRESHING_VIEW, true);
			super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER));
			State viewState = State.mapIntToValue(bundle.getInt(STATE_STATE, 0));
			if (viewState == State.REFRESHING || viewState == State.MANUAL_REFRESHING) {
				setState(viewState, true);
			}
			onPtrRestoreInstanceState(bundle);
			return;
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	protected final Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		onPtrSaveInstanceState(bundle);
		bundle.putInt(STATE_STATE, mState.getIntValue());
		bundle.putInt(STATE_MODE, mMode.getIntValue());
		bundle.putInt(STATE_CURRENT_MODE, mCurrentMode.getIntValue());
		bundle.putBoolean(STATE_SCROLLING_REFRESHING_ENABLED, mScrollingWhileRefreshingEnabled);
		bundle.putBoolean(STATE_SHOW_REFRESHING_VIEW, mShowViewWhileRefreshing);
		bundle.putParcelable(STATE_SUPER, super.onSaveInstanceState());
		return bundle;
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refreshLoadingViewsSize();
		refreshRefreshableViewSize(w, h);
		post(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		});
	}

	/**
	 * Gives the loading layouts the largest pull size and hides them behind negative padding.
	 */
	protected final void refreshLoadingViewsSize() {
		final int maximumPullScroll = (int) (getMaximumPullScroll() * 1.2f);
		int pLeft = getPaddingLeft();
		int pTop = getPaddingTop();
		int pRight = getPaddingRight();
		int pBottom = getPaddingBottom();
		switch (getPullToRefreshScrollDirection()) {
			case HORIZONTAL:
				if (mMode.showHeaderLoadingLayout()) {
					mHeaderLayout.setWidth(maximumPullScroll);
					pLeft = -maximumPullScroll;
				} else {
					pLeft = 0;
				}
				if (mMode.showFooterLoadingLayout()) {
					mFooterLayout.setWidth(maximumPullScroll);
					pRight = -maximumPullScroll;
				} else {
					pRight = 0;
				}
				break;
			case VERTICAL:
			default:
				if (mMode.showHeaderLoadingLayout()) {
					mHeaderLayout.setHeight(maximumPullScroll);
					pTop = -maximumPullScroll;
				} else {
					pTop = 0;
				}
				if (mMode.showFooterLoadingLayout()) {
					mFooterLayout.setHeight(maximumPullScroll);
					pBottom = -maximumPullScroll;
				} else {
					pBottom = 0;
				}
				break;
		}
		setPadding(pLeft, pTop, pRight, pBottom);
	}

	protected final void refreshRefreshableViewSize(int width, int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRefreshableViewWrapper.getLayoutParams();
		switch (getPullToRefreshScrollDirection()) {
			case HORIZONTAL:
				if (lp.width != width) {
					lp.width = width;
					mRefreshableViewWrapper.requestLayout();
				}
				break;
			case VERTICAL:
			default:
				if (lp.height != height) {
					lp.height = height;
					mRefreshableViewWrapper.requestLayout();
				}
				break;
		}
	}

	protected final void setHeaderScroll(int value) {
		final int maximumPullScroll = getMaximumPullScroll();
		value = Math.min(maximumPullScroll, Math.max(-maximumPullScroll, value));
		if (mLayoutVisibilityChangesEnabled) {
			if (value < 0) {
				mHeaderLayout.setVisibility(View.VISIBLE);
			} else if (value > 0) {
				mFooterLayout.setVisibility(View.VISIBLE);
			} else {
				mHeaderLayout.setVisibility(View.INVISIBLE);
				mFooterLayout.setVisibility(View.INVISIBLE);
			}
		}
		switch (getPullToRefreshScrollDirection()) {
			case VERTICAL:
				scrollTo(0, value);
				break;
			case HORIZONTAL:
				scrollTo(value, 0);
				break;
		}
		if (null != mOnPullScrollListener) {
			mOnPullScrollListener.onPullScroll(this, mCurrentMode, value);
		}
	}

	protected final void smoothScrollTo(int scrollValue) {
		smoothScrollTo(scrollValue, getPullToRefreshScrollDuration());
	}

	protected final void smoothScrollTo(int scrollValue, OnSmoothScrollFinishedListener listener) {
		smoothScrollTo(scrollValue, getPullToRefreshScrollDuration(), 0, listener);
	}

	protected void updateUIForMode() {
		final LinearLayout.LayoutParams lp = getLoadingLayoutLayoutParams();
		if (this == mHeaderLayout.getParent()) {
			removeView(mHeaderLayout);
		}
		if (mMode.showHeaderLoadingLayout()) {
			addViewInternal(mHeaderLayout, 0, lp);
		}
		if (this == mFooterLayout.getParent()) {
			removeView(mFooterLayout);
		}
		if (mMode.showFooterLoadingLayout()) {
			addViewInternal(mFooterLayout, lp);
		}
		refreshLoadingViewsSize();
		mCurrentMode = (mMode != Mode.BOTH) ? mMode : Mode.PULL_FROM_START;
	}

	private void addRefreshableView(Context context, T refreshableView) {
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addViewInternal(mRefreshableViewWrapper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void callRefreshListener() {
		if (null != mOnRefreshListener) {
			mOnRefreshListener.onRefresh(this);
		} else if (null != mOnRefreshListener2) {
			if (mCurrentMode == Mode.PULL_FROM_START) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else if (mCurrentMode == Mode.PULL_FROM_END) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void init(Context context, AttributeSet attrs) {
		if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
			setOrientation(LinearLayout.HORIZONTAL);
		} else {
			setOrientation(LinearLayout.VERTICAL);
		}
		setGravity(Gravity.CENTER);

		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();

		// In this stub the styled attributes only reach the loading layouts; the library also
		// reads the mode, animation style, over-scroll and scrolling-while-refreshing flags from
		// them.
		TypedArray a = attrs != null ? context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh) : null;

		mRefreshableView = createRefreshableView(context, attrs);
		addRefreshableView(context, mRefreshableView);

		mHeaderLayout = createLoadingLayout(context, Mode.PULL_FROM_START, a);
		mFooterLayout = createLoadingLayout(context, Mode.PULL_FROM_END, a);
		mHeaderLayout.setVisibility(View.INVISIBLE);
		mFooterLayout.setVisibility(View.INVISIBLE);

		if (a != null) {
			a.recycle();
		}

		updateUIForMode();
	}

	private boolean isReadyForPull() {
		switch (mMode) {
			case PULL_FROM_START:
				return isReadyForPullStart();
			case PULL_FROM_END:
				return isReadyForPullEnd();
			case BOTH:
				return isReadyForPullEnd() || isReadyForPullStart();
			default:
				return false;
		}
	}

	private void pullEvent() {
		final int newScrollValue;
		final int itemDimension;
		final float initialMotionValue, lastMotionValue;

		if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
			initialMotionValue = mInitialMotionX;
			lastMotionValue = mLastMotionX;
		} else {
			initialMotionValue = mInitialMotionY;
			lastMotionValue = mLastMotionY;
		}

		if (mCurrentMode == Mode.PULL_FROM_END) {
			newScrollValue = Math.round(Math.max(initialMotionValue - lastMotionValue, 0) / FRICTION);
			itemDimension = getFooterSize();
		} else {
			newScrollValue = Math.round(Math.min(initialMotionValue - lastMotionValue, 0) / FRICTION);
			itemDimension = getHeaderSize();
		}

		setHeaderScroll(newScrollValue);

		if (newScrollValue != 0 && !isRefreshing()) {
			float scale = Math.abs(newScrollValue) / (float) Math.max(itemDimension, 1);
			if (mCurrentMode == Mode.PULL_FROM_END) {
				mFooterLayout.onPull(scale);
			} else {
				mHeaderLayout.onPull(scale);
			}
			if (mState != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScrollValue)) {
				setState(State.PULL_TO_REFRESH);
			} else if (mState == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScrollValue)) {
				setState(State.RELEASE_TO_REFRESH);
			}
		}
	}

	private LinearLayout.LayoutParams getLoadingLayoutLayoutParams() {
		if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
			return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		}
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	private int getMaximumPullScroll() {
		if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
			return Math.round(getWidth() / FRICTION);
		}
		return Math.round(getHeight() / FRICTION);
	}

	private void smoothScrollTo(int scrollValue, long duration) {
		smoothScrollTo(scrollValue, duration, 0, null);
	}

	private void smoothScrollTo(int newScrollValue, long duration, long delayMillis, OnSmoothScrollFinishedListener listener) {
		if (null != mCurrentSmoothScrollRunnable) {
			mCurrentSmoothScrollRunnable.stop();
		}
		final int oldScrollValue = getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? getScrollX() : getScrollY();
		if (oldScrollValue != newScrollValue) {
			if (null == mScrollAnimationInterpolator) {
				mScrollAnimationInterpolator = new DecelerateInterpolator();
			}
			mCurrentSmoothScrollRunnable = new SmoothScrollRunnable(oldScrollValue, newScrollValue, duration, listener);
			if (delayMillis > 0) {
				postDelayed(mCurrentSmoothScrollRunnable, delayMillis);
			} else {
				post(mCurrentSmoothScrollRunnable);
			}
		} else if (listener != null) {
			listener.onSmoothScrollFinished();
		}
	}

	public static enum AnimationStyle {
		ROTATE,
		FLIP;

		static AnimationStyle getDefault() {
			return ROTATE;
		}

		static AnimationStyle mapIntToValue(int modeInt) {
			return modeInt == 0x1 ? FLIP : ROTATE;
		}

		/**
		 * Both styles build a RotateLoadingLayout in this stub; the library builds a
		 * FlipLoadingLayout for FLIP.
		 */
		LoadingLayout createLoadingLayout(Context context, Mode mode, Orientation scrollDirection, TypedArray attrs) {
			return new com.handmark.pulltorefresh.library.internal.RotateLoadingLayout(context, mode, scrollDirection, attrs);
		}
	}

	/**
	 * The library also has MANUAL_REFRESH_ONLY (0x4); here that value is missing, so
	 * mapIntToValue(4) falls back to PULL_FROM_START.
	 */
	public static enum Mode {
		DISABLED(0x0),
		PULL_FROM_START(0x1),
		PULL_FROM_END(0x2),
		BOTH(0x3);

		static Mode mapIntToValue(final int modeInt) {
			for (Mode value : Mode.values()) {
				if (modeInt == value.getIntValue()) {
					return value;
				}
			}
			return getDefault();
		}

		static Mode getDefault() {
			return PULL_FROM_START;
		}

		private final int mIntValue;

		Mode(int modeInt) {
			mIntValue = modeInt;
		}

		boolean permitsPullToRefresh() {
			return this != DISABLED;
		}

		public boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		public boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH;
		}

		int getIntValue() {
			return mIntValue;
		}
	}

	public static interface OnPullEventListener<V extends View> {
		public void onPullEvent(final PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	/**
	 * Told of every change of the pull offset (negative: header pulled into sight, positive: footer).
	 */
	@SuppressWarnings("rawtypes")
	public static interface OnPullScrollListener {
		public void onPullScroll(PullToRefreshBase refreshView, Mode direction, int scrollValue);
	}

	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(final PullToRefreshBase<V> refreshView);
	}

	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	public static enum Orientation {
		VERTICAL, HORIZONTAL;
	}

	public static enum State {
		RESET(0x0),
		PULL_TO_REFRESH(0x1),
		RELEASE_TO_REFRESH(0x2),
		REFRESHING(0x8),
		MANUAL_REFRESHING(0x9),
		OVERSCROLLING(0x10);

		static State mapIntToValue(final int stateInt) {
			for (State value : State.values()) {
				if (stateInt == value.getIntValue()) {
					return value;
				}
			}
			return RESET;
		}

		private final int mIntValue;

		State(int intValue) {
			mIntValue = intValue;
		}

		int getIntValue() {
			return mIntValue;
		}
	}

	final class SmoothScrollRunnable implements Runnable {
		private final Interpolator mInterpolator;
		private final int mScrollToY;
		private final int mScrollFromY;
		private final long mDuration;
		private final OnSmoothScrollFinishedListener mListener;

		private boolean mContinueRunning = true;
		private long mStartTime = -1;
		private int mCurrentY = -1;

		public SmoothScrollRunnable(int fromY, int toY, long duration, OnSmoothScrollFinishedListener listener) {
			mScrollFromY = fromY;
			mScrollToY = toY;
			mInterpolator = mScrollAnimationInterpolator;
			mDuration = duration;
			mListener = listener;
		}

		@Override
		public void run() {
			if (mStartTime == -1) {
				mStartTime = System.currentTimeMillis();
			} else {
				long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime)) / Math.max(mDuration, 1);
				normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
				final int deltaY = Math.round((mScrollFromY - mScrollToY) * mInterpolator.getInterpolation(normalizedTime / 1000f));
				mCurrentY = mScrollFromY - deltaY;
				setHeaderScroll(mCurrentY);
			}
			if (mContinueRunning && mScrollToY != mCurrentY) {
				postOnAnimation(this);
			} else {
				if (null != mListener) {
					mListener.onSmoothScrollFinished();
				}
			}
		}

		public void stop() {
			mContinueRunning = false;
			removeCallbacks(this);
		}
	}

	static interface OnSmoothScrollFinishedListener {
		void onSmoothScrollFinished();
	}

	/**
	 * Hands each label/drawable setter on to every loading layout it holds.
	 */
	public static class LoadingLayoutProxy implements ILoadingLayout {
		private final Set<LoadingLayout> mLoadingLayouts = new HashSet<LoadingLayout>();

		void addLayout(LoadingLayout layout) {
			if (null != layout) {
				mLoadingLayouts.add(layout);
			}
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			for (LoadingLayout layout : mLoadingLayouts) {
				layout.setLastUpdatedLabel(label);
			}
		}

		@Override
		public void setLoadingDrawable(android.graphics.drawable.Drawable drawable) {
			for (LoadingLayout layout : mLoadingLayouts) {
				layout.setLoadingDrawable(drawable);
			}
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			for (LoadingLayout layout : mLoadingLayouts) {
				layout.setRefreshingLabel(refreshingLabel);
			}
		}

		@Override
		public void setPullLabel(CharSequence label) {
			for (LoadingLayout layout : mLoadingLayouts) {
				layout.setPullLabel(label);
			}
		}

		@Override
		public void setReleaseLabel(CharSequence label) {
			for (LoadingLayout layout : mLoadingLayouts) {
				layout.setReleaseLabel(label);
			}
		}

	}
}
