/*
 * Draws a horizontal bar of levelCount segments, filling the first level of them with levelColor
 * and the rest with emptyColor. Callers set the count, level and color through the setters, and
 * each setter invalidates so that onDraw repaints with the new values.
 */
package com.tencent.qt.sns.activity.user.gun;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.qt.alg.util.DeviceManager;

public class GunProgressView extends RelativeLayout {
	private Paint paint;
	private int levelCount = 6;
	private int level = 1;
	
	private int levelColor = Color.parseColor("#2fb95c");
	/**
	 * Replaced by 1dp converted to pixels in init.
	 */
	private int borderWidth = 1;
	private int emptyColor = Color.parseColor("#e8e8e8");

	private Path path = new Path();
	private RectF rect = new RectF();
	
	public GunProgressView(Context context) {
		super(context);
		init(context, null);
	}
	
	public GunProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context, attrs);
	}
	
	public GunProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.GRAY);
		paint = p;
		
		borderWidth = DeviceManager.dpToPx(context, 1.0F);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
		int height = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
				
		// Nothing is drawn until the view has a content area, and nothing is drawn when level is
		// outside 0..levelCount.
		if (width < 1 || height < 1)
			return;
		
		rect.set(this.getPaddingLeft(), this.getPaddingTop()
				, this.getPaddingLeft() + width, this.getPaddingTop() + height);
		rect.inset(borderWidth, borderWidth);

		int left, top, bottom, gap;
		
		int backColor = this.emptyColor;
		// When level reaches levelCount, unfilled segments also take levelColor.
		if (level >= levelCount) {
			backColor = levelColor;
		}
		
		left = this.getPaddingLeft();
		top = this.getPaddingTop() + height;
		bottom = this.getPaddingTop() + height;
		// The gap is 2/15 of a slot, using integer division: a width of 300 with 6 levels gives
		// slots of 50, a gap of 100/15 = 6 and segments 44 wide. Each step advances 50, so the
		// last segment ends 6 px short of the right edge.
		gap = width / levelCount;
		gap = gap * 2 / 15;

		int levelWidth = width / levelCount - gap;
		
		float radius = DeviceManager.dpToPx(this.getContext(), 2.0F);
		if (level < 0 ||level > levelCount) {
			return;
		}
		
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0 ; i < levelCount ; i++) {
			path.reset();
			
			if (i < level) {
				paint.setColor(levelColor);
			}
			
			if (i >= level) {
				paint.setColor(backColor);
			}
			
			// The first segment draws a rounded rect and then covers its right corners with a
			// square rect starting radius in, so only its left corners stay rounded; the last
			// segment mirrors this for the right corners, and middle segments are plain rects.
			if (i == 0) {
				canvas.drawRoundRect(new RectF(left, top - height, left + levelWidth, bottom), radius, radius, paint);
				canvas.drawRect(left + radius, top - height, left + levelWidth, bottom, paint);
			}
			else if(i == levelCount - 1) {
				canvas.drawRect(left, top - height, left + levelWidth - radius, bottom, paint);
				canvas.drawRoundRect(new RectF(left, top - height, left + levelWidth, bottom), radius, radius, paint);
			}
			else {
				canvas.drawRect(left, top - height, left + levelWidth, bottom, paint);
			}

			left += levelWidth + gap;
		}
	}
	
	public int getLevelCount() {
		return levelCount;
	}
	
	public void setLevelCount(int levelCount) {
		this.levelCount = levelCount;
		this.invalidate();
	}

	public int getLevelColor() {
		return levelColor;
	}

	public void setLevelColor(int levelColor) {
		this.levelColor = levelColor;
		this.invalidate();
	}
	
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
		this.invalidate();
	}
	
}
