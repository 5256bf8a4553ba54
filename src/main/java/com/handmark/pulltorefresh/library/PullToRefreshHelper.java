/*
 * Shared factory for the custom views' loading layouts and their 400 ms scroll duration.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public class PullToRefreshHelper
{
	public static LoadingLayout createLoadingLayout(Context context, PullToRefreshBase.Mode mode, TypedArray attrs)
	{
		CFLoadingLayout layout ;
		// Start mode gets the animated refreshing header. Any other mode, including PULL_FROM_END,
		// gets the footer-style SimpleLoadingLayout.
		if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
			layout = new SimpleRefreshingLayout(context, mode, PullToRefreshBase.Orientation.VERTICAL, attrs) ;
		} else {
			layout = new SimpleLoadingLayout(context, mode, PullToRefreshBase.Orientation.VERTICAL, attrs) ;
		}
		// Both kinds get the same fixed ARGB background.
		layout.setBackgroundColor(-1513240) ;
		return layout ;
	}

	public static int getScrollDuration() {
		return 400 ;
	}
}
