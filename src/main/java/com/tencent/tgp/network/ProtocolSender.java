/*
 * Pluggable transport that sends one encoded packet for a service command and reports whether it
 * was sent.
 */
package com.tencent.tgp.network;

import com.tencent.qt.base.net.MessageHandler;

/***
 * 负责具体发包逻辑的方法, 然后由ProtocolSenderManager管理设置其Sender
 */
public interface ProtocolSender {
	
	boolean send(int itemType, int serviceCmd, byte[] packet, MessageHandler handler);
	
}
