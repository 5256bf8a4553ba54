package com.tencent.common.network;

import java.net.InetSocketAddress;

/**
 * Pluggable connectivity source, registered through Network.setSensor.
 */
public interface NetworkSensor {

	/**
	 * @return true if network connected.
	 */
	boolean isConnected();

	/**
	 * get Proxy address.
	 * @return InetSocketAddress, or null if no proxy is detected.
	 */
	InetSocketAddress getProxyAddress();

}
