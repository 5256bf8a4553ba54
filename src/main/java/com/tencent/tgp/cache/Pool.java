package com.tencent.tgp.cache;

import java.util.Collection;

/**
 * 对象池接口定义: stores objects under string keys.
 */
public interface Pool<Type> {

    void put(String key, Type obj);

    Type get(String key);

    /** The object under the key when it is of this class (any class when cls is null), else null. */
    <T> T get(String key, Class<T> cls);

    /** Removes the keys and returns how many were asked to be removed. */
    int remove(Collection<String> keys);

    default void remove(String key) {
        remove(java.util.Collections.singletonList(key));
    }

    /**
     * The app's pools, made by {@link PoolManager#init}: getPool and getDefault both give the
     * pool kept in the database (table default_pool), which lasts across runs.
     */
    class Factory {
        public static Pool<Object> getPool() {
            return PoolManager.getDefaultPool();
        }

        public static Pool<Object> getDefault() {
            return PoolManager.getDefaultPool();
        }
    }
}
