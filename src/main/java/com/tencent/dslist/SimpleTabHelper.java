/*
 * Keeps a row of SimpleTab views in a LinearLayout in step with the pages of a ViewPager. attach
 * must come first. It stores the container and spacing mode, sets a new SimpleFragmentPagerAdapter
 * on the pager, and listens for page selection; setTabs does nothing until then. setTabs rebuilds
 * the tab views and spacers, passes the page metadata to the adapter, and selects the initial
 * index. Tab clicks move the pager through selectTab. The page listener then updates each tab's
 * selected state and notifies the Listener with the old and new indices and tabs, using the shared
 * currentIndex.
 */
package com.tencent.dslist;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SimpleTabHelper<T extends SimpleTab> {

    /**
     * Spacing is made of empty views with zero size and weight 1, so they share the row's free
     * width equally.
     */
    public enum SpacingMode {
        SM_NONE,
        SM_UNIFORM_SPACING,                 // uniform spacing between tabs
        SM_UNIFORM_SPACING_WITH_BOTH_SIDE,  // uniform spacing between tabs, and leaving spacing on both sides.
    }

    public interface Listener<T extends SimpleTab> {
        void onTabSelected(int oldIndex, T oldTab, int newIndex, T newTab);
    }

    private Context context;
    private LinearLayout container;
    private ViewPager viewPager;
    private SimpleFragmentPagerAdapter pagerAdapter;

    private int currentIndex;
    /**
     * Set by attach; setTabs is ignored while false.
     */
    private boolean attached;

    private SpacingMode spacingMode = SpacingMode.SM_NONE;

    private List<T> tabs = new ArrayList<>();
    private Listener<T> listener;

    public void attach(final Context context, final LinearLayout container, final SpacingMode spacingMode, final ViewPager viewPager, final FragmentManager fm) {
        attached = true;
        this.context = context;
        this.container = container;
        // A null mode falls back to SM_NONE, which adds no spacers.
        this.spacingMode = spacingMode != null ? spacingMode : SpacingMode.SM_NONE;
        this.viewPager = viewPager;
        pagerAdapter = new SimpleFragmentPagerAdapter(fm);
        this.viewPager.setAdapter(pagerAdapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int i, final float v, final int i1) {
            }

            @Override
            public void onPageSelected(final int i) {
                // The old index is read before updateSelection overwrites currentIndex.
                final int oldIndex = getCurrentIndex();
                updateSelection(i);
                notifySelectionChanged(oldIndex, i);
            }

            @Override
            public void onPageScrollStateChanged(final int i) {
            }
        });
    }

    public void attach(final Context context, final LinearLayout container, final ViewPager viewPager, final FragmentManager fm) {
        attach(context, container, null, viewPager, fm);
    }

    public void setListener(final Listener<T> listener) {
        this.listener = listener;
    }

    private void notifySelectionChanged(final int oldIndex, final int newIndex) {
        // Notifies only when both indices fall inside tabs, so no callback fires while tabs is
        // empty.
        if (listener != null && oldIndex >= 0 && oldIndex < tabs.size() && newIndex >= 0 && newIndex < tabs.size()) {
            listener.onTabSelected(oldIndex, tabs.get(oldIndex), newIndex, tabs.get(newIndex));
        }
    }

    public void setTabs(final List<Pair<T, TabPageMetaData>> tabList, final int offscreenPageLimit, final int initialIndex) {
        if (attached) {
            // A null tabList gives null lists, which leaves tabs empty and hands the adapter an
            // empty page list.
            final List<T> pages = firstElements(tabList);
            final List<TabPageMetaData> metaDataList = secondElements(tabList);
            tabs.clear();
            if (pages != null) {
                tabs.addAll(pages);
            }
            container.removeAllViews();
            if (spacingMode == SpacingMode.SM_UNIFORM_SPACING_WITH_BOTH_SIDE) {
                // Leading spacer; with three tabs this mode yields spacer, tab, spacer, tab,
                // spacer, tab, spacer, while SM_UNIFORM_SPACING drops the two outer spacers.
                container.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1));
            }
            for (int i = 0; i < tabs.size(); ++i) {
                final T tab = tabs.get(i);
                // A final copy of i for the click listener, so each tab selects its own index.
                final int index = i;
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        selectTab(index);
                    }
                });
                final View view = tab.createView(context, container);
                container.addView(view);

                // Spacers go only between tabs, never after the last one.
                if (i != tabs.size() - 1 && (spacingMode == SpacingMode.SM_UNIFORM_SPACING || spacingMode == SpacingMode.SM_UNIFORM_SPACING_WITH_BOTH_SIDE)) {
                    container.addView(new View(context), new LinearLayout.LayoutParams(0, 0,  1));
                }
            }
            if (spacingMode == SpacingMode.SM_UNIFORM_SPACING_WITH_BOTH_SIDE) {
                container.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1));
            }
            pagerAdapter.setTabs(metaDataList);
            viewPager.setOffscreenPageLimit(offscreenPageLimit);
            // An out-of-range initialIndex falls back to 0; for example, 5 with three tabs selects
            // 0.
            final int index = initialIndex >= 0 && initialIndex < tabs.size() ? initialIndex : 0;
            // Marks the tab selected directly, so the highlight is set even if the pager raises no
            // onPageSelected for this index.
            updateSelection(index);
            selectTab(index);
        }
    }

    public void setTabs(final List<Pair<T, TabPageMetaData>> tabList, final int offscreenPageLimit) {
        setTabs(tabList, offscreenPageLimit, 0);
    }

    /**
     * Only tab i ends up selected, and i becomes currentIndex without any range check.
     */
    private void updateSelection(int i) {
        for (int j = 0; j < tabs.size(); ++j) {
            tabs.get(j).setSelected(j == i);
        }
        currentIndex = i;
    }

    /**
     * Moves the pager first, then records the index as current.
     */
    private void selectTab(final int index) {
        viewPager.setCurrentItem(index);
        currentIndex = index;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * A null list gives null; otherwise the first halves are returned in the same order.
     */
    private static <F, S> List<F> firstElements(final List<Pair<F, S>> list) {
        List<F> first = null;
        if (list == null) {
            first = null;
        } else {
            first = new ArrayList<>();
            for (final Pair<F, S> pair : list) {
                first.add(pair.first);
            }
        }
        return first;
    }

    /**
     * A null list gives null; otherwise the second halves are returned in the same order.
     */
    private static <F, S> List<S> secondElements(final List<Pair<F, S>> list) {
        List<S> second = null;
        if (list == null) {
            second = null;
        } else {
            second = new ArrayList<>();
            for (final Pair<F, S> pair : list) {
                second.add(pair.second);
            }
        }
        return second;
    }
}
