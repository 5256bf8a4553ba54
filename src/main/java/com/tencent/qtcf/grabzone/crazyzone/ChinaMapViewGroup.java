/*
 * A FrameLayout that acts as the map layer. Its height is rescaled from the background's intrinsic
 * width. Each child is placed at a point taken from its own LayoutParams longitude and latitude:
 * MercatorNormalizer turns the coordinates into fractions, which are scaled by the measured size.
 * Children that implement Shiftable are then moved by their own pixel offset.
 */
package com.tencent.qtcf.grabzone.crazyzone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.qtcf.grabzone.views.Shiftable;

/**
 *地图层
 *
 */
public class ChinaMapViewGroup extends FrameLayout {
	
	/**
	 * Every child must carry these params, because layoutChild casts without checking. The
	 * two-argument constructor leaves longitude and latitude at 0.
	 */
	public static class LayoutParams extends FrameLayout.LayoutParams
	{
		public double longitude;
		public double latitude;
	
		public LayoutParams(int width, int height)
		{
			super(width, height);
		}
		
		public LayoutParams(int width, int height, double longitude, double latitude)
		{
			super(width, height);
			
			this.longitude = longitude;
			this.latitude = latitude;
		}
	}
	
	public ChinaMapViewGroup(Context context) 
	{
		super(context);
	}
	
	public ChinaMapViewGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ChinaMapViewGroup(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The view needs a background with a non-zero intrinsic width. Example: measured width
		// 1080, measured height 800 and background width 540 give a height of 800 * 1080 / 540 =
		// 1600.
		int mapBackgroundWidth = getBackground().getIntrinsicWidth();
		int mapWidth = getMeasuredWidth();
		int hieght = getMeasuredHeight() * mapWidth / mapBackgroundWidth; 
		setMeasuredDimension(getMeasuredWidth(), hieght);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) 
	{
		super.onLayout(changed, left, top, right, bottom);
		
		// FrameLayout places the children first, then layoutChildren moves every one of them to
		// its map position.
		layoutChildren(left, top, right, bottom);
	}
	
	private void layoutChildren(int l, int t, int r, int b)
	{
		for (int i = 0, count = getChildCount(); i < count; ++i)
		{
			View child = getChildAt(i);
			layoutChild(child);
		}
	}
	
	private void layoutChild(View child)
	{
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		// The results are multiplied by the measured width and height, so they act as fractions of
		// the map size.
		double mapPoint[] = MercatorNormalizer.normalizeCoordinate(lp.longitude, lp.latitude);
		int x = (int) (getMeasuredWidth() * mapPoint[0]);
		int y = (int) (getMeasuredHeight() * mapPoint[1]);
		
		if (child instanceof Shiftable)
		{
			Shiftable view = (Shiftable) child;
			// The shift is added after scaling, straight onto the pixel position.
			x += view.getShiftX();
			y += view.getShiftY();
		}
		
		// The mapped point becomes the child's top-left corner, and the child keeps its measured
		// size.
		child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
	}
}
