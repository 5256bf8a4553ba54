package com.tencent.qt.sns.ui.common.viewpager.headerscroll.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qt.sns.ui.common.viewpager.headerscroll.tools.ScrollableListener;

/**
 * A page under a collapsible header. The page's layout is placed in a frame together with an
 * empty view shown over it; the header host asks interceptTouch whether a touch scrolls the page.
 */
public abstract class BaseViewPagerFragment extends Fragment implements ScrollableListener {

    private EmptyView emptyView;
    private boolean viewDestroyed = true;

    protected abstract int getLayoutId();

    /**
     * Looks up the page's views in its inflated layout, before setupListView runs.
     */
    protected void injectViews(View view) {
    }

    protected void setupListView() {
    }

    /**
     * True while the page's own content takes the touch, so the header must not move.
     */
    public abstract boolean interceptTouch(MotionEvent ev);

    @Override
    public boolean isViewBeingDragged(MotionEvent event) {
        return !viewDestroyed && interceptTouch(event);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        View content = inflater.inflate(getLayoutId(), root, false);
        root.addView(content);
        emptyView = new EmptyView(inflater.getContext());
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewDestroyed = false;
        injectViews(content);
        setupListView();
        return root;
    }

    @Override
    public void onDestroyView() {
        viewDestroyed = true;
        emptyView = null;
        super.onDestroyView();
    }

    public boolean isViewDestroyed() {
        return viewDestroyed;
    }

    /**
     * Runs r on the main thread while the page is attached to an activity; otherwise drops it.
     */
    public void runOnMainThread(Runnable r) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(r);
        }
    }

    public void showEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void setEmptyHint(String hint) {
        if (emptyView != null) {
            emptyView.setHint(hint);
        }
    }

    public void setEmptyButton(String text, View.OnClickListener listener) {
        if (emptyView != null) {
            emptyView.setActionView(text, listener);
        }
    }

    public void showEmptyButton() {
        if (emptyView != null) {
            emptyView.showActionView();
        }
    }

    public void hideEmptyButton() {
        if (emptyView != null) {
            emptyView.hideActionView();
        }
    }
}
