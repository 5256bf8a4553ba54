// Stand-in for the map SDK's GeoPoint (com.tencent.tencentmap.mapsdk.map), which cannot be had: a
// position in micro-degrees (latitude, longitude).
package com.tencent.tencentmap.mapsdk.map;

public class GeoPoint {

	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	/** Latitude in micro-degrees. */
	public int a() {
		return latitudeE6;
	}

	/** Longitude in micro-degrees. */
	public int b() {
		return longitudeE6;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GeoPoint)) {
			return false;
		}
		GeoPoint other = (GeoPoint) o;
		return latitudeE6 == other.latitudeE6 && longitudeE6 == other.longitudeE6;
	}

	@Override
	public int hashCode() {
		return 31 * latitudeE6 + longitudeE6;
	}

	@Override
	public String toString() {
		return "GeoPoint[" + latitudeE6 + "," + longitudeE6 + "]";
	}
}
