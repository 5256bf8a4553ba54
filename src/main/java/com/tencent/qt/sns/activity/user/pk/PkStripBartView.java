/*
 * Draws a two-sided bar: a left drawable grows leftward from the horizontal centre of the padded
 * area and a right drawable grows rightward, each sized as a fraction of half the width. setValue
 * sets the shown fractions and the targets together. startIncreaseAnimation runs
 * IncreaseAnimation, which passes interpolated fractions back through setOffsets on each frame.
 * onDraw compares the shown values with the targets to decide when a settled value gets the
 * minimum stripe width.
 */
package com.tencent.qt.sns.activity.user.pk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.tencent.qt.sns.R;

public class PkStripBartView extends View {

	private Drawable leftDrawable = null;

	private Drawable rightDrawable = null;

	/**
	 * Minimum width in pixels for a settled, non-negative value, fixed at 15dp in init.
	 */
	private int stripeWidth;

	/**
	 * Fraction of half the width drawn on the left; a negative value draws nothing on that side.
	 */
	private float leftValue = -1;

	private float rightValue = -1;

	/**
	 * Final left fraction from setValue; a shown value equal to it counts as settled in onDraw.
	 */
	private float targetLeftValue = -1;

	private float targetRightValue = -1;

	public PkStripBartView(Context context) {
		super(context);
		init(context, null);
	}

	public PkStripBartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PkStripBartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		stripeWidth = dpToPx(context, 15);
		leftDrawable = getContext().getResources().getDrawable(R.drawable.bg_pk_stripe_left);
		rightDrawable = getContext().getResources().getDrawable(R.drawable.bg_pk_stripe_right);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w < 10 || h < 10)
			return;

		int mw = w / 2;
		// Example: a padded width of 300 and leftValue 0.4 give mw 150 and leftCurrW
		// (int)(150*0.4)=60, so the left drawable spans from 90 to 150 past the left padding.
		int leftCurrW = leftValue >= 0 ? (int) (w / 2.0f * leftValue) : 0;
		int rightCurrW = rightValue >= 0 ? (int) (w / 2.0f * rightValue) : 0;
		// once the final value is reached, keep a minimum visible stripe
		if (leftCurrW < stripeWidth && leftValue >= 0 && leftValue == targetLeftValue)
			leftCurrW = stripeWidth;
		if (rightCurrW < stripeWidth && rightValue >= 0 && rightValue == targetRightValue)
			rightCurrW = stripeWidth;

		leftDrawable.setBounds(getPaddingLeft() + mw - leftCurrW, getPaddingTop(), getPaddingLeft() + mw, getPaddingTop() + h);
		rightDrawable.setBounds(getPaddingLeft() + mw, getPaddingTop(), getPaddingLeft() + mw + rightCurrW, getPaddingTop() + h);

		leftDrawable.draw(canvas);
		rightDrawable.draw(canvas);
	}
	
	public void setValue(float l, float r) {
		leftValue = l;
		rightValue = r;
		targetLeftValue = leftValue;
		targetRightValue = rightValue;
		invalidate();
	}

	/**
	 * Zeroes the shown fractions but keeps the targets, so the minimum stripe applies only to a
	 * side whose target is also 0.
	 */
	public void reset() {
		leftValue = 0;
		rightValue = 0;
		invalidate();
	}
	
	/**
	 * Animates from 0 to the targets last set by setValue. Before any setValue, both targets are
	 * -1, so nothing is drawn, including on the last frame.
	 */
	public void startIncreaseAnimation(long mill) {
		setOffsets(0, 0);
		IncreaseAnimation mOpenAnim = new IncreaseAnimation(this, 0, targetLeftValue, 0, targetRightValue);
		mOpenAnim.setDuration(mill);
		startAnimation(mOpenAnim);
	}
	
	private void setOffsets(float left, float right) {
		leftValue = left;
		rightValue = right;
		invalidate();
	}
	
	private static int dpToPx(Context context, float dp) {
		// Rounds half up: density 2.0 and 15dp give (int)(30.0+0.5)=30 pixels.
		return (int) (((double) context.getResources().getDisplayMetrics().density * dp) + 0.5);
	}

	public static class IncreaseAnimation extends Animation {

		private float fromLeft = 0;

		private float toLeft = 0;
 
		private float fromRight = 0;

		private float toRight = 0;

		private PkStripBartView bartView;

		public IncreaseAnimation(PkStripBartView bartView, float fromLeftPercent, float toLeftPercent, float fromRightPercent, float toRightPercent) {
			fromRight = fromRightPercent;
			toRight = toRightPercent;
			fromLeft = fromLeftPercent;
			toLeft = toLeftPercent;
			this.bartView = bartView;
			this.bartView.setAnimation(this);

			// Fill-after keeps the last frame's result once the animation ends.
			setFillAfter(true);
			setFillEnabled(true);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation transformation) {
			// Linear blend; at interpolatedTime 1 with fromLeft 0 this yields exactly toLeft, so
			// leftValue equals targetLeftValue and onDraw can apply the minimum stripe.
			float leftPercent = fromLeft + (toLeft - fromLeft) * interpolatedTime;
			float rightPercent = fromRight + (toRight - fromRight) * interpolatedTime;
			bartView.setOffsets(leftPercent, rightPercent);
		}

	}
}
