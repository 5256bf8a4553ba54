package com.tencent.qt.base.net;

/**
 * Receives messages that are no reply to a waiting request: server pushes, and the channel
 * events the engine makes itself ({@link ChannelBroadcast}, command 65535, and the network
 * notice, command 65536).
 */
public interface BroadcastHandler {

    boolean match(int command, int subcmd, int clientType);

    void onBroadcast(Message message);
}
