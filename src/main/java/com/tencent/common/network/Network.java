/*
 * Provides one shared Network that forwards connectivity and proxy queries to a replaceable
 * NetworkSensor. Until setSensor is given a sensor, it reports not connected and no proxy address.
 */
package com.tencent.common.network;

import java.net.InetSocketAddress;

/**
 * Status sensor singleton. sensor can be registered/replaced.
 */
public final class Network implements NetworkSensor {
	static private Network instance = null;
	private NetworkSensor sensor = null;

	private Network() {}

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	static public synchronized Network getInstance() {
		if (instance == null)
			instance = new Network();
		return instance;
	}

	/**
	 * Passing null restores the default answers of false and null.
	 */
	public void setSensor(NetworkSensor sensor) {
		this.sensor = sensor;
	}

	/* (non-Javadoc)
	 * @see com.tencent.common.network.NetworkSensor#isConnected()
	 */
	@Override
	public boolean isConnected() {
		return sensor == null ? false : sensor.isConnected();
	}

	/* (non-Javadoc)
	 * @see com.tencent.common.network.NetworkSensor#getProxyAddress()
	 */
	@Override
	public InetSocketAddress getProxyAddress() {
		return sensor == null ? null : sensor.getProxyAddress();
	}
}
