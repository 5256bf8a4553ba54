// Stand-in for the pull-to-refresh library's default loading layout (com.handmark.pulltorefresh.library.internal),
// which is not served by any registry: turns its image with the pull and spins the progress while refreshing.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Orientation;

public class RotateLoadingLayout extends LoadingLayout {

	public RotateLoadingLayout(Context context, Mode mode, Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
	}

	@Override
	protected int getDefaultDrawableResId() {
		return 0;
	}

	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable) {
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
		if (mHeaderImage != null) {
			mHeaderImage.setRotation(scaleOfLayout * 90f);
		}
	}

	@Override
	protected void pullToRefreshImpl() {
	}

	@Override
	protected void refreshingImpl() {
		// The library's rotating layout keeps the image shown and spins it while refreshing, while
		// this stub hides it and shows the progress bar.
		if (mHeaderImage != null) {
			mHeaderImage.setVisibility(View.INVISIBLE);
		}
		if (mHeaderProgress != null) {
			mHeaderProgress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void releaseToRefreshImpl() {
	}

	@Override
	protected void resetImpl() {
		if (mHeaderImage != null) {
			mHeaderImage.setRotation(0f);
		}
		if (mHeaderProgress != null) {
			mHeaderProgress.setVisibility(View.GONE);
		}
	}
}
