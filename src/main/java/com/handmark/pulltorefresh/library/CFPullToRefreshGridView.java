/*
 * Pull-to-refresh grid whose loading layouts and scroll duration come from PullToRefreshHelper.
 * When the pull reaches the release-to-refresh state, it stamps the last-updated label with the
 * current time.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CFPullToRefreshGridView extends PullToRefreshGridView {
	public CFPullToRefreshGridView(Context context) {
		super(context);
	}

	public CFPullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CFPullToRefreshGridView(Context context, Mode mode) {
		super(context, mode);
	}

	public CFPullToRefreshGridView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	/**
	 * Throws ClassCastException if the header layout is not a CFLoadingLayout; the footer getter
	 * below has the same condition.
	 */
	public CFLoadingLayout getHeaderLoadingLayout() {
		return (CFLoadingLayout) getHeaderLayout();
	}

	public CFLoadingLayout getFooterLoadingLayout() {
		return (CFLoadingLayout) getFooterLayout();
	}

	@Override
	protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
		return PullToRefreshHelper.createLoadingLayout(context, mode, attrs);
	}

	@Override
	protected int getPullToRefreshScrollDuration() {
		return PullToRefreshHelper.getScrollDuration();
	}

	@Override
	protected void onReleaseToRefresh() {
		super.onReleaseToRefresh();
		// Formats the current time in the default locale after a fixed label prefix. The pattern
		// gives year-month-day, two spaces, then 24-hour time with seconds.
		String labelString = new SimpleDateFormat("上次更新：yyyy-MM-dd  HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
		getLoadingLayoutProxy().setLastUpdatedLabel(labelString);
	}

	@Override
	protected void onReset() {
		// Only defers to the base, so the label set on release stays in place after reset.
		super.onReset();
	}
}
