/*
 * Base for pageable staggered recycler browsers: the view is inflated without deferral and loading
 * is shown through a PullRefreshLoadingBrowser, with pulling enabled by default.
 */
package com.tencent.qt.qtl.mvp;

import android.content.Context;

import com.tencent.common.mvp.base.PageableBrowser;

public abstract class PullRefreshStaggeredRecyclerBrowser<DataSrc> extends LolBrowser<DataSrc> implements PageableBrowser {
    private boolean pullEnabled;

    public PullRefreshStaggeredRecyclerBrowser(Context context) {
        this(context, true);
    }

    public PullRefreshStaggeredRecyclerBrowser(Context context, boolean pullEnabled) {
        super(context);
        this.pullEnabled = pullEnabled;
        setDeferInflate(false);
        setLoadingBrowser(new PullRefreshLoadingBrowser());
    }

}
