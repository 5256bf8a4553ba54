/*
 * Declares the three queries for connection type, local address and operator name.
 */
package com.tencent.qt.alg.network;

import java.net.InetAddress;

//网络相关抽象
public interface NetworkSensor 
{
	public String getNetworkType();
	
	public InetAddress getLocalAddress();

	public String getOperatorName();
}
