// Stand-in for the map SDK's TileImage, which cannot be had: a tile being drawn, with its bitmap
// (when loaded), its screen corner, the scale it is drawn at and whether it is on screen.
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Bitmap;

class TileImage {

	final int x;
	final int y;
	final int zoom;
	float left;
	float top;
	float scale = 1f;
	boolean visible = true;
	Bitmap bitmap;

	TileImage(int x, int y, int zoom) {
		this.x = x;
		this.y = y;
		this.zoom = zoom;
	}

	/** The cache key of the tile: "x-y-zoom". */
	@Override
	public String toString() {
		return x + "-" + y + "-" + zoom;
	}
}
