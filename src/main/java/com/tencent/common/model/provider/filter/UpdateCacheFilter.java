/*
 * Filter that wraps a provider and also keeps a cache adapter beside it; toString still reports
 * only the wrapped provider.
 */
package com.tencent.common.model.provider.filter;

import com.tencent.common.model.cache.CacheAdapter;
import com.tencent.common.model.provider.Provider;

/**
 * 缓存更新拦截器
 */

public class UpdateCacheFilter<Param,Content> extends FilterProvider<Param,Content> {

    private CacheAdapter<Param,Content> cacheAdapter;
    public UpdateCacheFilter(CacheAdapter<Param, Content> cacheAdapter, Provider<Param, Content> provider) {
        super(provider);
        this.cacheAdapter = cacheAdapter;
    }
}
