/*
 * Drives a floating copy of the pull-to-refresh header. attachHeader hides the children of the
 * stock loading layout, keeps its pull image and inflates a replacement view whose placeholder is
 * sized to the floating header's height. The pull, release, refreshing and reset callbacks then
 * show or hide that view and switch its text and animation. On scroll, it derives an offset from
 * where the list's top child sits, clamps it to the header height and pushes it to the floating
 * header and to any scroll listeners. Until attachHeader runs, the callbacks that check for the
 * floating view do nothing.
 */
package com.handmark.pulltorefresh.floating_header;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.tencent.common.log.TLog;
import com.tencent.wegame.framework_pulltorefresh.R;

import java.util.ArrayList;
import java.util.List;

public class FloatingHeaderPullRefreshImpl {
    private FloatingHeader floatingHeader;
    private LoadingLayout headerLayout;
    private ImageView refreshImage;
    private TextView refreshText;
    private List<FloatingHeaderScrollView.FloatHeaderScrollListener> scrollListeners;
    /**
     * Read from the ptrFloatingHeaderLoadingVisible attribute. When false, the pull, release and
     * refreshing callbacks leave the floating view hidden.
     */
    private boolean loadingVisible = true;
    private ImageView pullImage;
    private View floatingView;
    private View placeholderView;
    /**
     * Cached ancestor of the floating view that sits directly inside the refreshable view; found
     * once, then reused.
     */
    private View scrollChild;
    private boolean scrollEnabled = true;
    private PullToRefreshBase pullToRefreshView;
    /**
     * Resource ids read from attributes, where 0 means unset: the default placeholder layout is
     * used, and the refresh image keeps its drawable.
     */
    private int headerStartDrawableRes;
    private int headerLayoutRes;

    public FloatingHeaderPullRefreshImpl(PullToRefreshBase view, AttributeSet attrs) {
        this.pullToRefreshView = view;
        // Without attributes, loadingVisible keeps its default of true, matching the attribute
        // default.
        if (attrs != null) {
            TypedArray typedArray = view.getContext().obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
            this.loadingVisible = typedArray.getBoolean(R.styleable.PullToRefresh_ptrFloatingHeaderLoadingVisible, true);
            this.headerStartDrawableRes = typedArray.getResourceId(R.styleable.PullToRefresh_ptrDrawableStart, 0);
            this.headerLayoutRes = typedArray.getResourceId(R.styleable.PullToRefresh_ptrHeaderLayout, 0);
            typedArray.recycle();
        }
    }

    /**
     * Binds the header and the stock loading layout and returns the new floating view. The offset
     * logic reads that view's position once a caller places it inside the refreshable view.
     */
    public View attachHeader(@NonNull FloatingHeader header, @NonNull LoadingLayout pullLayout) {
        this.floatingHeader = header;
        this.headerLayout = pullLayout;
        int childCount = pullLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = pullLayout.getChildAt(i);
            // The stock header's children are hidden (INVISIBLE) while keeping their space.
            // The floating view shows the loading UI instead.
            childAt.setVisibility(View.INVISIBLE);
        }
        // The stock pull image is kept so that onPull can move its drawable to the floating
        // refresh image.
        this.pullImage = (ImageView) pullLayout.findViewById(R.id.pull_to_refresh_image);
        this.floatingView = createHeaderView();
        // The floating view shares the stock header's background drawable object.
        this.floatingView.setBackgroundDrawable(pullLayout.getBackground());
        return this.floatingView;
    }

    public void setFloatingBackgroundColor(int color) {
        // placeholderView is created during attachHeader, in the same call that sets headerLayout,
        // so this one check covers both views.
        if (this.headerLayout == null) {
            TLog.e("FloatingHeaderPullRefreshImpl", "Floating header not bound yet !");
            return;
        }
        this.headerLayout.setBackgroundColor(color);
        this.placeholderView.setBackgroundColor(color);
    }

    public void onHeaderHeightChanged() {
        resizePlaceholder();
    }

    public void onScrollChanged() {
        // Skipped while the pull-to-refresh view's own scrollY is negative, and before any header
        // is attached.
        if (this.pullToRefreshView.getScrollY() < 0 || this.floatingHeader == null) {
            return;
        }
        int scrollOffset = computeScrollOffset();
        dispatchScroll(scrollOffset);
    }

    private int computeScrollOffset() {
        int headerHeight = this.floatingHeader.getHeaderHeight();
        View topChild = findTopChild();
        boolean topChildReady = topChild.getParent() != null;
        View refreshView = this.pullToRefreshView.getRealRefreshableView();
        // Three cases. If the top ancestor is attached and the refreshable view is a ScrollView,
        // its scrollY is used. If the ancestor is attached otherwise, minus its top is used, so a
        // child scrolled 30 px above gives 30. If it is not attached, the header height is used
        // when the refreshable view is a ViewGroup with children, otherwise 0.
        int offset = (!topChildReady || !(refreshView instanceof ScrollView)) ? topChildReady ? -topChild.getTop() : (!(refreshView instanceof ViewGroup) || ((ViewGroup) refreshView).getChildCount() <= 0) ? 0 : headerHeight : refreshView.getScrollY();
        // Clamped to 0..headerHeight; for example, a header height of 120 with an offset of 300
        // gives 120.
        if (offset < 0) {
            offset = 0;
        } else if (offset > headerHeight) {
            offset = headerHeight;
        }
        return offset;
    }

    public int getScroll() {
        return computeScrollOffset();
    }

    /**
     * While scrolling is disabled nothing is pushed, so the header keeps its last offset.
     */
    private void dispatchScroll(int offset) {
        if (this.scrollEnabled) {
            this.floatingHeader.updateFloatHeaderScroll(offset);
            if (this.scrollListeners != null) {
                for (FloatingHeaderScrollView.FloatHeaderScrollListener listener : this.scrollListeners) {
                    listener.onFloatHeaderScrolled(this.floatingHeader, offset);
                }
            }
        }
    }

    private View findTopChild() {
        if (this.scrollChild == null) {
            View refreshView = this.pullToRefreshView.getRealRefreshableView();
            View current = this.floatingView;
            // Walks up from the floating view until the parent is the refreshable view or there is
            // no parent. If the floating view has no parent yet, the cached result is the floating
            // view itself, and it is kept afterwards.
            while (current.getParent() != null && current.getParent() != refreshView) {
                current = (View) current.getParent();
            }
            this.scrollChild = current;
        }
        return this.scrollChild;
    }

    private void resizePlaceholder() {
        if (this.floatingHeader != null) {
            // Any exception, for example from null layout params, is printed and swallowed, so a
            // height change does not throw to its caller.
            try {
                ViewGroup.LayoutParams lp = this.placeholderView.getLayoutParams();
                lp.height = this.floatingHeader.getHeaderHeight();
                this.placeholderView.requestLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the floating view, stops its animation and restores the pull label.
     */
    public void resetHeader() {
        if (this.floatingView != null) {
            this.floatingView.setVisibility(View.INVISIBLE);
            Drawable ad = this.refreshImage.getDrawable();
            if (ad != null && (ad instanceof AnimationDrawable)) {
                ((AnimationDrawable) ad).stop();
            }
            this.refreshText.setText(R.string.pull_to_refresh_pull_label);
        }
    }

    public void onPull() {
        if (this.floatingView != null && this.loadingVisible) {
            this.floatingView.setVisibility(View.VISIBLE);
            // Only pulls from the start update the image and the text; the visibility change
            // applies in any mode.
            if (getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                // On the first pull, the stock image's drawable is moved into the floating refresh
                // image and cleared from the stock view. It is mutated first so its state is
                // independent. Later pulls keep it where it is.
                if (this.refreshImage.getDrawable() == null) {
                    Drawable drawable = this.pullImage.getDrawable();
                    this.refreshImage.setImageDrawable(drawable == null ? null : drawable.mutate());
                    this.pullImage.setImageDrawable(null);
                }
                this.refreshText.setText(R.string.pull_to_refresh_pull_label);
            }
        }
    }

    public void onRelease() {
        if (this.floatingView != null && this.loadingVisible) {
            this.floatingView.setVisibility(View.VISIBLE);
            if (getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                this.refreshText.setText(R.string.pull_to_refresh_release_label);
            }
        }
    }

    public void showRefreshing() {
        if (this.floatingView != null && this.loadingVisible) {
            this.floatingView.setVisibility(View.VISIBLE);
            // The refreshing text depends on the configured mode showing a header, not on the
            // current mode used by onPull and onRelease.
            if (getMode().showHeaderLoadingLayout()) {
                this.refreshText.setText(R.string.pull_to_refresh_refreshing_label);
            }
            Drawable ad = this.refreshImage.getDrawable();
            if (ad != null && (ad instanceof AnimationDrawable)) {
                ((AnimationDrawable) ad).start();
            }
        }
    }

    private PullToRefreshBase.Mode getCurrentMode() {
        return this.pullToRefreshView.getCurrentMode();
    }

    private PullToRefreshBase.Mode getMode() {
        return this.pullToRefreshView.getMode();
    }

    public void setHeaderBackgroundColor(int color) {
        if (this.floatingView != null) {
            this.floatingView.setBackgroundColor(color);
        }
    }

    /**
     * The list is created on the first add; listeners already present by equals are ignored.
     */
    public void addScrollListener(FloatingHeaderScrollView.FloatHeaderScrollListener listener) {
        if (this.scrollListeners == null) {
            this.scrollListeners = new ArrayList<>();
        }
        if (!this.scrollListeners.contains(listener)) {
            this.scrollListeners.add(listener);
        }
    }

    public void removeScrollListener(FloatingHeaderScrollView.FloatHeaderScrollListener l) {
        if (this.scrollListeners != null) {
            this.scrollListeners.remove(l);
        }
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public void saveState(Bundle outState) {
    }

    public void restoreState(Bundle outState) {
    }

    private View createHeaderView() {
        View headerView;
        Context ctx = this.pullToRefreshView.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Without a custom layout, the default placeholder layout is inflated and its placeholder
        // child is found by id. With a custom layout, that layout is inflated into a new
        // FrameLayout, which becomes the placeholder and is wrapped in a second FrameLayout.
        if (this.headerLayoutRes == 0) {
            headerView = inflater.inflate(R.layout.float_header_pull_refresh_placeholder, (ViewGroup) null, false);
            this.placeholderView = headerView.findViewById(R.id.placeholder);
        } else {
            this.placeholderView = new FrameLayout(ctx);
            inflater.inflate(this.headerLayoutRes, (ViewGroup) this.placeholderView);
            ViewGroup vg = (ViewGroup) this.placeholderView;
            View child = vg.getChildAt(0);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
            // The content stays at the bottom as the placeholder grows to
            // the header height.
            lp.gravity = Gravity.BOTTOM;
            child.requestLayout();
            ViewGroup container = new FrameLayout(ctx);
            container.addView(this.placeholderView);
            headerView = container;
        }
        // Both layout choices must provide the pull_to_refresh_image and pull_to_refresh_text ids,
        // which the state callbacks use without null checks.
        this.refreshImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
        if (this.headerStartDrawableRes != 0) {
            this.refreshImage.setImageDrawable(ctx.getResources().getDrawable(this.headerStartDrawableRes));
        }
        this.refreshText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
        // floatingHeader was set at the start of attachHeader, so its height is known here. The
        // view then starts hidden until a pull, release or refreshing callback shows it.
        resizePlaceholder();
        headerView.setVisibility(View.INVISIBLE);
        return headerView;
    }

    public FloatingHeader getFloatingHeader() {
        return this.floatingHeader;
    }
}
