/*
 * A FragmentStatePagerAdapter subclass that catches and prints exceptions from restoreState and
 * destroyItem, so a failed state restore or item removal does not crash the pager. It also keeps a
 * reference to the last fragment made primary. instantiateItem and saveState only pass through to
 * the base class.
 */
package com.tencent.common.base;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

/**
 * 捕获restoreState和destroyItem异常的{@link FragmentStatePagerAdapter}
 *
 */
public abstract class FragmentStatePagerAdapterEx extends FragmentStatePagerAdapter {
    public FragmentStatePagerAdapterEx(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragmentObject = super.instantiateItem(container, position);
        return fragmentObject;
    }

    @Override
    public Parcelable saveState() {
        return super.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        try {
            super.restoreState(state, loader);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            super.destroyItem(container, position, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private Fragment primaryFragment;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The cast assumes every item came from the base adapter's instantiateItem, which returns
        // Fragments.
        Fragment currentFragment = ((Fragment)object);
        this.primaryFragment = currentFragment;
    }
}
