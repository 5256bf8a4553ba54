/*
 * Binds a list of Tab objects to a ViewPager and a NewsScrollPageIndicator. attachTo must run
 * first: it installs a state pager adapter that builds a page's fragment from the tab's
 * getFragment. The adapter stamps that fragment with its position through TabIndex and keeps weak
 * references to live fragments. setTabsAt does nothing until the helper is attached. Replacing the
 * tabs flags every old position in refreshFlags, so getItemPosition returns POSITION_NONE for old
 * pages and the pager rebuilds them. getItem clears the flag as each new fragment is made. Page
 * selection updates the tabs' selected state and the indicator, then informs the listener.
 */
package com.tencent.qt.sns.activity.info.ex;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;

import com.tencent.common.base.FragmentEx;
import com.tencent.common.base.FragmentStatePagerAdapterEx;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.TabIndex;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Tab 切换帮助类
 */
public class CFTabHelper<T extends FragmentEx & TabIndex> {
    /**
     * Called from onPageSelected with the page position and its Tab; setTabsAt never calls it
     * directly.
     */
    public interface Listener {
        void onTabSelected(int index, Tab tab);
    }

    /**
     * Mirrors the adapter's instantiateItem and destroyItem calls, keyed by page position.
     */
    public interface OnFragmentListener {
        void onFragmentRemoved(int position);
        void onFragmentAdded(int position, Fragment fragment);
    }

    private NewsScrollPageIndicator indicator;
    private ViewPager viewPager;
    private List<? extends Tab<T>> tabs = new ArrayList<Tab<T>>();
    private Listener listener;
    /**
     * Guards setTabsAt, which needs the viewPager set by attachTo.
     */
    private boolean attached;
    private int currentIndex;

    /**
     * Keyed by fragment index: true means the fragment at that index came from a replaced tab list
     * and must be dropped by the pager.
     */
    private SparseBooleanArray refreshFlags = new SparseBooleanArray();

    /**
     * Weak references so the helper does not hold fragments the pager has destroyed. getFragment
     * returns null for positions that were never instantiated or whose fragment is gone.
     */
    private SparseArray<WeakReference<Fragment>> fragmentRefs = new SparseArray<WeakReference<Fragment>>();

    private OnFragmentListener fragmentListener;

    public void attachTo(NewsScrollPageIndicator indicator, ViewPager viewPager, FragmentManager fm) {
        attached = true;

        this.indicator = indicator;
        this.viewPager = viewPager;

        viewPager.setAdapter(new FragmentStatePagerAdapterEx(fm) {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Records the fragment under its page position and notifies the fragment listener
                // before handing it to the pager.
                Fragment item = (Fragment) super.instantiateItem(container, position);
                addFragment(item, position);

                return item;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The record is removed before super destroys the page.
                removeFragment(position);

                super.destroyItem(container, position, object);
            }

            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                // Positions outside the tab list yield a null fragment.
                if (position >= 0 && position < tabs.size()) {
                    fragment = tabs.get(position).getFragment();

                    if (fragment != null) {
                        // The cast holds because T is bounded by TabIndex. The index is set to the
                        // position, so new fragment 2 gets index 2 and its refresh flag is
                        // cleared.
                        TabIndex tabIndex = (TabIndex) fragment;
                        tabIndex.setIndex(position);

                        int fragmentIndex = tabIndex.getIndex();
                        refreshFlags.delete(fragmentIndex);
                    }
                }

                return fragment;
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public int getItemPosition(Object object) {
                // Unflagged pages and objects that are not TabIndex fall back to the base
                // adapter's answer.
                if (object instanceof TabIndex) {
                    TabIndex tabIndex = (TabIndex) object;
                    int fragmentIndex = tabIndex.getIndex();

                    if (refreshFlags.get(fragmentIndex, false)) {
                        return POSITION_NONE;
                    }
                }

                return super.getItemPosition(object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selection state and the indicator are updated before the listener runs, so the
                // listener sees the new current tab.
                updateSelection(position);

                notifyTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void notifyTabSelected(int index) {
        // Out-of-range positions are ignored, as after the tabs have been replaced by a shorter
        // list.
        if (listener != null && index >= 0 && index < tabs.size()) {
            listener.onTabSelected(index, tabs.get(index));
        }
    }

    @NonNull
    public List<? extends Tab<T>> getTabs() {
        return tabs;
    }

    public void setTabs(List<? extends Tab<T>> tabs, NewsScrollPageIndicator.TabViewBuilder builder) {
        setTabsAt(tabs, builder, 0);
    }

    public void setTabsAt(List<? extends Tab<T>> tabs, NewsScrollPageIndicator.TabViewBuilder builder, int index) {
        if (!attached) return;

        // A null list is treated as empty, which removes all pages.
        if (tabs == null) tabs = new ArrayList<Tab<T>>();
        // Flags use the old tab count before replacement. For example, going from 3 tabs to 2
        // flags indices 0, 1 and 2, and getItem then clears 0 and 1.
        for (int i = 0; i < this.tabs.size(); ++i) {
            refreshFlags.put(i, true);
        }
        // Copied into a new list, so later changes to the caller's list do not reach the adapter.
        this.tabs = new ArrayList<Tab<T>>(tabs);
        viewPager.getAdapter().notifyDataSetChanged();

        if (indicator != null) {
            // The indicator's count uses this snapshot of the tab list, while getCurrentItem reads
            // the live currentIndex.
            final List<? extends Tab<T>> currentTabs = this.tabs;
            indicator.setTabViewPager(new NewsScrollPageIndicator.TabViewPager() {
                @Override
                public int getCurrentItem() {
                    return getCurrentTab();
                }

                @Override
                public void setCurrentItem(int index, boolean smoothScroll) {
                    viewPager.setCurrentItem(index, smoothScroll);
                }

                @Override
                public int getCount() {
                    return currentTabs.size();
                }
            });
            indicator.setTabViewBuilder(builder);

        }

        // updateSelection marks the tab selected, which can fire the tab's event report, and then
        // the pager is moved to the same index.
        updateSelection(index);
        setCurrentTab(index);
        if (!tabs.isEmpty()) {
            // Keeps every page alive off-screen; for example, 4 tabs set a limit of 3.
            viewPager.setOffscreenPageLimit(tabs.size() - 1);
        }
    }

    /**
     * Each tab is told whether it is the one at index. An index beyond the list selects none but
     * is still stored as current.
     */
    private void updateSelection(int index) {
        for (int i = 0; i < tabs.size(); ++i) {
            Tab tab = tabs.get(i);
            tab.setSelected(i == index);
        }

        this.currentIndex = index;
        if (indicator != null) {
            indicator.setCurrentItem(currentIndex);
        }
    }


    /**
     * Moves the pager and indicator but does not change each tab's selected state; that happens in
     * updateSelection.
     */
    public void setCurrentTab(int index) {
        viewPager.setCurrentItem(index);
        currentIndex = index;
        if (null != indicator)
            indicator.setCurrentItem(currentIndex);
    }

    public int getCurrentTab() {
        return currentIndex;
    }

    private void addFragment(Fragment fragment, int index) {
        fragmentRefs.put(index, new WeakReference<Fragment>(fragment));
        if (fragmentListener != null) fragmentListener.onFragmentAdded(index, fragment);
    }

    private void removeFragment(int index) {
        fragmentRefs.remove(index);
        if (fragmentListener != null) fragmentListener.onFragmentRemoved(index);
    }

    public Fragment getFragment(int index) {
        WeakReference<Fragment> ref = fragmentRefs.get(index);
        return ref != null ? ref.get() : null;
    }

    public void setFragmentListener(OnFragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }
}
