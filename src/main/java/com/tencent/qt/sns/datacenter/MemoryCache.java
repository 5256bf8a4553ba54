/*
 * Process-wide store with one LruCache per model class, each keyed by string and holding at most
 * 1000 entries. Every method locks the singleton, so reads and writes for all classes are
 * serialized. A class's cache is created on its first put, and clearAll drops every per-class
 * cache at once.
 */
package com.tencent.qt.sns.datacenter;

import android.support.v4.util.LruCache;

import java.util.HashMap;

public class MemoryCache {

    private static MemoryCache instance = null;

    public synchronized static MemoryCache getInstance() {
        if (instance == null) {
            instance = new MemoryCache();
        }
        return instance;
    }

    /**
     * Created lazily by getCacheMap, never by the constructor.
     */
    private HashMap<Class<?>, LruCache<String, ?>> caches;

    private MemoryCache() {

    }

    private synchronized HashMap<Class<?>, LruCache<String, ?>> getCacheMap() {
        if (caches == null) {
            caches = new HashMap<Class<?>, LruCache<String, ?>>();
        }

        return caches;
    }

    /**
     * Returns null when the class has no cache yet, or when the key was never stored or has been
     * evicted.
     */
    public synchronized <T> T get(Class<T> classType, String key) {
        @SuppressWarnings("unchecked")
        LruCache<String, T> cache = (LruCache<String, T>) getCacheMap().get(classType);

        if (cache != null) {
            return cache.get(key);
        } else {
            return null;
        }
    }

    public synchronized <T> void put(Class<T> classType, String key, T value) {
        @SuppressWarnings("unchecked")
        LruCache<String, T> cache = (LruCache<String, T>) getCacheMap().get(classType);

        if (cache == null) {
            // With the default sizeOf each entry counts as 1, so the 1001st distinct key evicts
            // the least recently used one.
            cache = new LruCache<String, T>(1000);
            // The field is non-null here because getCacheMap just ran.
            caches.put(classType, cache);
        }

        cache.put(key, value);
    }

    public synchronized void clearAll() {
        // Drops the per-class caches themselves; later puts create new ones.
        getCacheMap().clear();
    }

    public synchronized <T> void remove(Class<T> classType, String key) {
        @SuppressWarnings("unchecked")
        LruCache<String, T> cache = (LruCache<String, T>) getCacheMap().get(classType);

        if (cache != null) {
            cache.remove(key);
        }
    }

}
