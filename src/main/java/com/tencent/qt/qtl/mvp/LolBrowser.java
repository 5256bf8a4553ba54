/*
 * Base browser that forwards loading, error and empty-state calls to replaceable helper objects,
 * each call doing nothing when its helper is null. The constructor installs a dialog loading
 * helper named after the concrete class and an empty-state helper whose click dispatches action
 * -1; onViewReady gives that helper the view under R.id.empty_view, and release releases both
 * helpers after the base release. Static methods attach a floating header to a scroll view.
 */
package com.tencent.qt.qtl.mvp;

import android.content.Context;
import android.view.View;

import com.handmark.pulltorefresh.floating_header.FloatingHeader;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderHost;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderScrollView;
import com.tencent.common.mvp.Releaseable;
import com.tencent.common.mvp.base.BaseBrowser;
import com.tencent.common.mvp.base.EmptyBrowser;
import com.tencent.common.mvp.base.LoadingBrowser;
import com.tencent.gpcd.framework.lol.R;

public abstract class LolBrowser<DataSrc> extends BaseBrowser<DataSrc>
        implements EmptyBrowser, LoadingBrowser {
    private LoadingBrowser loadingBrowser;
    private EmptyBrowser emptyBrowser;

    public static boolean attachFloatingHeader(View targetView) {
        boolean floated = false;
        if (targetView != null) {
            Context context = targetView.getContext();
            // The host is looked up through the view's Context, so this returns true only when
            // that Context implements FloatingHeaderHost.
            if (context instanceof FloatingHeaderHost) {
                floated = attachFloatingHeader((FloatingHeaderHost) context, targetView);
            }
        }
        return floated;
    }

    public static boolean attachFloatingHeader(FloatingHeaderHost host, View targetView) {
        boolean floated = false;
        // Returns false unless the view is a FloatingHeaderScrollView and the host supplies a
        // non-null header for it.
        if (host != null && targetView != null && targetView instanceof FloatingHeaderScrollView) {
            FloatingHeaderScrollView scrollView = (FloatingHeaderScrollView) targetView;
            FloatingHeader header = host.getFloatingHeader(scrollView, null);
            if (header != null) {
                scrollView.setupFloatHeader(header);
                floated = true;
            }
        }
        return floated;
    }

    public LolBrowser(Context context) {
        super(context);
        // The runtime class name, so each subclass logs under its own name.
        String browserName = getClass().getName();
        setLoadingBrowser(new DialogLoadingBrowser(context, browserName));
        setEmptyBrowser(new SimpleEmptyBrowser(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchAction(-1);
            }
        }));
    }

    @Override
    protected void onViewReady(View view) {
        // Only the built-in empty helper gets the view; a helper of another type set through
        // setEmptyBrowser must find its own view.
        if (emptyBrowser != null && emptyBrowser instanceof SimpleEmptyBrowser) {
            ((SimpleEmptyBrowser)emptyBrowser).setEmptyView(view.findViewById(R.id.empty_view));
        }
    }

    @Override
    public void updateEmptyState(boolean showEmpty, boolean animated) {
        if (emptyBrowser != null) {
            emptyBrowser.updateEmptyState(showEmpty, animated);
        }
    }

    @Override
    public boolean isEmptyVisible() {
        return emptyBrowser != null && emptyBrowser.isEmptyVisible();
    }

    public LoadingBrowser getLoadingBrowser() {
        return loadingBrowser;
    }

    /**
     * Replacing the helper does not release the old one; release covers only the helper held at
     * that time.
     */
    public void setLoadingBrowser(LoadingBrowser loadingBrowser) {
        this.loadingBrowser = loadingBrowser;
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        if (loadingBrowser != null) {
            loadingBrowser.setLoadingVisible(visible);
        }
    }

    @Override
    public void showError(String errorText) {
        if (loadingBrowser != null) {
            loadingBrowser.showError(errorText);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingBrowser != null) {
            loadingBrowser.hideLoading();
        }
    }

    public void setEmptyBrowser(EmptyBrowser emptyBrowser) {
        this.emptyBrowser = emptyBrowser;
    }

    @Override
    public void release() {
        super.release();
        Releaseable.Helper.releaseObject(loadingBrowser);
        Releaseable.Helper.releaseObject(emptyBrowser);
    }
}
