// Stand-in for the location SDK's TencentLocation (com.tencent.map.geolocation), which cannot be
// had: one position fix. b() latitude, c() longitude, d() accuracy in metres, e() city name.
package com.tencent.map.geolocation;

public class TencentLocation {

	private final double latitude;
	private final double longitude;
	private final float accuracy;
	private final String city;

	public TencentLocation(double latitude, double longitude, float accuracy, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.city = city;
	}

	public double b() {
		return latitude;
	}

	public double c() {
		return longitude;
	}

	public float d() {
		return accuracy;
	}

	public String e() {
		return city;
	}
}
