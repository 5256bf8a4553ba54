/*
 * Process-wide singleton, created lazily, that forwards packets to whichever ProtocolSender
 * setSender installed last.
 */
package com.tencent.tgp.network;

import com.tencent.qt.base.net.MessageHandler;

/***
 * 面向所有Network.framework.protocol的发送管理类
 */
public class ProtocolSenderManager {

	private static ProtocolSenderManager instance = null;

	public synchronized static ProtocolSenderManager getInstance() {
		if (null == instance) {
			instance = new ProtocolSenderManager();
		}
		return instance;
	}
	
	private ProtocolSenderManager() {}
	
	private ProtocolSender sender;

	/**
	 * Replaces any earlier sender; passing null makes every later send return false.
	 */
	public void setSender(ProtocolSender sender) {
		this.sender = sender;
	}

	public boolean send(int itemType, int serviceCmd, byte[] packet, MessageHandler handler) {
		// With no sender installed, the packet is dropped and false is returned, just as for a
		// failed send.
		return null != this.sender ? this.sender.send(itemType, serviceCmd, packet, handler) : false;
	}
	
}
