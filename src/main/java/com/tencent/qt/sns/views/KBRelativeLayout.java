/*
 * Detects the soft keyboard showing or hiding by comparing the height each new measure pass offers
 * with the height measured last time. A shrink is reported as shown, with the lost height but at
 * least a third of the screen, and a growth is reported as hidden. Nothing is reported until a
 * listener is set.
 */
package com.tencent.qt.sns.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

public class KBRelativeLayout extends RelativeLayout {
	
	private OnSoftKeyboardListener listener;
	/**
	 * This is a third of the screen height in pixels and the lower bound for any reported keyboard
	 * height. For example, a 1920 px screen gives 640.
	 */
	private int minKeyboardHeight;
	 
	public KBRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMinKeyboardHeight(context);
	}
	
	public KBRelativeLayout(Context context) {
		super(context);
		initMinKeyboardHeight(context);
	}
	
	public void initMinKeyboardHeight(Context context) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		minKeyboardHeight = (metrics.heightPixels/3);
	}
	
	/**
	 * getMeasuredHeight still holds the previous pass here, so the check must come before
	 * super.onMeasure. The first pass sees 0 and reports nothing. Example: previous 1800, proposed
	 * 1200, so onKeyboardShown(max(600, 640)) = 640.
	 */
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (listener != null) {
			int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
			int actualHeight = getMeasuredHeight();
			if (actualHeight != 0 && 
					actualHeight != proposedheight) {
				if (actualHeight > proposedheight) {
					listener.onKeyboardShown(Math.max(
							actualHeight - proposedheight, minKeyboardHeight));
				} else {
					// The layout grew back, so the keyboard is treated as dismissed. No height is
					// passed.
					listener.onKeyboardHidden();
				}
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public final void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
		this.listener = listener;
	}
	
	public static interface OnSoftKeyboardListener {
		/**
		 * Called when soft keyboard is shown.
		 * @param height height of keyboard
		 */
		public void onKeyboardShown(int height);
 
		/**
		 * Called when soft keyboard is hidden.
		 */
		public void onKeyboardHidden();
	}
}
