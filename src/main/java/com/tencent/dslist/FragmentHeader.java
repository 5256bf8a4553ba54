/*
 * Callbacks a list fragment's header receives: refresh state, load failure with code and message,
 * loaded results, and creating its view from a config and extras.
 */
package com.tencent.dslist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

public interface FragmentHeader {
    void setRefreshing(boolean refreshing);
    void onLoadFailed(boolean isRefresh, int errorCode, String message);
    void onDataLoaded(boolean isRefresh, @NonNull ItemListResult result);
    View createView(@NonNull BaseItemListFragment header, @NonNull ViewGroup container, @NonNull Bundle extra, @NonNull FragmentHeaderCfg cfg);
}
