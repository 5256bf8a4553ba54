// Stand-in for the location SDK's TencentLocationManager (com.tencent.map.geolocation), which cannot
// be had: hands on to the platform's android.location.LocationManager (network and GPS providers),
// giving the last known fix at once when there is one. The city name is the platform Geocoder's locality
// for the fix ("" when it knows none).
package com.tencent.map.geolocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {

	private static TencentLocationManager instance;

	private final Geocoder geocoder;
	private final LocationManager locationManager;
	private final Map<TencentLocationListener, LocationListener> registered = new HashMap<TencentLocationListener, LocationListener>();

	private TencentLocationManager(Context context) {
		geocoder = new Geocoder(context.getApplicationContext());
		locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized TencentLocationManager a(Context context) {
		if (instance == null) {
			instance = new TencentLocationManager(context);
		}
		return instance;
	}

	/** Starts updates to the listener; 0 when started, 1 when no provider could be used. */
	@SuppressLint("MissingPermission")
	public synchronized int a(TencentLocationRequest request, final TencentLocationListener listener) {
		if (locationManager == null) {
			return 1;
		}
		a(listener);
		LocationListener platformListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.a(toFix(location), 0, "OK");
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.a(provider, status, "");
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.a(provider, 1, "enabled");
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.a(provider, 0, "disabled");
			}
		};
		boolean started = false;
		Location last = null;
		for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
			try {
				if (!locationManager.isProviderEnabled(provider)) {
					continue;
				}
				locationManager.requestLocationUpdates(provider, request.intervalMillis, 0f, platformListener, Looper.getMainLooper());
				started = true;
				Location known = locationManager.getLastKnownLocation(provider);
				if (known != null && (last == null || known.getTime() > last.getTime())) {
					last = known;
				}
			} catch (SecurityException | IllegalArgumentException e) {
				// no permission or no such provider: try the next one
			}
		}
		if (!started) {
			return 1;
		}
		registered.put(listener, platformListener);
		if (last != null) {
			listener.a(toFix(last), 0, "OK");
		}
		return 0;
	}

	/** Stops updates to the listener. */
	public synchronized void a(TencentLocationListener listener) {
		LocationListener platformListener = registered.remove(listener);
		if (platformListener != null && locationManager != null) {
			locationManager.removeUpdates(platformListener);
		}
	}

	private TencentLocation toFix(Location location) {
		String city = "";
		try {
			List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (found != null && !found.isEmpty() && found.get(0).getLocality() != null) {
				city = found.get(0).getLocality();
			}
		} catch (IOException | IllegalArgumentException e) {
			// no geocoder service or a bad position: the city stays unknown
		}
		return new TencentLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy(), city);
	}
}
