/*
 * A ViewPager whose paging can be switched off at runtime through setPagingEnabled; it starts
 * enabled.
 */
package com.tencent.qt.sns.activity.info;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.component.views.HorizontalListView;

public class CustomViewPager extends ViewPager {
	private boolean pagingEnabled;

	public CustomViewPager(Context context) {
		super(context);
		this.pagingEnabled = true;
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.pagingEnabled = true;
	}

	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}

	/**
	 * While paging is disabled, touches are neither handled nor intercepted, so they go to the
	 * children or the parent. An exception thrown by the base handling is printed and the touch
	 * counts as not handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.pagingEnabled) {
			try {
				return super.onTouchEvent(event);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (this.pagingEnabled) {
			try {
				return super.onInterceptTouchEvent(event);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Any HorizontalListView counts as able to scroll, so a horizontal drag over one is left to
	 * the list and does not turn the page.
	 */
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		return v instanceof HorizontalListView ? true : super.canScroll(v, checkV, dx, x, y);
	}
}
