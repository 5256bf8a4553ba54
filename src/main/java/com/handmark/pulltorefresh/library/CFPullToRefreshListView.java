/*
 * Pull-to-refresh list view whose header and footer come from PullToRefreshHelper and whose scroll
 * animation uses the helper's fixed duration. Each time the pull passes the release point, the
 * header's last-updated label is set to the current local time. An IndexOutOfBoundsException
 * thrown while drawing children drops the rest of that frame's drawing instead of crashing the
 * app.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CFPullToRefreshListView
extends PullToRefreshListView {
	public CFPullToRefreshListView( Context context) {
		super(context) ;
	}

	public CFPullToRefreshListView( Context context, AttributeSet attrs) {
		super(context, attrs) ;
	}

	public CFPullToRefreshListView(Context context, Mode mode) {
		super(context, mode) ;
	}

	public CFPullToRefreshListView( Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style) ;
	}

	/**
	 * The cast holds because createLoadingLayout below returns only CFLoadingLayout subclasses;
	 * the footer getter relies on the same.
	 */
	public CFLoadingLayout getHeaderLoadingLayout() {
		return (CFLoadingLayout)getHeaderLayout() ;
	}

	public CFLoadingLayout getFooterLoadingLayout() {
		return (CFLoadingLayout)getFooterLayout() ;
	}

	protected LoadingLayout createLoadingLayout( Context context, Mode mode, TypedArray attrs) {
		return PullToRefreshHelper.createLoadingLayout(context, mode, attrs) ;
	}

	protected int getPullToRefreshScrollDuration() {
		return PullToRefreshHelper.getScrollDuration() ;
	}

	protected void dispatchDraw(Canvas canvas) {
		try {
			super.dispatchDraw(canvas) ;
		} catch (IndexOutOfBoundsException e) {
			// index errors while drawing are ignored
		}
	}

	protected void onRefreshing(boolean doScroll) {
		super.onRefreshing(doScroll) ;
	}

	protected void onReleaseToRefresh() {
		super.onReleaseToRefresh() ;
		// A fixed prefix followed by the date and time in yyyy-MM-dd  HH:mm:ss form, built with a
		// new formatter on each call.
		String mLabelLastUpdated = new SimpleDateFormat("上次更新：yyyy-MM-dd  HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis())) ;
		// The (true, false) proxy targets only the header, so the footer label is left unchanged.
		getLoadingLayoutProxy(true, false).setLastUpdatedLabel(mLabelLastUpdated) ;
	}

	protected void onReset() {
		super.onReset() ;
	}
}
