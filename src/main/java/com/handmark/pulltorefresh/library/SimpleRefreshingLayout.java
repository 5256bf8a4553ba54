/*
 * Header-style loading layout used for pulls from the start. While refreshing it plays the
 * refresh_anim image instead of a progress view, and on reset it rewinds that image to its first
 * frame. Pull distance and the release point change nothing here.
 */
package com.handmark.pulltorefresh.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.qt.sns.R;

@SuppressLint("ViewConstructor")
public class SimpleRefreshingLayout extends CFLoadingLayout {

	public SimpleRefreshingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
	}

	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable) {

	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {

	}

	@Override
	protected void pullToRefreshImpl() {
		// NO-OP
	}

	@Override
	protected void refreshingImpl() {
		// The animation starts only if the drawable is an AnimationDrawable; any other drawable
		// stays static.
		Drawable drawable = mHeaderImage.getDrawable();
		if (null != drawable && drawable instanceof AnimationDrawable) {
			AnimationDrawable animation = (AnimationDrawable) drawable;
			animation.start();
		}
		// The image stays visible so its animation shows while refreshing; the progress view,
		// which sits in the same place, stays hidden.
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
	}

	@Override
	protected void releaseToRefreshImpl() {

	}

	@Override
	protected void resetImpl() {
		// Stopping alone would leave the last frame showing; selectDrawable(0) rewinds the
		// animation so the idle header shows the first frame.
		Drawable drawable = mHeaderImage.getDrawable();
		if (null != drawable && drawable instanceof AnimationDrawable) {
			AnimationDrawable animation = (AnimationDrawable) drawable;
			animation.stop();
			animation.selectDrawable(0);
		}
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderImage.setVisibility(View.VISIBLE);
	}

	/**
	 * The default drawable, which refreshingImpl animates and resetImpl rewinds when it is an
	 * AnimationDrawable.
	 */
	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.refresh_anim;
	}

	@Override
	protected int getLayoutResId(PullToRefreshBase.Mode mode, TypedArray attrs) {
		return R.layout.cf_pull_to_refresh_header_vertical;
	}

}
