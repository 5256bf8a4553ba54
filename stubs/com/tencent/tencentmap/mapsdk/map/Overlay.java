// Stand-in for the map SDK's Overlay (com.tencent.tencentmap.mapsdk.map), which cannot be had:
// something drawn over the map; a(canvas, map) is called on each draw of the map.
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Canvas;

public abstract class Overlay {

	protected void a(Canvas canvas, MapView mapView) {
	}
}
