/*
 * Holds an inflated refresh indicator in a frame whose visible height can be toggled. collapse
 * shrinks the child to zero height and expand restores wrap-content. The expanded flag lets expand
 * skip repeated layout updates, while collapse always applies its change.
 */
package com.tencent.component.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.qt.sns.R;

public class AutoRefreshHeader extends FrameLayout {

	private View refreshView;
	/**
	 * Starts false even though the child begins at wrap-content height, so the first expand()
	 * still rewrites the params.
	 */
	private boolean expanded = false;

	public AutoRefreshHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public AutoRefreshHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public AutoRefreshHeader(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		refreshView = LayoutInflater.from(context).inflate(R.layout.top_refresh_header, null);
		addView(refreshView);
		// Set after addView so that the child keeps full-width FrameLayout params, which collapse
		// and expand later cast and edit in place.
		refreshView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void collapse() {
		FrameLayout.LayoutParams params = (LayoutParams) refreshView.getLayoutParams();
		params.height = 0;
		refreshView.setLayoutParams(params);
		expanded = false;
	}

	public void expand() {
		if (!expanded) {
			expanded = true;
			FrameLayout.LayoutParams params = (LayoutParams) refreshView.getLayoutParams();
			params.height = LayoutParams.WRAP_CONTENT;
			refreshView.setLayoutParams(params);
		}
	}
}
