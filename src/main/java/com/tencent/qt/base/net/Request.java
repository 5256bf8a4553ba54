package com.tencent.qt.base.net;

/**
 * A request that {@link NetworkEngine} sends on one channel. Besides the fields of
 * {@link Message} it holds the channel, the handler of its reply, its timeout and the
 * signature token, if any. The engine fills in {@link #sequenceNumber} when it sends it.
 */
public class Request extends Message {

    /** Channel type the request is sent on. */
    public int channel;

    /** Timeout in milliseconds. */
    public int timeout = NetworkEngine.DEFAULT_TIMEOUT;

    public MessageHandler handler;

    /** Signature token sent with the packet (see {@link PacketCodec}); null for most requests. */
    public byte[] signature;

    /** Caller's value handed to {@link NetworkEngine#sendRequestWithSignature}. */
    public Object context;

    /** Time the packet was written, from System.currentTimeMillis. */
    long sendTime;

    /** Size of the encoded packet, for the flow controller. */
    int packetSize;

    public static Request createEncryptRequest(int command, int subcmd, byte[] payload, byte[] reserved, byte[] extra) {
        return createEncryptRequest(command, subcmd, payload, reserved, extra, null);
    }

    public static Request createEncryptRequest(int command, int subcmd, byte[] payload, byte[] reserved, byte[] extra, byte[] signature) {
        Request request = new Request();
        request.command = command;
        request.subcmd = subcmd;
        request.payload = payload;
        request.reserved = reserved;
        request.extra = extra;
        request.signature = signature;
        return request;
    }

    @Override
    public String toString() {
        return "Request{channel=" + channel + ", command=0x" + Integer.toHexString(command)
                + ", subcmd=0x" + Integer.toHexString(subcmd) + ", seq=" + sequenceNumber + "}";
    }
}
