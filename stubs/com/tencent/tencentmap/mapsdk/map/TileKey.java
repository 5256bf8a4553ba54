// Stand-in for the map SDK's TileKey, which cannot be had: names a tile by column, row and zoom.
package com.tencent.tencentmap.mapsdk.map;

class TileKey {

	final int x;
	final int y;
	final int zoom;

	TileKey(int x, int y, int zoom) {
		this.x = x;
		this.y = y;
		this.zoom = zoom;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TileKey)) {
			return false;
		}
		TileKey other = (TileKey) o;
		return x == other.x && y == other.y && zoom == other.zoom;
	}

	@Override
	public int hashCode() {
		return (x * 31 + y) * 31 + zoom;
	}

	/** The cache key of the tile: "x-y-zoom". */
	@Override
	public String toString() {
		return x + "-" + y + "-" + zoom;
	}
}
