package com.tencent.common.network;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Random;

public class HostNameResolver {
	/**
	 * Static and unsynchronized. While false, resolveUrl returns its input unchanged.
	 */
	public static boolean enabled = false;
	private static Map<String, String> hostMap = null;

	/**
	 * Replaces the host of the url with one of the ';'-separated addresses
	 * mapped to it, picked at random.
	 */
	public static String resolveUrl(String url) {
		if (!enabled)
			return url;

		if (hostMap != null && hostMap.size() != 0) {
			try {
				URL url_ = new URL(url);
				String urlHost = url_.getHost();
				String value = hostMap.get(urlHost);
				if (value != null) {

					String[] ipList = value.split(";");

					// Seeded from the clock, so calls within the same millisecond pick the same
					// entry.
					Random random = new Random(System.currentTimeMillis());
					// nextInt already returns 0 to length-1, so the modulo changes nothing.
					int idx = random.nextInt(ipList.length) % ipList.length;
					// String.replace swaps every occurrence of the host text, including any
					// outside the host part.
					url = url.replace(urlHost, ipList[idx]);
				}
			} catch (MalformedURLException ex) {
			}
		}
		return url;
	}
}
