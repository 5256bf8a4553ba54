/*
 * A ScrollView whose measured height can be capped with setMaxHeight. With NO_LIMIT and an
 * unspecified height spec, measuring is left to ScrollView unchanged.
 */
package com.tencent.qt.sns.activity.info;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 限制高度的滑动视图
 */
public class LimitHeightScrollView extends ScrollView {

	public static int NO_LIMIT = -1;
	private int maxHeight = NO_LIMIT;

	public LimitHeightScrollView(Context context) {
		super(context);
	}

	public LimitHeightScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LimitHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Takes effect on the next measure pass; it does not request a layout itself.
	 */
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Caps the height at maxHeight and measures AT_MOST that height. An unspecified spec is
		// kept when there is no height cap.
		try {
			int mode = MeasureSpec.getMode(heightMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			if (maxHeight != NO_LIMIT && (mode == MeasureSpec.UNSPECIFIED || height > maxHeight)) {
				height = maxHeight;
			}

			// For example, an EXACTLY 800 spec with maxHeight 500 becomes AT_MOST 500, and a
			// layout height of 600 is lowered to 500.
			if (mode != MeasureSpec.UNSPECIFIED || maxHeight != NO_LIMIT) {
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
				if (getLayoutParams().height > height) {
					getLayoutParams().height = height;
				}
			}

		} catch (Exception e) {
		} finally {
			// Runs even when the code above throws, measuring with the spec as far as it had been
			// rewritten.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
