/*
 * Opens and closes groups while the group's on-screen child rows slide by their own height and
 * fade. Opening expands at once and starts the animations in a posted runnable, after the new rows
 * exist. Closing animates the rows first and collapses the group when the last row's animation
 * ends. Rows are found by mapping each attached view to a packed position, so rows scrolled off
 * screen are not animated.
 */
package com.tencent.component.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list whose groups can open and close with their child rows sliding in or out.
 * Its adapter is an {@link AnimatedExpandableListAdapter}.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    /**
     * Length in milliseconds of every row animation, both in and out.
     */
    private static final long DURATION = 250;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adapter of an {@link AnimatedExpandableListView}: it gives its child rows through
     * getRealChildView and getRealChildrenCount.
     */
    public abstract static class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        /**
         * final, so subclasses supply rows and their count only through the two abstract real
         * methods.
         */
        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                       ViewGroup parent) {
            return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }

    /**
     * Opens the group; once laid out, its visible child rows slide down and fade in.
     */
    public boolean expandGroupWithAnimation(final int groupPosition) {
        // The group's child views do not exist until the next layout, so the rows are collected
        // inside the posted runnable and not here.
        boolean expanded = expandGroup(groupPosition);
        post(new Runnable() {
            @Override
            public void run() {
                for (View child : visibleChildRows(groupPosition)) {
                    // Each row starts one full height above its place, read after layout, and
                    // moves down into it.
                    child.startAnimation(rowAnimation(child.getHeight(), true, null));
                }
            }
        });
        return expanded;
    }

    /**
     * Slides the group's visible child rows up and out, then closes the group.
     */
    public boolean collapseGroupWithAnimation(final int groupPosition) {
        java.util.List<View> rows = visibleChildRows(groupPosition);
        // With no child rows on screen there is nothing to wait for, so the group closes at once.
        if (rows.isEmpty()) {
            return collapseGroup(groupPosition);
        }
        Runnable collapse = new Runnable() {
            // Keeps collapseGroup from running twice if the end callback comes more than once.
            private boolean done;

            @Override
            public void run() {
                if (!done) {
                    done = true;
                    collapseGroup(groupPosition);
                }
            }
        };
        for (int i = 0; i < rows.size(); i++) {
            View child = rows.get(i);
            // Only the last row carries the collapse callback; all rows start in this loop with
            // one duration, so it ends with the others.
            child.startAnimation(rowAnimation(child.getHeight(), false, i == rows.size() - 1 ? collapse : null));
        }
        // true is returned before the group has actually closed, because closing waits for the
        // animation.
        return true;
    }

    private java.util.List<View> visibleChildRows(int groupPosition) {
        java.util.List<View> rows = new java.util.ArrayList<>();
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            // Child index i is flat position first + i, and that is turned into a packed group and
            // child position so only this group's child rows are kept.
            long packed = getExpandableListPosition(first + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(packed) == groupPosition) {
                rows.add(getChildAt(i));
            }
        }
        return rows;
    }

    private static Animation rowAnimation(int height, boolean in, final Runnable onEnd) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(in ? new TranslateAnimation(0, 0, -height, 0) : new TranslateAnimation(0, 0, 0, -height));
        set.addAnimation(in ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f));
        set.setDuration(DURATION);
        if (onEnd != null) {
            // Keeps the faded, moved-up state applied after the end until collapseGroup lays the
            // list out again.
            set.setFillAfter(true);
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    onEnd.run();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        return set;
    }
}
