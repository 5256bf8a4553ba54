/*
 * Horizontal strip of tabs fed by an IndicatorHostInterface, which supplies the tab count and
 * receives selection changes. setHost rebuilds all tabs through the subclass's createTab, and
 * addTab wires each tab to the shared click listener. setCurrentItem marks the chosen tab selected
 * and posts a scroll that centers it. onMeasure caps each TabView's width from the available
 * width, and re-centers when an exactly sized width changes. The pending scroll Runnable is state
 * shared between scrollToTab and the attach and detach callbacks.
 */
package com.tencent.qt.sns.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.qt.sns.R;

/**
 * Horizontally scrolling tab strip that keeps the selected tab centered.
 */
public abstract class CustomScrollPageIndicator extends HorizontalScrollView {
	public static interface OnTabReselectedListener {
	}

	private class TabClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			// Only TabView children carry an index; clicks on any other view are ignored.
			if (view instanceof TabView) {
				TabView tabView = (TabView) view;
				int index = tabView.getIndex();
				// setCurrentItem already forwards the index to the host with smoothScroll true,
				// and the next line calls the host again with false, so the host receives two
				// calls per click.
				setCurrentItem(index,true);
				host.setCurrentItem(index,false);
			}
		}
	}

	private final OnClickListener tabClickListener = new TabClickListener();
	private final LinearLayout tabLayout;
	private IndicatorHostInterface host;
	private int currentItem = 0;

	private Runnable scrollRunnable;
    /**
     * Read from the first attribute of the styleable; it decides whether the tab row matches the
     * scroll view's width or wraps its tabs.
     */
    private boolean fillWidth = false;

    public CustomScrollPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
        // Attributes must be read before tabLayout is added, because the layout params chosen
        // below depend on fillWidth.
        readAttributes(attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context, null, R.attr.vpiTabPageIndicatorStyle);
        if(fillWidth) {
            addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

	public CustomScrollPageIndicator(Context context) {
		this(context, null);
	}

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomScrollPageIndicator);
        // index 0: fill width attribute
        fillWidth = a.getBoolean(0, false);
        a.recycle();
	}

	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An exact width makes the scroll view fill its viewport, so a few narrow tabs still
        // stretch across the whole width.
        final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);

		int childCount = tabLayout.getChildCount();
        int maxTabWidth = -1;
        // Per-tab width cap: two tabs may each take half the width, three or more take 40%, so
        // 1000 px gives 500 or 400. One tab or an unspecified width mode leaves -1, which TabView
        // treats as no cap.
        if (childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if (childCount > 2) {
                maxTabWidth = (int)(MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                maxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        }

        for (int i = 0; i < childCount; i++) {
            View child = tabLayout.getChildAt(i);
            if (child instanceof TabView) {
                TabView widget = (TabView)child;
                widget.setMaxTabWidth(maxTabWidth);
            }
        }

        // The width from before this pass is kept so a change can be detected after super
        // measures.
        final int oldWidth = getMeasuredWidth();


        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int newWidth = getMeasuredWidth();
        // Re-centering happens only in exact mode, when the measured width differs from the
        // previous pass.
        if (lockedExpanded && oldWidth != newWidth) {
            // Recenter the tab display if we're at a new (scrolled) position
            setCurrentItem(currentItem);
        }
	}

	/**
	 * The position must index an existing child, since the posted Runnable reads that view's left
	 * and width.
	 */
	private void scrollToTab(int position) {
		final View tabView = tabLayout.getChildAt(position);

		// Any earlier pending scroll is cancelled, so only the latest selection is scrolled to.
		if (scrollRunnable != null) {
			removeCallbacks(scrollRunnable);
		}

		// Posting defers the math until after layout, when the tab's position is known. For
		// example, a 600-wide strip and a 200-wide tab at left 900 scroll to 900 - 200 = 700,
		// which puts the tab's center at the strip's center.
		scrollRunnable = new Runnable() {
			public void run() {
				final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
				// Clearing the field marks the scroll as done, so a later attach does not repost
				// it.
				scrollRunnable = null;
			}
		};

		post(scrollRunnable);
	}

	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A scroll requested while detached, or cancelled by detaching, is posted again once the
		// view is back in a window.
		if (scrollRunnable != null) {
			post(scrollRunnable);
		}
	}

	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The pending scroll is removed but the field is kept, so onAttachedToWindow can repost
		// it.
		if (scrollRunnable != null) {
			removeCallbacks(scrollRunnable);
		}
	}

	public void setCurrentItem(int position) {
		setCurrentItem(position, false);
	}

	public TabView getTabView(int index) {
        // Indexes at or past the child count give null; any other child is cast to TabView.
        return index >= tabLayout.getChildCount() ? null : (TabView)tabLayout.getChildAt(index);
    }

    public void setCurrentItem(int position, boolean smoothScroll) {
        // The host != this check stops a subclass that is its own host from calling itself again.
        if(host != null && host != this) {
            host.setCurrentItem(position, smoothScroll);
        }

        // The position is stored even when it matches no child; then no tab is selected and no
        // scroll is posted.
        currentItem = position;
		final int tabCount = tabLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View child = tabLayout.getChildAt(i);
			final boolean isSelected = (i == position);
			child.setSelected(isSelected);
			if (isSelected) {
				scrollToTab(position);
			}

            if (child instanceof TabView) {
                ((TabView) child).setTabSelected(isSelected);
            }
		}
	}

	public void setHost(IndicatorHostInterface host) {
		this.host = host;

		tabLayout.removeAllViews();
		// Tabs are cleared first, so a null or empty host leaves an empty strip with no selection
		// change.
		if (host == null || host.getTotalCount() == 0) {
			return;
		}

		for (int i = 0; i < host.getTotalCount(); i++) {
			addTab(i);
		}

        // The previous selection is kept while in range, otherwise tab 0 is used; e.g. currentItem
        // 5 with 3 tabs resets to 0. This call also forwards the selection to the new host.
        setCurrentItem(currentItem + 1 > host.getTotalCount() ? 0 : currentItem);

		requestLayout();
	}

	protected void addTab(int index) {
		TabView tabView = createTab(index);
		// A subclass may return null to skip an index; the other tabs keep their original indexes,
		// so child position and tab index can then differ.
		if (tabView == null) {
			return;
		}

		tabView.setIndex(index);
		tabView.setFocusable(true);
		tabView.setOnClickListener(tabClickListener);
		tabView.setClickable(true);

		// Layout params the subclass already set on the view are kept, and they must be
		// LinearLayout.LayoutParams for this cast.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
		if (params == null) {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		}

		tabLayout.addView(tabView, params);
	}

	protected abstract TabView createTab(int index);

	public interface IndicatorHostInterface {
		public int getTotalCount();

		public void setCurrentItem(int index, boolean smoothScroll);
	}

    /**
     * Base tab view that is measured at its natural width, then measured again at exactly
     * maxTabWidth when that cap is positive and smaller.
     */
    public static class TabView extends RelativeLayout {
        private int index;
        private int maxTabWidth;

        public TabView(Context context) {
            this(context, null);
        }

        public TabView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        void setMaxTabWidth(int wid) {
            maxTabWidth = wid;
        }

        @Override
        public void onMeasure(int origWidthMeasureSpec, int origHeightMeasureSpec) {
            super.onMeasure(origWidthMeasureSpec, origHeightMeasureSpec);

            // Example: a natural width of 600 with a cap of 400 triggers a second measure at
            // exactly 400; a cap of -1 skips it.
            if (maxTabWidth > 0 && getMeasuredWidth() > maxTabWidth) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(maxTabWidth, MeasureSpec.EXACTLY), origHeightMeasureSpec);
            }
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return this.index;
        }

        /**
         * setCurrentItem calls this on every tab with its selection state; it is empty here and
         * can be overridden to restyle the tab.
         */
        protected void setTabSelected(boolean selected) {

        }
    }
}
