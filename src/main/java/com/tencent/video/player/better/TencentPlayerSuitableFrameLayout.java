/*
 * Frame layout that keeps its height tied to its width. Each measure pass turns the width from the
 * previous pass into a height, writes it into its own layout params, and then measures as usual.
 */
package com.tencent.video.player.better;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.common.log.TLog;

/**
 * 播放窗口容器，测量时按宽度动态修改播放窗口的高度
 */
public class TencentPlayerSuitableFrameLayout extends FrameLayout {

	public TencentPlayerSuitableFrameLayout(Context context) {
		super(context);
	}

	public TencentPlayerSuitableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TencentPlayerSuitableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is read before super.onMeasure, so it is the previous pass's width. On the
		// first pass it is 0, the result is 0, and the params stay unchanged.
		int height = getCommonSuitableHeight();
		TLog.log("TencentPlayerSuitableFrameLayout", "onMeasure commonSuitableHeight:" + height + " height:" + getLayoutParams().height);
	    if (height >  0) {
	    	getLayoutParams().height = height;
	    }
	    TLog.log("TencentPlayerSuitableFrameLayout", "onMeasure getLayoutParams.height:" + getLayoutParams().height);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private int getCommonSuitableHeight() {
		return getSuitableHeight(getMeasuredWidth());
	}

	public static int getSuitableHeight(int width) {
		// 高度与宽度保持固定比例
		float height = 0.56666666F * width;
		TLog.log("TencentPlayerSuitableFrameLayout", "getCommonSuitableHeight width:" + width + " height:" + height);
		// Example: width 720 gives 408.0, which truncates to 408. The cast drops any fraction.
		return (int)height;
	}
}
