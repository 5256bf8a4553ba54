/*
 * Draws the crop frame. A 2 px white stroke runs along the bounds, and a white 24 px square is
 * centred on each corner. Alpha and color filter are applied to both paints alike.
 */
package com.tencent.qt.sns.activity.photopicker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The crop frame drawn over the picture: a border around its bounds with a handle at each corner.
 */
public class FloatDrawable extends Drawable {

	private static final int HANDLE_SIZE = 24;

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FloatDrawable() {
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
		borderPaint.setColor(Color.WHITE);
		handlePaint.setStyle(Paint.Style.FILL);
		handlePaint.setColor(Color.WHITE);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect r = getBounds();
		canvas.drawRect(r, borderPaint);
		// Half the handle size, 12. A corner at (100, 50) gets a handle spanning 88..112 by
		// 38..62, so handles reach 12 px outside the bounds.
		int h = HANDLE_SIZE / 2;
		canvas.drawRect(r.left - h, r.top - h, r.left + h, r.top + h, handlePaint);
		canvas.drawRect(r.right - h, r.top - h, r.right + h, r.top + h, handlePaint);
		canvas.drawRect(r.left - h, r.bottom - h, r.left + h, r.bottom + h, handlePaint);
		canvas.drawRect(r.right - h, r.bottom - h, r.right + h, r.bottom + h, handlePaint);
	}

	@Override
	public int getIntrinsicWidth() {
		// The intrinsic size is one handle, 24 px square, in both directions.
		return HANDLE_SIZE;
	}

	@Override
	public int getIntrinsicHeight() {
		return HANDLE_SIZE;
	}

	@Override
	public void setAlpha(int alpha) {
		borderPaint.setAlpha(alpha);
		handlePaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		borderPaint.setColorFilter(cf);
		handlePaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because only the border and handles paint pixels and the rest
		// stays see-through.
		return PixelFormat.TRANSLUCENT;
	}
}
