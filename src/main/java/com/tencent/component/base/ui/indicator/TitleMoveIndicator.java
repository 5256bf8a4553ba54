/*
 * The view holds one TextView per adapter page in a horizontal LinearLayout, with the child index
 * equal to the page index, and registers itself as the pager's listener. Page callbacks update two
 * kinds of state. selectedIndex picks the styled title and the scroll target, while scrollPosition
 * and scrollOffset place the underline between two titles in onDraw. Each callback is then passed
 * on to the listener set through setOnPageChangeListener, so callers still hear the pager. Titles
 * are built only in notifyDataSetChanged, so it must run again whenever the adapter's pages
 * change.
 */
package com.tencent.component.base.ui.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of page titles over a {@link ViewPager}, with a line under the selected title that
 * follows the pages as they scroll. A tap on a title shows its page. Titles come from the
 * adapter's getPageTitle; an {@link IconPagerAdapter} adds an icon left of each title.
 */
public class TitleMoveIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout tabLayout;
    private final Paint footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * The title styled as selected. scrollPosition and scrollOffset below follow the live scroll
     * and can differ from it mid-swipe.
     */
    private int selectedIndex;
    private int scrollPosition;
    private float scrollOffset;

    private int tabTextColor = Color.GRAY;
    /**
     * Also the underline colour: it is set in the constructor and kept in step by
     * setSelTabTextColor.
     */
    private int selTabTextColor = Color.rgb(0xff, 0x88, 0x00);
    private float tabTextSize = 14;
    private float selTabTextSize = 14;
    private int tabMarginLeft;
    private int tabMarginTop;
    private int tabMarginRight;
    private int tabMarginBottom;
    /** Distance of the line's ends inside the title's edges. */
    private int footPadding;
    /** Distance of the line above the bottom edge. */
    private int footerTopOffx;
    /**
     * 2dp in pixels, set once when constructed.
     */
    private int footerHeight;

    public TitleMoveIndicator(Context context) {
        this(context, null);
    }

    public TitleMoveIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the row to the view's width when the titles are narrower.
        setFillViewport(true);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // LayoutParams here is the scroll view's own inherited type. The row's height matches the
        // view, so each title is full height.
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        footerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                context.getResources().getDisplayMetrics());
        footerPaint.setColor(selTabTextColor);
        // A ViewGroup skips onDraw unless this flag is cleared, and the underline is drawn there.
        setWillNotDraw(false);
    }

    public void setViewPager(ViewPager pager) {
        // Setting the same pager again returns without rebuilding; call notifyDataSetChanged for
        // that.
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            selectedIndex = pager.getCurrentItem();
        }
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        listener = pageChangeListener;
    }

    /** Builds the titles again from the pager's adapter. */
    public void notifyDataSetChanged() {
        // Existing titles are discarded first, so an absent pager or adapter leaves the row empty.
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            // An icon id of 0 means no icon for that page.
            if (iconAdapter != null && iconAdapter.getIconResId(i) != 0) {
                tab.setCompoundDrawablesWithIntrinsicBounds(iconAdapter.getIconResId(i), 0, 0, 0);
            }
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap moves the pager, whose onPageSelected then selects the tab again
                    // through this class's own listener.
                    setCurrentItem(index);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(tabMarginLeft, tabMarginTop, tabMarginRight, tabMarginBottom);
            tabLayout.addView(tab, params);
        }
        // Keeps the selection inside the new page count: selection 5 with 3 pages becomes 2, and 0
        // pages gives 0.
        if (selectedIndex >= adapter.getCount()) {
            selectedIndex = Math.max(0, adapter.getCount() - 1);
        }
        scrollPosition = selectedIndex;
        scrollOffset = 0;
        updateTabStyles();
        requestLayout();
    }

    public void refreshTabs() {
        notifyDataSetChanged();
    }

    /** Shows the page of this title. */
    public void setCurrentItem(int item) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
        // Selects even without a pager, so the row can be driven on its own.
        selectTab(item);
    }

    /** Marks the title as selected and scrolls it into view, without changing the page. */
    public void selectTab(int item) {
        selectedIndex = item;
        scrollPosition = item;
        scrollOffset = 0;
        updateTabStyles();
        scrollToTab(item);
        invalidate();
    }

    public View getTabView(int index) {
        return index >= 0 && index < tabLayout.getChildCount() ? tabLayout.getChildAt(index) : null;
    }

    /** Margins around each title; a null value keeps the margin as it is. */
    public void setTabMargin(Integer left, Integer top, Integer right, Integer bottom) {
        if (left != null) {
            tabMarginLeft = left;
        }
        if (top != null) {
            tabMarginTop = top;
        }
        if (right != null) {
            tabMarginRight = right;
        }
        if (bottom != null) {
            tabMarginBottom = bottom;
        }
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabLayout.getChildAt(i).getLayoutParams();
            // Existing titles get the new margins here. Titles built later take them from the
            // fields in notifyDataSetChanged.
            params.setMargins(tabMarginLeft, tabMarginTop, tabMarginRight, tabMarginBottom);
        }
        requestLayout();
    }

    public void setTabTextColor(int color) {
        tabTextColor = color;
        updateTabStyles();
    }

    public void setSelTabTextColor(int color) {
        selTabTextColor = color;
        footerPaint.setColor(color);
        updateTabStyles();
    }

    /** Title text size in sp. */
    public void setTabTextSize(float size) {
        tabTextSize = size;
        updateTabStyles();
    }

    /** Selected title text size in sp. */
    public void setSelTabTextSize(float size) {
        selTabTextSize = size;
        updateTabStyles();
    }

    public void setFootPadding(int padding) {
        footPadding = padding;
        invalidate();
    }

    public void setFooterTopOffx(int offset) {
        footerTopOffx = offset;
        invalidate();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            // Every child is taken to be a TextView, which holds because notifyDataSetChanged is
            // the only code here that adds children.
            TextView tab = (TextView) tabLayout.getChildAt(i);
            boolean selected = i == selectedIndex;
            tab.setTextColor(selected ? selTabTextColor : tabTextColor);
            // Sizes are in sp, so they follow the user's font scale.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? selTabTextSize : tabTextSize);
            tab.setSelected(selected);
        }
    }

    private void scrollToTab(int index) {
        View tab = getTabView(index);
        if (tab == null) {
            return;
        }
        // Centres the title in the view: a title at left 400 and width 100 in a 300px view gives
        // 400 - 100 = 300. A negative target near the start is clamped to 0.
        int target = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
        smoothScrollTo(Math.max(0, target), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The underline follows scrollPosition rather than selectedIndex, so it tracks the finger
        // during a swipe.
        View tab = getTabView(scrollPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft() + footPadding;
        float right = tab.getRight() - footPadding;
        View next = getTabView(scrollPosition + 1);
        if (next != null && scrollOffset > 0) {
            // Moves both ends part of the way toward the next title. With footPadding 10, a title
            // spanning 0 to 100, the next spanning 100 to 240 and offset 0.5, the line runs from
            // 60 to 160.
            left += (next.getLeft() + footPadding - left) * scrollOffset;
            right += (next.getRight() - footPadding - right) * scrollOffset;
        }
        // footerTopOffx lifts the line off the bottom edge, and footerHeight is its thickness
        // above that point.
        float bottom = getHeight() - footerTopOffx;
        canvas.drawRect(left, bottom - footerHeight, right, bottom, footerPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only the underline moves during a scroll. Styles and the scroll position change when a
        // page is selected.
        scrollPosition = position;
        scrollOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Selecting first lets the forwarded listener see the title already updated.
        selectTab(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
