/*
 * Exposes one lazily created, process-wide instance that answers NetworkSensor queries by
 * delegating to a held sensor. While no sensor is held, the address and operator queries return
 * null and the type query returns TYPE_NONE.
 */
package com.tencent.qt.alg.network;

import java.net.InetAddress;

/**
 * 网络相关抽象
 * 
 */
public final class Network implements NetworkSensor
{

	// 单例实例
	private static Network instance;

	// 感应器
	private NetworkSensor sensor;

	// 连接类型
	public static final String TYPE_WIFI = "WIFI";
	// 连接类型
	public static final String TYPE_NONE = "None";

	/**
	 * 获取单例实例
	 * 
	 * @return 单例实例
	 */
	public synchronized static Network getInstance()
	{

		// The method is synchronized on the class, so concurrent first calls still create only one
		// instance.
		if (instance == null)
			instance = new Network();

		return instance;
	}

	private Network()
	{

	}

	/**
	 * 获取本地网络接口的ip地址
	 * 
	 * @return ip地址
	 */
	@Override
	public InetAddress getLocalAddress()
	{
		return (sensor == null) ? null : sensor.getLocalAddress();
	}

	/**
	 * 根据网络接口状态判断当前联网类型
	 * 
	 * @return 联网类型
	 */
	@Override
	public String getNetworkType()
	{
		return (sensor == null) ? TYPE_NONE : sensor.getNetworkType();
	}

	/**
	 * 获得运营商名字
	 */
	@Override
	public String getOperatorName()
	{
		return (sensor == null) ? null : sensor.getOperatorName();
	}
}
