/*
 * Fragment pager adapter driven by a list of TabPageMetaData. getItem creates each page's
 * fragment, writes "_page_key" and "_page_position" into its arguments, and caches it by position.
 * Item ids come from the key's hash, so the pager's fragment tags follow keys rather than
 * positions. After setTabs, getItemPosition compares the stored key and position with the new list
 * to report each page as unchanged, moved or gone. Pages flagged for recreation are removed in
 * destroyItem instead of detached, so the pager creates a new instance for them.
 */
package com.tencent.dslist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<TabPageMetaData> tabs = new ArrayList<>();
    /**
     * Position to the fragment last created by getItem there; entries are overwritten by later
     * creations but not removed when pages are destroyed.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();

    private final FragmentManager fragmentManager;

    public SimpleFragmentPagerAdapter(final FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        final Fragment fragment = (Fragment) object;
        final Bundle args = fragment.getArguments();
        // Fragments without arguments, or whose key is no longer listed, take the default detach
        // path.
        final int i = args != null ? indexOfPageKey(args.getString("_page_key")) : -1;
        if (i >= 0 && tabs.get(i).isNeedRecreated()) {
            // Remove rather than detach, so instantiateItem finds no fragment by tag and calls getItem.
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            // Runs the removal at once so it has finished before the pager next instantiates a
            // page.
            fragmentManager.executePendingTransactions();
        } else {
            super.destroyItem(container, position, object);
        }
    }

    public void setTabs(final List<TabPageMetaData> pages) {
        tabs.clear();
        if (pages != null) {
            tabs.addAll(pages);
        }
        // Prompts the pager to ask getItemPosition about each live fragment against the new tabs.
        notifyDataSetChanged();
    }

    public List<TabPageMetaData> getTabs() {
        return tabs;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if (position >=0 && position < tabs.size()) {
            final TabPageMetaData page = tabs.get(position);
            try {
                fragment = page.clazz.newInstance();
                // The page's own args bundle is reused and written into; the key lets later calls
                // find the page regardless of its position.
                page.args.putString("_page_key", page.key);
                page.args.putInt("_page_position", position);
                fragment.setArguments(page.args);
                // Clearing the flag stops getItemPosition and destroyItem from treating the new
                // instance as needing recreation.
                page.clearNeedRecreated();
                fragments.put(position, fragment);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public long getItemId(final int position) {
        // FragmentPagerAdapter uses this id in its fragment tag, so a page that changes position
        // is found again by key; out-of-range positions give 0.
        return position >= 0 && position < tabs.size() ? tabs.get(position).key.hashCode() : 0;
    }

    @Override
    public int getItemPosition(final Object object) {
        int position = -1;
        final Fragment fragment = (Fragment) object;
        final Bundle args = fragment.getArguments();
        final String key = args.getString("_page_key");
        final int pos = args.getInt("_page_position");
        final int i = indexOfPageKey(key);
        // A key missing from the new tabs gives POSITION_NONE, which makes the pager destroy the
        // fragment.
        if (i < 0) {
            position = POSITION_NONE;
        } else {
            final TabPageMetaData page = tabs.get(i);
            if (page.isNeedRecreated()) {
                position = POSITION_NONE;
            } else if (i == pos) {
                position = POSITION_UNCHANGED;
            } else {
                // the page moved: remember and report its new index
                position = i;
                args.putInt("_page_position", i);
            }
        }
        return position;
    }

    private int indexOfPageKey(final String key) {
        for (int i = 0; i < tabs.size(); ++i) {
            // The first match wins, so a duplicate key always resolves to its earliest position.
            if (tabs.get(i).key.equals(key)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position >=0 && position < tabs.size() ? tabs.get(position).pageTitle : null;
    }

    /**
     * Returns null when getItem has not created a fragment for that position.
     */
    public Fragment getCachedFragment(final int position) {
        return fragments.get(position, null);
    }
}
