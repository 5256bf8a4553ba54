// Stand-in for the map SDK's tile cache entry (CacheEntry), which cannot be had: a loaded tile
// bitmap.
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Bitmap;

class CacheEntry {

	final Bitmap bitmap;

	CacheEntry(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
