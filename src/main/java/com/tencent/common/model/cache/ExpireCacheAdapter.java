package com.tencent.common.model.cache;

/**
 * 可超时的缓存机制
 */
public interface ExpireCacheAdapter<Key, Value> extends CacheAdapter<Key, Value> {

	/**
	 * 带过期时间的Key
	 */
	class ExpireKeyHolder<Key> {
	}

}
