/*
 * Declares callbacks that accept traffic counters and per-request outcomes, such as byte and
 * packet counts, hosts, ports, stages and durations, for whatever flow-control implementation
 * receives them.
 */
package com.tencent.qt.alg.network;

/**
 * 连接请求流量控制
 * 
 */
public interface NetworkFlowController
{
	
	void reportFlowCounts(int connType, int upBytes, int downBytes, int upPackets, int downPackets);
	
	/**
	 * Takes the same counters as reportFlowCounts plus a duration argument.
	 */
	void reportFlowCountsExtended(int connType, int upBytes, int downBytes, int upPackets, int downPackets, int duration);
	
	void reportRequest(int ret, String localAdress, int port);
	
	void reportRequestDetail(int connType, String host, int stage, int amount, int duration, int count, int retry, boolean isGet);
	
	void reportRequestWithHost(int ret, String localAdress, int port, String host, boolean isGet);
	
	void reportRequestResult(int stage, String localAdress, int diff, int tryTime, boolean isGet);
	
	void reportConnection(int ret, String host, String localAdress, int port);
}
