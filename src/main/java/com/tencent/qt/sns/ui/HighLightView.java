/*
 * Covers the view with a translucent mask and leaves a window the size of a drawable's bounds,
 * with the drawable painted inside that window. The window's center comes from
 * setHighLightPosition, or from the view's center on each size change when centerOnSize is set.
 * onDraw first computes the window rect and paints four mask bands around it, then draws the
 * drawable at the window's top-left. The mask step must run first, because it fills drawableBounds
 * for the drawable step.
 */
package com.tencent.qt.sns.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/** * 一种具备高亮镂空效果的窗口。主要用于引导用户注意到某些元素，特别是一些指导信息。 */
public class HighLightView extends View {
	private Drawable highLightDrawable;
	private float positionX;
	private float positionY;
	private Paint maskPaint;
	private Rect topRect;
	private Rect leftRect;
	private Rect rightRect;
	private Rect bottomRect;
	private Rect drawableBounds;
	private boolean centerOnSize;
	/**
	 * ARGB color: black at roughly 75% opacity.
	 */
	private int maskColor = 0xc0000000;

	public HighLightView(Context context) {
		super(context);
		initPaintsAndRects(null);
	}

	public HighLightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaintsAndRects(attrs);
	}

	public HighLightView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaintsAndRects(attrs);
	}

	/**
	 * The Rects and the Paint are allocated once here, so onDraw can reuse them on every frame.
	 */
	private void initPaintsAndRects(AttributeSet attrs) {
		drawableBounds = new Rect();
		topRect = new Rect();
		leftRect = new Rect();
		rightRect = new Rect();
		bottomRect = new Rect();
		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskColor = 0xc0000000;
	}

	public void setHighLightDrawable(int resId) {
		// The drawable is given its intrinsic size as bounds. Those bounds set the size of both the hole
		// and the image.
		Drawable drawable = getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		setHighLightDrawable(drawable);
	}

	public void setHighLightDrawable(Drawable drawable) {
		this.highLightDrawable = drawable;
		this.invalidate();
	}

	public void setHighLightPosition(float x, float y) {
		positionX = x;
		positionY = y;
		this.invalidate();
	}

	/**
	 * Only sets the flag; it takes effect at the next onSizeChanged and does not invalidate.
	 */
	public void setHighLightPosition(boolean centerOnSize) {
		this.centerOnSize = centerOnSize;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (centerOnSize) {
			// Example: a 1080x1920 view centers the window at (540, 960).
			setHighLightPosition(w / 2f, h / 2f);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Without a drawable nothing is drawn, not even the mask.
		if (highLightDrawable != null) {
			drawHighLightMask(canvas);
			drawHighLightDrawable(canvas);
		}
	}

	private void drawHighLightMask(Canvas canvas) {
		// 先加遮罩
		drawableBounds.set(highLightDrawable.getBounds());
		// The window is centered on the position; e.g. 100x60 bounds at position (300, 200) give
		// left 250, top 170, right 350 and bottom 230.
		drawableBounds.offsetTo(Math.round(positionX - drawableBounds.width() / 2f), Math.round(positionY - drawableBounds.height() / 2f));
		int w = getWidth();
		// The top and bottom bands span the full width and the side bands only the window's
		// height, so the four bands surround the window without overlapping.
		topRect.set(0, 0, w, drawableBounds.top);
		leftRect.set(0, drawableBounds.top, drawableBounds.left, drawableBounds.bottom);
		rightRect.set(drawableBounds.right, drawableBounds.top, w, drawableBounds.bottom);
		bottomRect.set(0, drawableBounds.bottom, w, getHeight());

		maskPaint.setColor(maskColor);
		canvas.drawRect(topRect, maskPaint);
		canvas.drawRect(leftRect, maskPaint);
		canvas.drawRect(rightRect, maskPaint);
		canvas.drawRect(bottomRect, maskPaint);
	}

	private void drawHighLightDrawable(Canvas canvas) {
		// Translating to the window's top-left assumes the drawable's bounds start at 0,0, as
		// setHighLightDrawable(int) sets them.
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.translate(drawableBounds.left, drawableBounds.top);
		highLightDrawable.draw(canvas);
		canvas.restore();
	}
}
