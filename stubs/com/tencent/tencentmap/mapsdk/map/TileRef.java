// Stand-in for the map SDK's TileRef, which cannot be had: a tile the view needs, with the screen
// position of its top-left corner (at the tile's own zoom, before any scaling around the center).
package com.tencent.tencentmap.mapsdk.map;

class TileRef {

	final int x;
	final int y;
	final int zoom;
	float left;
	float top;

	TileRef(int x, int y, int zoom) {
		this.x = x;
		this.y = y;
		this.zoom = zoom;
	}
}
