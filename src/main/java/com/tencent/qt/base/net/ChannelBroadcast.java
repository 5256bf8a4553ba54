package com.tencent.qt.base.net;

/**
 * Channel event that {@link NetworkEngine} hands to its broadcast handlers with command
 * {@link #COMMAND}: subcmd {@link #SUBCMD_CONNECTED} when a channel is connected,
 * {@link #SUBCMD_CONNECT_FAILED} when connecting failed on every host, and
 * {@link #SUBCMD_DISCONNECTED} when a connected channel was lost or closed.
 */
public class ChannelBroadcast extends Message {

    public static final int COMMAND = 65535;
    /** Command of the engine's network notice; subcmd 1: the network is not reachable. */
    public static final int COMMAND_NETWORK = 65536;

    public static final int SUBCMD_CONNECTED = 1;
    public static final int SUBCMD_CONNECT_FAILED = 2;
    public static final int SUBCMD_DISCONNECTED = 3;

    private final int channelType;

    public ChannelBroadcast(int subcmd, int channelType) {
        this.command = COMMAND;
        this.subcmd = subcmd;
        this.channelType = channelType;
        this.clientType = channelType;
    }

    public int getChannelType() {
        return channelType;
    }
}
