// Stand-in for the map SDK's tile cache (CacheRegistry), which cannot be had: the most recently
// used tile bitmaps, by "x-y-zoom" key.
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Bitmap;
import android.util.LruCache;

class CacheRegistry {

	private static final int MAX_TILES = 64;

	private static final LruCache<String, CacheEntry> CACHE = new LruCache<String, CacheEntry>(MAX_TILES);

	static CacheEntry get(String key) {
		return CACHE.get(key);
	}

	static void put(String key, Bitmap bitmap) {
		CACHE.put(key, new CacheEntry(bitmap));
	}
}
