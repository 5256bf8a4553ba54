/*
 * Keeps objects in memory under string keys. An LruCache of up to 1024 entries holds the values,
 * and a HashSet records the keys that were put and not yet removed by a null put. Reads return a
 * value only when its class exactly matches the requested class.
 */
package com.tencent.tgp.cache.impl;

import android.support.v4.util.LruCache;

import com.tencent.tgp.cache.Pool;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * 默认的内存实现
 */
public class MemoryPool implements Pool<Object> {

    /**
     * 记录这个pool里存过的key
     */
    private Set<String> keys;

    /**
     * 内存存储 LruCache
     */
    private LruCache<String, Object> cache;

    public MemoryPool() {
        keys = new HashSet<String>();
        // Without an overridden sizeOf each entry counts as one, so the 1025th distinct key evicts
        // the least recently used value; eviction does not remove that key from the keys set.
        cache = new LruCache<String, Object>(1024); // 总大小 = 值的数量
    }

    @Override
    public void put(String key, Object obj) {
        // A null key is silently ignored. A null obj removes the entry for the key.
        if (key != null) {
            if (obj == null) {
                keys.remove(key);
                cache.remove(key);
            } else {
                keys.add(key);
                cache.put(key, obj);
            }
        }
    }

    @Override
    public int remove(Collection keys) {
        return 0;
    }

    @Override
    public Object get(String key) {
        return get(key, null);
    }

    @Override
    public <T> T get(String key, Class<T> cls) {
        return key == null ? null : castIfMatch(cache.get(key), cls);
    }

    /**
     * 如果cls为null或obj的类与cls相同则返回obj，否则返回null
     */
    private <T> T castIfMatch(Object obj, Class<T> cls) {
        // The class comparison is exact: an ArrayList stored under a key and requested as
        // List.class returns null, not the object.
        return obj == null ? null : cls == null || obj.getClass().equals(cls) ? (T) obj : null;
    }
}
