package com.tencent.common.model.provider.cache;

import com.tencent.common.model.cache.CacheAdapter;
import com.tencent.common.model.cache.ExpireCacheAdapter;

/**
 * 基于数据库的缓存/池
 */

public abstract class BaseDbPoolCacheAdapter<Param,Content> implements CacheAdapter<Param,Content>,ExpireCacheAdapter<Param,Content> {



}
