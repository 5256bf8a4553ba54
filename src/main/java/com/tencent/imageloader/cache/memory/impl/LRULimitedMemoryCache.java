package com.tencent.imageloader.cache.memory.impl;

/**
 * Memory cache limited to a size in bytes that drops the least recently used bitmaps first:
 * Universal Image Loader's LRULimitedMemoryCache.
 */
public class LRULimitedMemoryCache extends com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache {

    public LRULimitedMemoryCache(int maxSize) {
        super(maxSize);
    }
}
