// Stand-in for the location SDK's TencentLocationListener (com.tencent.map.geolocation), which
// cannot be had: told of each new fix, and of provider state changes.
package com.tencent.map.geolocation;

public interface TencentLocationListener {

	/** A new fix; error 0 when it is good. */
	void a(TencentLocation location, int error, String reason);

	/** A provider's state changed. */
	void a(String provider, int state, String reason);
}
