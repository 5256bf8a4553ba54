// Stand-in for the map SDK's overlay settings (Settings2), which cannot be had: the stand-in
// map keeps no per-overlay settings, so a copy is a fresh, equal object.
package com.tencent.tencentmap.mapsdk.map;

class Settings2 {

	/** A copy of the given settings. */
	Settings2 copy(Settings2 other) {
		return new Settings2();
	}
}
