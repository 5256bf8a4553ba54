package com.tencent.common.model.cache;

/**
 * 缓存管理的定义
 */
public interface CacheAdapter<Key, Value> {
}
