/*
 * Provider bound to one cache adapter and a cacheFirst flag, both fixed at construction. The
 * cache-priority filter passes true and the cache-then-network filter passes false.
 */
package com.tencent.common.model.provider.base;

import com.tencent.common.model.cache.CacheAdapter;

/**
 * 缓存调度器
 */

public class CacheProvider<Param,Content> extends BaseProvider<Param,Content> {

    private CacheAdapter<Param,Content> cacheAdapter;
    private boolean cacheFirst;

    public CacheProvider(CacheAdapter<Param, Content> cacheAdapter, boolean cacheFirst) {
        this.cacheAdapter = cacheAdapter;
        this.cacheFirst = cacheFirst;
    }

}
