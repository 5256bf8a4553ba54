/*
 * GroupViewChip built from the floating_header_and_pagers layout. Each child goes either into the
 * floating header container or into the default container, chosen by the floatingHeaderEnabled
 * flag in that child's BuildParams. As FloatingHeaderHost, it hands the same InnerFloatingHeader
 * to every scroll view that asks. A global layout listener reports header height changes, and
 * scrolling shifts the header up through a negative top margin. onViewCreated must run before
 * getChildContainer, layout callbacks or scroll updates, since all of them use the headerView and
 * floatingHeader it sets.
 */
package com.tencent.chip.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.floating_header.BaseFloatingHeader;
import com.handmark.pulltorefresh.floating_header.FloatingHeader;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderHost;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderScrollView;
import com.tencent.chip.GroupViewChip;
import com.tencent.chip.R;
import com.tencent.chip.ViewChip;

/**
 * 一个带浮动头部的Chip。
 */
public class FloatingHeaderPagersChip extends GroupViewChip implements FloatingHeaderHost {

    public static class BuildParams extends GroupViewChip.BuildParams {

        private boolean floatingHeaderEnabled;

        public BuildParams() {
        }

        public BuildParams(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
            // Reads the _floating_header attribute, defaulting to false, so a child without it
            // stays in the regular container; recycle returns the TypedArray once the value is
            // read.
            TypedArray a = context
                    .obtainStyledAttributes(attributeSet, R.styleable.FloatingHeaderPagersChip);
            floatingHeaderEnabled = a
                    .getBoolean(R.styleable.FloatingHeaderPagersChip__floating_header, false);
            a.recycle();
        }
    }

    /**
     * Fires on every global layout of the header's tree, so the floating header learns the new
     * height after each relayout, not just the first one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            floatingHeader.notifyHeaderHeightChanged();
        }
    };

    private ViewGroup headerView;
    private InnerFloatingHeader floatingHeader;

    public FloatingHeaderPagersChip(Context context) {
        this(context, null);
    }

    public FloatingHeaderPagersChip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutRes(R.layout.floating_header_and_pagers);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        // The floating header is created before the listener is registered, because the listener
        // calls it on the next layout pass.
        floatingHeader = createFloatingHeader();
        headerView = (ViewGroup) view.findViewById(R.id.floating_header);
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @NonNull
    protected InnerFloatingHeader createFloatingHeader() {
        return new InnerFloatingHeader();
    }

    @Override
    protected ViewGroup getChildContainer(ViewChip child) {
        // Every child must carry this class's BuildParams, otherwise the cast throws
        // ClassCastException.
        BuildParams buildParams = (BuildParams) child.getBuildParams();
        return buildParams.floatingHeaderEnabled ? headerView : super.getChildContainer(child);
    }

    @Override
    protected void addChildView(ViewGroup container, ViewChip child, View view) {
        // ViewPagerChip放在最底层，浮动头部覆盖在其上
        if (child instanceof ViewPagerChip) {
            // Index 0 makes the pager draw first no matter when it is added relative to the header
            // children.
            container.addView(view, 0);
        } else {
            super.addChildView(container, child, view);
        }
    }

    @Override
    public FloatingHeader getFloatingHeader(FloatingHeaderScrollView scrollView, Object target) {
        return floatingHeader;
    }

    protected class InnerFloatingHeader extends BaseFloatingHeader {

        @Override
        public int getHeaderHeight() {
            return headerView.getHeight();
        }

        @Override
        public void updateFloatHeaderScroll(int scroll) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) headerView
                    .getLayoutParams();
            // With a header of 200 px, a scroll of 80 gives topMargin -80. A scroll of 300 is
            // capped at -200, which hides the header fully and moves it no further.
            layoutParams.topMargin = -Math.min(getHeaderHeight(), scroll);
            headerView.requestLayout();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // removeOnGlobalLayoutListener exists only from API 16, so the removal runs only on 16 and
        // up.
        if (Build.VERSION.SDK_INT >= 16) {
            removeLayoutListener();
        }
        // Cleared after the removal, because the removal uses this field to identify the listener.
        layoutListener = null;
    }

    @TargetApi(16)
    private void removeLayoutListener() {
        // headerView is still null if onViewCreated never ran.
        if (headerView != null) {
            headerView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }
}
