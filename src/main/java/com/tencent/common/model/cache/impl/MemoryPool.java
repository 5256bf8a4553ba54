/*
 * In-memory pool that pairs an LRU cache capped at 100 entries with a map of expiry times keyed by
 * string.
 */
package com.tencent.common.model.cache.impl;

import android.support.v4.util.LruCache;

import com.tencent.common.model.cache.Pool;

import java.util.HashMap;
import java.util.Map;

public class MemoryPool implements Pool<Object> {

	private Map<String, Long> expireTimes = new HashMap<>();
	private LruCache<String, Object> cache = new LruCache<String, Object>(100);

}
