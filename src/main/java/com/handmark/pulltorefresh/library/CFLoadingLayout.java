package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * Base of the app's pull-to-refresh header and footer layouts (see PullToRefreshHelper).
 */
public abstract class CFLoadingLayout extends LoadingLayout {

    public CFLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection,
                           TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
    }
}
