/*
 * Picks the loading view for each end of the list. The top (PULL_FROM_START) gets
 * IMRefreshingLayout with its animated default drawable, and every other mode gets
 * IMLoadingLayout.
 */
package com.tencent.sns.im.view;

import android.content.Context;
import android.content.res.TypedArray;

import com.handmark.pulltorefresh.library.CFLoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public class IMPullToRefreshHelper {

    public static LoadingLayout createRefreshLayout(Context context, PullToRefreshBase.Mode mode, TypedArray attrs) {
        CFLoadingLayout loadingLayout;
        if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
            loadingLayout = new IMRefreshingLayout(context, mode, PullToRefreshBase.Orientation.VERTICAL, attrs);
        } else {
            loadingLayout = new IMLoadingLayout(context, mode, PullToRefreshBase.Orientation.VERTICAL, attrs);
        }
        // Both kinds get the same opaque light-gray background (alpha ff, RGB e8e8e8).
        loadingLayout.setBackgroundColor(0xffe8e8e8);
        return loadingLayout;
    }
}
