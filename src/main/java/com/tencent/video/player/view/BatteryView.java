/*
 * Draws a battery icon: a stroked outline, a small solid cap on its left, and a solid bar whose
 * width follows the charge. initDrawing builds the fixed rectangles once, and setPower rebuilds
 * the level bar from a 0–100 value. onMeasure records the given size, and onDraw centres the
 * drawing in it.
 */
package com.tencent.video.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.qt.alg.util.DeviceManager;

/** 电池图形 */
public class BatteryView extends View {

	private float powerLevel = 0;
	private Rect outlineRect;
	private Rect capRect;
	private RectF levelRect;
	private Paint fillPaint;
	private Paint outlinePaint;

	private int bodyLeft = 0;
	private int bodyTop = 0;
	/**
	 * Field initialisers run after super(context) returns, so getContext() is already set here.
	 */
	private int bodyWidth = DeviceManager.dpToPx(getContext(), 25.0f);
	private int bodyHeight = DeviceManager.dpToPx(getContext(), 12.0f);
	private int capWidth = DeviceManager.dpToPx(getContext(), 2.0f);
	private int capHeight = DeviceManager.dpToPx(getContext(), 5.0f);
	private int innerPadding = DeviceManager.dpToPx(getContext(), 1.0f);
	private float strokeWidth = DeviceManager.dpToPx(getContext(), 1.0f);

	private int viewHeight;
	private int viewWidth;

	public BatteryView(Context context) {
		super(context);
		initDrawing();
	}

	public BatteryView(Context context, AttributeSet a) {
		super(context, a);
		initDrawing();
	}

	private void initDrawing() {
		outlinePaint = new Paint();
		outlinePaint.setColor(Color.WHITE);
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(strokeWidth);
		fillPaint = new Paint(outlinePaint);
		fillPaint.setStyle(Paint.Style.FILL);

		// Centres the cap vertically on the body; with a 12 px body and a 5 px cap, capTop is 6 -
		// 2 = 4.
		int capTop = bodyTop + bodyHeight / 2 - capHeight / 2;
		capRect = new Rect(0, capTop, capWidth, capTop + capHeight);

		// The body starts where the cap ends, so the cap sits on the body's left edge.
		bodyLeft = capWidth;
		outlineRect = new Rect(0 + bodyLeft, bodyTop, bodyLeft + bodyWidth,
				bodyTop + bodyHeight);

		int mNotchToLevel = bodyHeight - 2 * innerPadding;

		// powerLevel is still 0 during construction, so levelRect stays null until setPower gets a
		// positive value; onDraw checks the same condition before drawing it.
		if (powerLevel != 0) {
			levelRect = new RectF(bodyLeft + innerPadding + (bodyWidth - 2 * innerPadding)
					* (1 - powerLevel), // left
					bodyTop + innerPadding, // top
					bodyLeft + bodyWidth - innerPadding, // right
					bodyTop + innerPadding + mNotchToLevel // bottom
					);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();

		// Centres the drawing: in a 40 by 20 view, a 25 plus 2 wide, 12 high icon is shifted by
		// 6.5 and 4.
		canvas.translate((viewWidth - bodyWidth - capWidth) / 2f,
				(viewHeight - bodyHeight) / 2f);
		canvas.drawRect(outlineRect, outlinePaint);
		if (powerLevel != 0)
			canvas.drawRect(levelRect, fillPaint);
		canvas.drawRect(capRect, fillPaint);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(viewWidth, viewHeight);
	}

	public void setPower(int power) {
		if (power < 0)
			power = 0;
		if (power > 100)
			power = 100;
		powerLevel = (float) power / 100;

		int mNotchToLevel = bodyHeight - 2 * innerPadding;

		if (powerLevel != 0) {
			// The bar is anchored at the right inner edge and grows toward the cap. With body 25,
			// cap 2 and padding 1, power 40 gives left = 2 + 1 + 23 × 0.6 = 16.8 and right = 26.
			levelRect = new RectF(bodyLeft + innerPadding + (bodyWidth - 2 * innerPadding)
					* (1 - powerLevel), // left
					bodyTop + innerPadding, // top
					bodyLeft + bodyWidth - innerPadding, // right
					bodyTop + innerPadding + mNotchToLevel // bottom
					);
			invalidate();
		}

	}
}
