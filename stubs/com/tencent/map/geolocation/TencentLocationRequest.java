// Stand-in for the location SDK's TencentLocationRequest (com.tencent.map.geolocation), which cannot
// be had: how often fixes are wanted.
package com.tencent.map.geolocation;

public class TencentLocationRequest {

	long intervalMillis = 5000;

	/** A request with the default interval. */
	public static TencentLocationRequest a() {
		return new TencentLocationRequest();
	}
}
