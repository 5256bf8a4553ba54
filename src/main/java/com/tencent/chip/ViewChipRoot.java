/*
 * Root group chip of a tree; it is its own parent, and its view is a container instead of an
 * inflated layout. By default that container is a RootContainer which, on its first addView,
 * removes itself, inserts the added view at its old index with the given params and makes its
 * former parent the root's view, so later children are added there directly.
 */
package com.tencent.chip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ViewChipRoot extends GroupViewChip
{
    private boolean useOwnContainer = true;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return createContainer(inflater, container);
    }

    public ViewChipRoot(Context context, AttributeSet attrs) {
        super(context, attrs);
        setParent(this);
    }

    public ViewChipRoot(Context context) {
        this(context, null);
    }

    protected ViewGroup createContainer(LayoutInflater inflater, ViewGroup container) {
        return useOwnContainer ? new RootContainer(getContext()) : new FrameLayout(getContext());
    }

    // Placeholder that swaps itself out for the first child added to it.
    private class RootContainer extends FrameLayout
    {

        public RootContainer(Context context) {
            super(context);
        }

        @Override
        public void addView(View child, int index, ViewGroup.LayoutParams params) {
            if (getChildCount() > 0) {
                throw new IllegalStateException("Only one view should be added to root !");
            }

            // The container must already sit inside a parent when the first view arrives, or
            // getParent returns null here.
            ViewGroup arcWebParent = ((ViewGroup) getParent());
            int containerIndex = arcWebParent.indexOfChild(RootContainer.this);
            arcWebParent.removeView(RootContainer.this);
            arcWebParent.addView(child, containerIndex, params);

            ViewChipRoot.this.view = arcWebParent;
        }
    }
}
