/*
 * Base browser that owns a view and renders data into it, inflating a ViewStub lazily. attachView
 * stores the view, then either inflates it or renders any data already set. setData stores the
 * data and renders it. Rendering always goes through inflateView, which calls onViewReady once per
 * attached view, before any onDataReady. Lifecycle and visibility events go out as negative action
 * codes through dispatchAction to the listener the presenter installs, and release stops all
 * dispatch.
 */
package com.tencent.common.mvp.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.tencent.common.log.TLog;
import com.tencent.common.mvp.Browser;
import com.tencent.common.mvp.Releaseable;
import com.tencent.common.mvp.ViewActionListener;

public abstract class BaseBrowser<DataSrc> implements Browser<DataSrc>, Releaseable {

    protected Context context;
    protected View view;

    private final String tag = getClass().getSimpleName();

    private boolean viewInflated;   // whether view was inflate
    private int layoutResId;        // layout id to inflate view
    private boolean dataSet;        // whether the data has set to Browser
    private boolean ignoreDuplicateData; // should ignore new data equal to the current data, default false
    private DataSrc data;            // current data, may be null
    /**
     * When true (the default), attachView calls onDataReady only if setData has already run; when
     * false, it calls onDataReady at attach time with whatever data is held, null included.
     */
    private boolean deferInflate;

    private boolean userVisible;
    private boolean destroyed;
    protected ViewActionListener actionListener;

    public BaseBrowser(Context context) {
        this.view = null;
        viewInflated = false;
        dataSet = false;
        deferInflate = true;
        userVisible = true;
        destroyed = false;
        this.context = context;
    }

    public void setDeferInflate(boolean deferInflate) {
        this.deferInflate = deferInflate;
    }

    /**
     * layoutResId is not assigned in this class, so this returns 0, which inflateView treats as no
     * layout; subclasses override this to name the stub's layout.
     */
    protected int getLayoutResId() {
        return layoutResId;
    }

    @Override
    public void attachView(View v) {
        view = v;
        // Resetting the flag sends each newly attached view through inflateView and onViewReady
        // again.
        viewInflated = false;
        if (deferInflate) {
            if (dataSet) {
                renderData(data);
            } else {
                inflateView();
            }
        } else {
            renderData(data);
        }

        // view attached
        dispatchAction(-10);
    }

    @Override
    public void onDestroyView() {
        // view destroyed
        dispatchAction(-11);
    }

    /**
     * Package-private so that BasePresenter can force inflation when a load ends. A stub is found
     * either as the view itself or as the only child of a ViewGroup; with a nonzero layout, the
     * stub is inflated and view becomes the inflated layout. onViewReady still runs on the
     * original view when no stub is found.
     */
    void inflateView() {
        if (!viewInflated && view != null) {

            ViewStub vs = null;
            if (view instanceof ViewStub) {
                vs = (ViewStub) view;
            } else if (view instanceof ViewGroup) {
                ViewGroup vp = (ViewGroup) view;
                if (vp.getChildCount() == 1 && vp.getChildAt(0) instanceof ViewStub) {
                    vs = (ViewStub) vp.getChildAt(0);
                }
            }

            if (vs != null) {
                int layoutRes = getLayoutResId();
                if (layoutRes != 0) {
                    vs.setLayoutResource(layoutRes);
                    // From here on, view refers to the inflated layout, not the stub.
                    view = vs.inflate();
                }
            }

            onViewReady(view);
            // Set only after onViewReady. A null view leaves the flag false, so renderData skips
            // onDataReady.
            viewInflated = true;
        }
    }

    @Override
    public void setData(DataSrc t) {
        // When duplicates are ignored, null after null, or data equal to the current data by its
        // equals, returns early without rendering. Example: setting an equal list twice renders
        // only once. With the default false, every call renders.
        if (ignoreDuplicateData) {
            Object pendingData = this.data;
            if (pendingData == null && t == null) {
                return;
            }
            if (pendingData != null && pendingData.equals(t)) {
                return;
            }
        }
        data = t;
        // dataSet lets a later attachView render the data stored here.
        dataSet = true;

        renderData(data);
    }

    private void renderData(DataSrc t) {

        inflateView();
        if (viewInflated) {
            onDataReady(t);
        }
    }

    // on view inflated
    protected abstract void onViewReady(View v);

    // on data bind and update to view
    protected abstract void onDataReady(DataSrc data);

    @Override
    public void setActionListener(ViewActionListener l) {
        actionListener = l;
    }

    public ViewActionListener getActionListener() {
        return actionListener;
    }

    @Override
    public boolean isUserVisible() {
        return userVisible;
    }

    @Override
    public void setUserVisible(boolean visible) {
        // Only real changes are dispatched, so the initial true state sends nothing when the block
        // also reports true.
        if (userVisible != visible) {
            userVisible = visible;
            // visibility changed
            dispatchAction(-12, Boolean.valueOf(visible));
        }
    }

    /**
     * Each overload ends in the three-argument form, filling a missing view or param with null.
     */
    public boolean dispatchAction(int what) {
        return dispatchAction(what, null);
    }

    public boolean dispatchAction(int what, Object param) {
        return dispatchAction(what, null, param);
    }

    public boolean dispatchAction(int what, View v) {
        return dispatchAction(what, v, null);
    }

    /**
     * After release, every action is logged and returns false. Otherwise the result is whatever
     * the listener returns, or false when no listener is set.
     */
    public boolean dispatchAction(int what, View v, Object param) {
        if (isDestroyed()) {
            TLog.e(tag, "Browser action occurs when destroyed:" + what + "," + param);
            return false;
        }

        if (actionListener != null && actionListener.onAction(what, v, param)) {
            return true;
        }

        return false;
    }

    protected Context getContext() {
        return context;
    }

    protected boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void release() {
        // Only sets the flag; the view and the data are kept.
        destroyed = true;
    }
}
