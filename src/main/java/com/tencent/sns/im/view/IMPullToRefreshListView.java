/*
 * List view whose header and footer views are built by IMPullToRefreshHelper and whose scroll
 * duration comes from PullToRefreshHelper. The refreshing, release and reset callbacks only pass
 * through to the base class.
 */
package com.tencent.sns.im.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.CFLoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public class IMPullToRefreshListView extends PullToRefreshListView {

	public IMPullToRefreshListView(Context context) {
		super(context);
	}

	public IMPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IMPullToRefreshListView(Context context, Mode mode) {
		super(context, mode);
	}

	public IMPullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}
	
	/**
	 * The cast relies on the header having been built by createLoadingLayout, whose results are
	 * CFLoadingLayout subclasses.
	 */
	public CFLoadingLayout getHeaderLoadingLayout() {
	    return (CFLoadingLayout)super.getHeaderLayout();
	}
	
	/**
	 * Same cast rule as the header; a footer exists only for modes that pull from the end.
	 */
	public CFLoadingLayout getFooterLoadingLayout() {
	    return (CFLoadingLayout)super.getFooterLayout();
	}
	
    @Override
	protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        return IMPullToRefreshHelper.createRefreshLayout(context, mode, attrs);
	}

	@Override
	protected int getPullToRefreshScrollDuration() {
		return PullToRefreshHelper.getScrollDuration();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			// An IndexOutOfBoundsException thrown while the children draw is caught and dropped,
			// so it does not propagate out of drawing.
			super.dispatchDraw(canvas);
		} catch (IndexOutOfBoundsException e) {
		}
	}

	@Override
	protected void onRefreshing(boolean doScroll) {
		super.onRefreshing(doScroll);
	}

	@Override
	protected void onReleaseToRefresh() {
		super.onReleaseToRefresh();
	}

	@Override
	protected void onReset() {
		super.onReset();
	}

}
