/*
 * Filter whose direct provider is a cache provider built over the adapter with cacheFirst false.
 * It also keeps the real provider, wrapped with the same adapter by ProviderBuilder.
 */
package com.tencent.common.model.provider.filter;

import com.tencent.common.model.cache.CacheAdapter;
import com.tencent.common.model.provider.Provider;
import com.tencent.common.model.provider.ProviderBuilder;
import com.tencent.common.model.provider.base.CacheProvider;

/**
 * 先缓存后网络调度器
 */

public class CacheThenNetworkProvider<Param,Content> extends FilterProvider<Param,Content> {

    private Provider<Param, Content> cachedProvider;

    public CacheThenNetworkProvider(CacheAdapter<Param, Content> cacheAdapter, Provider<Param, Content> provider) {
        super(new CacheProvider(cacheAdapter, false));
        cachedProvider = ProviderBuilder.wrapWithCache(cacheAdapter, provider);
    }


}
