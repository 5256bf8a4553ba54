/*
 * In-memory pool built on MemoryPool whose put also sets a dirty flag after storing, including on
 * null-value removals.
 */
package com.tencent.tgp.cache.impl;

/**
 * 基于内存实现的Pool，存入数据后标记为dirty
 */
public class DiskStorePool extends MemoryPool implements SerializablePool<Object> {

    private boolean dirty;

    public DiskStorePool() {
    }

    @Override
    public void put(String key, Object obj) {
        super.put(key, obj);
        dirty = true;
    }
}
