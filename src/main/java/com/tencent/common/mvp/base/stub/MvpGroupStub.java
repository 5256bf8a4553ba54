/*
 * Defines a view group whose onLayout is empty, so it never positions any child views it holds.
 */
package com.tencent.common.mvp.base.stub;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Placeholder view group that lays out nothing.
 */
public class MvpGroupStub extends ViewGroup {

	public MvpGroupStub(Context context) {
		super(context);
	}

	public MvpGroupStub(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MvpGroupStub(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * No child is given bounds here, whatever the changed flag or the edges passed in.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// do nothing
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

}
