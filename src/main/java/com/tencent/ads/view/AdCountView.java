/*
 * Shows a countdown tip as a rounded, semi-transparent black box pinned to the top-right corner,
 * holding an icon and a text line. The constructor, attachTo, close and setCountDown each post a
 * numbered message to CountViewHandler on the main looper, so that handling runs on the UI thread.
 * buildLayout builds the children, show adds the view to the parent that attachTo recorded, and
 * destroy removes it.
 */
package com.tencent.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ads.utility.SLog;
import com.tencent.ads.utility.Utils3;

public class AdCountView extends FrameLayout {
	private Context context;
	private ViewGroup parentView;
	int countDown = 0;
	/**
	 * Only HIDDEN, OPENED, CLOSED and DESTROYED are ever assigned in this class.
	 */
	private enum ViewState {
		DEFAULT, RESIZED, HIDDEN, OPENED, REMOVED, CLOSED, DESTROYED
	}

	private ViewState viewState;
	TextView countText;
	private Handler handler = new CountViewHandler(this,
			Looper.getMainLooper());

	public AdCountView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private ImageView createImage(String assetName) {
		ImageView image = new ImageView(context);
		Drawable drawable = Utils3.loadDrawable(assetName, Utils3.density / 2);
		image.setBackgroundDrawable(drawable);
		return image;
	}

	private void init() {
		// The view starts HIDDEN after message 1000 is posted, and nothing is on screen until show
		// adds it to a parent.
		handler.sendEmptyMessage(1000);
		viewState = ViewState.HIDDEN;
	}

	final void buildLayout() {
		// Sizes are dp values scaled to pixels and truncated; at density 2.0, gap is 8 px and
		// space is 16 px, giving 8 px left and 16 px right padding.
		int gap = (int) (4 * Utils3.density);
		int space = (int) (8 * Utils3.density);
		int padding_top = (int) (0 * Utils3.density);
		int padding_bottom = (int) (0 * Utils3.density);
		LinearLayout layout_ = new LinearLayout(context);
		layout_.setPadding(space / 2, padding_top, space, padding_bottom);
		layout_.setGravity(Gravity.RIGHT);
		layout_.setOrientation(LinearLayout.HORIZONTAL);
		// These are eight radii, an x and a y for each corner, all 5 px. The null inner shapes
		// give a solid fill, and alpha 0x88 leaves the black about half transparent.
		float[] outerR = new float[] {5, 5, 5, 5, 5, 5, 5, 5};
		RoundRectShape rr = new RoundRectShape(outerR, null, null);
		ShapeDrawable drawable = new ShapeDrawable(rr);
		drawable.getPaint().setColor(0x88000000);
		drawable.getPaint().setStyle(Paint.Style.FILL);
		layout_.setBackgroundDrawable(drawable);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = gap;
		layoutParams.bottomMargin = gap;
		ImageView image = createImage("images/ad_midroll_tip.png");
		layout_.addView(image, layoutParams);

		LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		timeParams.topMargin = gap;
		timeParams.bottomMargin = gap;
		timeParams.leftMargin = space / 2;
		countText = new TextView(context);
		countText.setTextColor(Color.WHITE);
		countText.setText("  s 后进入广告");
		layout_.addView(countText, timeParams);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		params.topMargin = Math.round(4 * Utils3.density);
		params.rightMargin = Math.round(4 * Utils3.density);
		addView(layout_, params);

	}

	final void show() {
		SLog.info("AdCountView", "showView");
		if (parentView != null) {
			parentView.addView(this);
		}
	}

	final void destroy() {
		SLog.info("AdCountView", "destroy");
		// Runs only once, because DESTROYED turns later calls into no-ops. Clearing parentView
		// also stops a later show from adding the view again.
		if (viewState != ViewState.DESTROYED) {
			if (getParent() != null) {
				removeAllViews();
				((ViewGroup) (getParent())).removeView(this);
			}
			parentView = null;

			this.viewState = ViewState.DESTROYED;
		}
	}

	public void close() {
		SLog.info("AdCountView", "close");
		// Posts 1004 only once; further close calls while CLOSED are ignored.
		if (viewState != ViewState.CLOSED) {
			handler.sendEmptyMessage(1004);
			this.viewState = ViewState.CLOSED;
		}
	}

	public void attachTo(ViewGroup parent) {
		SLog.info("AdCountView", "attachTo");
		// A null parent is ignored and the state stays as it was; the parent is only recorded
		// here, not added to.
		if (parent != null) {
			parentView = parent;
			handler.sendEmptyMessage(1001);
			this.viewState = ViewState.OPENED;
		}
	}

	public void setCountDown(int time) {
		// Takes milliseconds and sends whole seconds, truncated, as arg1 of message 1005; 4999
		// becomes 4 and 999 becomes 0, and negative times are dropped.
		if (time >= 0) {
			int seconds = time / 1000;
			Message msg = handler.obtainMessage(1005);
			msg.arg1 = seconds;
			handler.sendMessage(msg);
		}
	}
}
