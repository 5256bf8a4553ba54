/*
 * Serializable pair of an IP string and a port, with value equality on both fields, plus split,
 * which unpacks a list of addresses into parallel arrays.
 */
package com.tencent.qt.sns.login.loginservice;

import java.io.Serializable;
import java.util.List;

public class NetworkAddress implements Serializable {
	private static final long serialVersionUID = 3000234487082162313L;
	public String ipAddr;
	public int port;

	public NetworkAddress() {
	}

	public NetworkAddress(String ipAddr, int port) {
		this.ipAddr = ipAddr;
		this.port = port;
	}

	public String toString() {
		return NetworkAddress.class.getSimpleName() + "[IP=" + this.ipAddr
				+ ", port=" + this.port + "]";
	}

	public boolean equals(Object obj) {
		boolean equa = false;
		if ((obj != null) && ((obj instanceof NetworkAddress))) {
			NetworkAddress addr = (NetworkAddress) obj;
			equa = (addr.ipAddr.equals(this.ipAddr)) && (addr.port == this.port);
		}
		return equa;
	}

	/**
	 * Sums the IP string hash and the port, since an Integer hashes to its own value. equals and
	 * hashCode both need a non-null ipAddr.
	 */
	public int hashCode() {
		int ret = 0;
		ret += this.ipAddr.hashCode();
		ret += Integer.valueOf(this.port).hashCode();
		return ret;
	}

	/**
	 * Both arrays must hold at least addrs.size() entries, or an ArrayIndexOutOfBoundsException is
	 * thrown; slots past that size are left unchanged.
	 */
	public static void split(List<NetworkAddress> addrs, String[] ipAddrs,
			int[] ports) {
		for (int i = 0; i < addrs.size(); i++) {
			NetworkAddress addr = addrs.get(i);
			ipAddrs[i] = addr.ipAddr;
			ports[i] = addr.port;
		}
	}
}
