/*
 * Filter whose direct provider is a cache provider built over the adapter with cacheFirst true. It
 * also keeps the real provider, wrapped with the same adapter by ProviderBuilder, and a maxAge
 * value; toString reports the cache provider.
 */
package com.tencent.common.model.provider.filter;

import com.tencent.common.model.cache.CacheAdapter;
import com.tencent.common.model.provider.Provider;
import com.tencent.common.model.provider.ProviderBuilder;
import com.tencent.common.model.provider.base.CacheProvider;

/**
 * 缓存优先调度器
 */

public class CachePriorityProvider<Param,Content> extends FilterProvider<Param,Content> {

    private Provider<Param, Content> cachedProvider;
    private long maxAge;

    public CachePriorityProvider(CacheAdapter<Param, Content> cacheAdapter, long maxAge, Provider<Param, Content> provider) {
        super(new CacheProvider(cacheAdapter, true));
        cachedProvider = ProviderBuilder.wrapWithCache(cacheAdapter, provider);
        this.maxAge = maxAge;
    }

}
