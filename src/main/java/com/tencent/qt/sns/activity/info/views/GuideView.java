/*
 * A RelativeLayout overlay that draws circle and rectangle "punches" over its own content and
 * routes taps to the punch under the finger. When punches exist and the view has a size, draw
 * renders the layout into an offscreen bitmap, paints the punches onto it with a multiply-mode
 * paint and copies the result to the real canvas. Touch handling records the punches hit on
 * ACTION_DOWN, narrows them while the finger moves and fires their listeners on ACTION_UP; a
 * gesture that starts outside every punch and never enters one fires the outside listener instead.
 * The back key hides the overlay.
 */
package com.tencent.qt.sns.activity.info.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.qt.sns.R;
import com.tencent.qt.alg.util.DeviceManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GuideView extends RelativeLayout {
	/**
	 * Read by draw and by the hit test; a punch whose listener is null is drawn but ignored by
	 * touches.
	 */
	private List<CirclePunch> circlePunches = new LinkedList<CirclePunch>();

	private List<RectPunch> rectPunches = new LinkedList<RectPunch>();

	private Paint paint;

	/**
	 * A value of 0 skips the ring image and draws only the circle.
	 */
	private int circlePunchImage = R.drawable.cfic_cling_punch;

	private int rectPunchImage;

	private OnPunchOutsideClickListener outsideClickListener;

	private boolean touchDown;

	/**
	 * True while the current gesture began outside every punch; cleared when a move enters a punch
	 * and after the outside listener has fired.
	 */
	private boolean ignoreOutsideClick;

	/**
	 * Set on ACTION_DOWN and read by the move and up branches, so those branches expect a down
	 * event first.
	 */
	private List<GuideView.OnPunchClickListener> touchedPunches;

	private int radius = -1;

	public GuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public GuideView(Context context) {
		this(context, null);
	}

	public GuideView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initPaint() {
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		// setAlpha comes after setColor, so the alpha of 0 replaces the alpha of the color value.
		this.paint.setColor(16777215);
		this.paint.setAlpha(0);
	}

	public void setCirclePunchImage(int punchImageResId) {
		this.circlePunchImage = punchImageResId;
	}

	public void setRectPunchImage(int punchImageResId) {
		this.rectPunchImage = punchImageResId;
	}

	public void setOnPunchOutSideClickListener(OnPunchOutsideClickListener listener) {
		this.outsideClickListener = listener;
	}

	@Override
	public void draw(Canvas canvas) {
		// Falls back to a plain draw when there is nothing to punch or the view is not measured
		// yet; Bitmap.createBitmap throws for a zero width or height.
		if (((this.circlePunches.size() == 0) && (this.rectPunches.size() == 0)) || (getMeasuredWidth() <= 0) || (getMeasuredHeight() <= 0)) {
			super.draw(canvas);
		} else {
			// A new ARGB_8888 bitmap is made for every frame at 4 bytes per pixel; a 1080 x 1920
			// view takes 8,294,400 bytes per draw.
			Bitmap bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas bitmapCanvas = new Canvas(bitmap);
			// Children are drawn into the bitmap first so the punches blend over them, not over
			// whatever lies behind the view.
			super.draw(bitmapCanvas);
			drawPunches(bitmapCanvas);
			canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
			// The bitmap is released right after copying, since the next frame allocates a new
			// one.
			if (!bitmap.isRecycled())
				bitmap.recycle();
		}
	}

	private void drawPunches(Canvas canvas) {
		for (CirclePunch circlePunch : this.circlePunches) {
			drawCirclePunch(circlePunch, canvas);
		}
		for (RectPunch rectPunch : this.rectPunches) {
			drawRectPunch(rectPunch, canvas);
		}
	}

	private void drawCirclePunch(CirclePunch punch, Canvas canvas) {
		int centerX = punch.centerX;
		int centerY = punch.centerY;
		int r = punch.radius;
		canvas.drawCircle(centerX, centerY, r, this.paint);
		if (this.circlePunchImage != 0) {
			int tmpResId = this.circlePunchImage;
			int margin = DeviceManager.dpToPx(getContext(), 10.0F);

			Drawable item = getResources().getDrawable(tmpResId);
			// The ring image is a square around the circle, larger by the 10 dp margin on each
			// side: with r = 40 px and a margin of 20 px it spans 120 px, from center - 60 to
			// center + 60.
			item.setBounds(centerX - (r + margin), centerY - (r + margin), centerX + (r + margin),
					centerY + (r + margin));
			item.draw(canvas);
		}
	}

	private void drawRectPunch(RectPunch punch, Canvas canvas) {
		Rect rect = punch.toRect();
		int margin = DeviceManager.dpToPx(getContext(), 5.0F);
		// A negative inset grows the rectangle by 5 dp on every side: with a 10 px margin a 100 x
		// 50 rectangle is drawn 120 x 70. Hit tests use the ungrown bounds, so the added border
		// does not respond to taps.
		rect.inset(-margin, -margin);
		canvas.drawRect(rect, this.paint);
	}

	/**
	 * Collects the listener of every punch that strictly contains the point, so overlapping
	 * punches all fire. A point on the edge misses: for center (100, 100), radius 50 and touch
	 * (130, 140) the distance is exactly 50, which is not less than the radius.
	 */
	private List<GuideView.OnPunchClickListener> findPunchesAt(float x, float y) {
		List<GuideView.OnPunchClickListener> punches = new ArrayList<GuideView.OnPunchClickListener>();
		for (CirclePunch punch : this.circlePunches) {
			double distance = Math.sqrt(Math.pow(x - punch.centerX, 2.0D) + Math.pow(y - punch.centerY, 2.0D));
			if ((distance < punch.radius) && (punch.listener != null)) {
				punches.add(punch.listener);
			}
		}
		// Rectangle edges are excluded as well, and punches without a listener are skipped.
		for (RectPunch punch : this.rectPunches) {
			if ((x <= punch.left) || (x >= punch.right) || (y <= punch.top) 
					|| (y >= punch.bottom) || (punch.listener == null)) {
				continue;
			}
			punches.add(punch.listener);
		}
		return punches;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back hides the overlay and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setVisibility(View.GONE);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.touchedPunches = findPunchesAt(event.getX(), event.getY());
			this.touchDown = (this.touchedPunches.size() > 0);
			// The outside listener is armed only when the down event hit no punch.
			this.ignoreOutsideClick = ((this.touchDown) ? false : true);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			List<GuideView.OnPunchClickListener> punches = findPunchesAt(event.getX(),
					event.getY());
			// Entering any punch during a move cancels the outside click for the rest of the
			// gesture, even if the finger leaves again.
			if ((punches.size() > 0) && (this.ignoreOutsideClick)) {
				this.ignoreOutsideClick = false;
			}
			// Keeps only listeners hit both at the down point and at the current point; a listener
			// dropped here is not added back by moving back over its punch.
			this.touchedPunches.retainAll(punches);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			this.touchDown = false;
			// A gesture that armed the outside listener began with an empty list, and retainAll
			// cannot grow it, so punch listeners and the outside listener never both fire for one
			// gesture.
			for (GuideView.OnPunchClickListener punches : this.touchedPunches) {
				OnPunchClickListener punch = punches;
				punch.onPunchClick();
			}
			if (this.ignoreOutsideClick) {
				if (this.outsideClickListener != null) {
					this.outsideClickListener.onPunchOutsideClick();
				}
				this.ignoreOutsideClick = false;
			}
		}
		// Returning true for every action keeps the whole gesture coming to this view and stops it
		// reaching views behind the overlay.
		return true;
	}

	public static abstract interface OnPunchClickListener {
		public abstract void onPunchClick();
	}

	public static abstract interface OnPunchOutsideClickListener {
		public abstract void onPunchOutsideClick();
	}

	/**
	 * Equality and hashing use the bounds only, so two punches with the same bounds but different
	 * listeners count as equal.
	 */
	private class RectPunch {
		int left;
		int top;
		int right;
		int bottom;
		GuideView.OnPunchClickListener listener;

		public Rect toRect() {
			return new Rect(this.left, this.top, this.right, this.bottom);
		}

		@Override
		public boolean equals(Object o) {
			boolean result = false;
			if ((o != null) && ((o instanceof RectPunch))) {
				RectPunch punch = (RectPunch) o;
				if ((punch.left == this.left) && (punch.top == this.top) && (punch.right == this.right) && (punch.bottom == this.bottom)) {
					result = true;
				}
			}
			return result;
		}

		@Override
		public int hashCode() {
			ByteBuffer buffer = ByteBuffer.allocate(16);
			buffer.putInt(this.left);
			buffer.putInt(this.top);
			buffer.putInt(this.right);
			buffer.putInt(this.bottom);
			return buffer.hashCode();
		}
	}

	/**
	 * Equality uses the center and radius only; the listener is ignored.
	 */
	private class CirclePunch {
		int centerX;
		int centerY;
		int radius;
		GuideView.OnPunchClickListener listener;

		@Override
		public boolean equals(Object o) {
			boolean result = false;
			if ((o != null) && ((o instanceof CirclePunch))) {
				CirclePunch punch = (CirclePunch) o;
				if ((punch.centerX == this.centerX) && (punch.centerY == this.centerY)
						&& (punch.radius == this.radius)) {
					result = true;
				}
			}
			return result;
		}

		@Override
		public int hashCode() {
			ByteBuffer buffer = ByteBuffer.allocate(12);
			buffer.putInt(this.centerX);
			buffer.putInt(this.centerY);
			buffer.putInt(this.radius);
			return buffer.hashCode();
		}
	}
}
