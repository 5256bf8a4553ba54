/*
 * Swaps the default dialog loading display for a PullRefreshLoadingBrowser in a pull-to-refresh
 * browser.
 */
package com.tencent.qt.qtl.mvp;

import android.content.Context;

public abstract class PullRefreshBrowser<DataSrc> extends LolBrowser<DataSrc>{
    private boolean pullRefreshEnabled = true;

    public PullRefreshBrowser(Context context) {
        super(context);
        setLoadingBrowser(new PullRefreshLoadingBrowser());
    }
}
