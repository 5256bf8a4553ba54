/*
 * Holds values through weak references in a HashMap keyed by string. Once nothing else references
 * a value it can be garbage collected, after which get returns null while the key stays in the map
 * until it is removed.
 */
package com.tencent.tgp.cache.impl;

import com.tencent.tgp.cache.Pool;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 用弱引用实现的缓存
 */
public class WeakRefPool implements Pool<Object> {

    private Map<String, WeakReference<Object>> refs;

    public WeakRefPool() {
        refs = new HashMap<String, WeakReference<Object>>();
    }

    @Override
    public void put(String key, Object obj) {
        refs.put(key, new WeakReference<Object>(obj));
    }

    @Override
    public int remove(Collection<String> keys) {
        refs.keySet().removeAll(keys);
        // Returns the size of the given collection, not the number of keys that were actually
        // present and removed.
        return keys.size();
    }

    @Override
    public Object get(String key) {
        WeakReference<Object> ref = refs.get(key);
        return ref == null ? null : ref.get();
    }

    @Override
    public <T> T get(String key, Class<T> cls) {
        Object o = get(key);
        // Unlike MemoryPool there is no class check; the cast is unchecked, so a type mismatch
        // shows up as a ClassCastException at the caller.
        return o != null ? (T) o : null;
    }
}
