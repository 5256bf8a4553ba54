// Stand-in for the map SDK's tile loader (TileUtils), which cannot be had. No map tiles can be
// fetched, so a load makes the tile itself: a plain 256-pixel square in the stand-in map's
// colours with its border, put in the CacheRegistry; then the listener hears of the change.
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

class TileUtils {

	private static final int TILE_SIZE = 256;

	private static TileOverlay.Callback2 listener;

	static synchronized void setListener(TileOverlay.Callback2 callback) {
		listener = callback;
	}

	/**
	 * Loads the tile into the cache; a listener given becomes the one told of loads.
	 *
	 * @return whether the tile is in the cache now
	 */
	static boolean load(TileKey key, TileOverlay.Callback2 callback) {
		TileOverlay.Callback2 current;
		synchronized (TileUtils.class) {
			if (callback != null) {
				listener = callback;
			}
			current = listener;
		}
		Bitmap bitmap = Bitmap.createBitmap(TILE_SIZE, TILE_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
		Paint border = new Paint();
		border.setColor(Color.rgb(0xC8, 0xC4, 0xB8));
		border.setStyle(Paint.Style.STROKE);
		canvas.drawRect(0, 0, TILE_SIZE - 1, TILE_SIZE - 1, border);
		CacheRegistry.put(key.toString(), bitmap);
		if (current != null) {
			current.onChanged();
		}
		return true;
	}
}
