/*
 * Marks a model that loads asynchronously through a DataLoader, which accepts a query listener and
 * reports its loading state.
 */
package com.tencent.common.mvp.base;

import com.tencent.common.model.provider.Provider;

public interface AsynLoadModel {
    public interface DataLoader {
        void setQueryListener(Provider.OnQueryListener queryListener);
        boolean isLoading2();
    }

    DataLoader getDataLoader();
}
