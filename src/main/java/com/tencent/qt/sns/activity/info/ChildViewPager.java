package com.tencent.qt.sns.activity.info;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager meant to sit inside another ViewPager. It keeps touches from its parent while a gesture is
 * on it, and it reports short taps through OnSingleTouchListener.
 */
public class ChildViewPager extends ViewPager {
	PointF downPoint = new PointF();
	PointF upPoint = new PointF();
	OnSingleTouchListener touchListener;
	
	public ChildViewPager(Context context) {
		super(context);
	}
	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Always intercepting sends every touch to onTouchEvent, so child page views never get
		// touch events. Taps are reported only through the listener.
		return true;
	}

	/**
	 * 下面这段代码是为了解决，本viewpager嵌套在另外一个viewpager中时，滑动问题。
	 * 对于按下，移动，我们都要，request  parent 不要拦截事件。
	 * 另外，为了判断是否当前是单击事件，通过down, up 坐标不宜过大。
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = true;

		// Updated on every event, so on ACTION_UP it holds the release point.
		upPoint.x= ev.getX();
		upPoint.y = ev.getY();
		
		if (ev.getAction() == MotionEvent.ACTION_DOWN){
			downPoint.x= ev.getX();
			downPoint.y = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		
		if (ev.getAction() == MotionEvent.ACTION_MOVE){
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		
		// A release within 5 px of the down point on both axes is a tap. Down (100,40) and up
		// (103,44) is a tap; super still sees that ACTION_UP, so any drag in progress is ended.
		if (ev.getAction() == MotionEvent.ACTION_UP
				&& Math.abs(downPoint.x - upPoint.x) < 5
				&& Math.abs(downPoint.y - upPoint.y) < 5) {
			super.onTouchEvent(ev);
			dispatchSingleTap(super.getCurrentItem());
		} else {
			result = super.onTouchEvent(ev);
		}
		
		return result;
	}
	
	public void dispatchSingleTap(int currentItem) {
		if (null != touchListener) {
			touchListener.onSingleTouch(currentItem);
		}
	}
	
	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.touchListener = onSingleTouchListener;
	}
	
	public interface OnSingleTouchListener {
		void onSingleTouch(int currentItem);
	}
}
