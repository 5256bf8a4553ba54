package com.tencent.common.network;

public class IPAddressUtils {
	/**
	 * get ip address as a "X.X.X.X" formated string from a long integer,
	 * lowest byte first
	 */
	public static String ipToString(long i) {
		return new StringBuffer().append(i & 0xFF).append(".")
				.append((i >>> 8) & 0xFF).append(".").append((i >>> 16) & 0xFF)
				.append(".").append((i >>> 24) & 0xFF).toString();
	}
}
