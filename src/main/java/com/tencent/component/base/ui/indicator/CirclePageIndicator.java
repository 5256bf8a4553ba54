/*
 * The view registers itself as the pager's page listener and keeps the current page and scroll
 * fraction from its callbacks. onDraw turns these into the filled dot's position. Its size comes
 * from the page count, the dot radius and distanceN. Both measuring and drawing read the count
 * live from the pager's adapter, so no count is cached here.
 */
package com.tencent.component.base.ui.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A row of dots, one per page of a {@link ViewPager}, centred; the current page's dot is
 * filled and moves along as the pages scroll. Dots lie distanceN radii apart (3 unless set).
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fixed at 3dp in pixels when constructed; spacing and size all scale from it.
     */
    private final float radius;
    private int distanceN = 3;
    private ViewPager viewPager;
    private int currentPage;
    private float pageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        pagePaint.setColor(Color.argb(0x66, 0xff, 0xff, 0xff));
        fillPaint.setColor(Color.WHITE);
    }

    /** Sets the distance between dot centres, in radii. */
    public void setDistanceN(int n) {
        distanceN = n;
        requestLayout();
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        // Detaching from the old pager first stops it from moving this indicator after a switch.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            currentPage = pager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    private int count() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = count();
        float spacing = radius * distanceN;
        // Example: 4 pages, radius 6px and distanceN 3 give spacing 18 and a dot row of 3 * 18 +
        // 12 = 66px, plus padding. The trailing +1 covers the fraction lost in the int cast.
        int wanted = (int) (getPaddingLeft() + getPaddingRight() + (count > 0 ? (count - 1) * spacing + 2 * radius : 0) + 1);
        int wantedHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = count();
        if (count == 0) {
            return;
        }
        float spacing = radius * distanceN;
        float total = (count - 1) * spacing;
        // Centres the row inside the padding, measured between the first and last dot centres, so
        // the outer radii overhang that span on both sides.
        float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * spacing, cy, radius, pagePaint);
        }
        // The filled dot sits between dots while scrolling: page 1 with offset 0.5 puts it 1.5
        // spacings from the first dot.
        canvas.drawCircle(startX + (currentPage + pageOffset) * spacing, cy, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left of the scroll, so the offset always moves the fill
        // rightward from it. A swipe back reports the lower page with an offset falling toward 0.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        pageOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
