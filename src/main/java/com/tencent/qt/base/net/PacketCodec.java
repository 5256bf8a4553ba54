package com.tencent.qt.base.net;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Framing of one packet on a {@link NetworkEngine} channel (one TCP connection per channel).
 * Requests, replies and server pushes all use the same frame. All numbers are big-endian.
 *
 * <pre>
 * offset size  field
 *  0     4     length         bytes that follow this field (the whole frame is length + 4)
 *  4     4     magic          0x51544E45 ("QTNE")
 *  8     4     command        {@link Message#command}
 * 12     4     subcmd         {@link Message#subcmd}
 * 16     4     sequence       {@link Message#sequenceNumber}; a reply carries the sequence of its
 *                             request, a push carries 0 (or any sequence with no request waiting)
 * 20     4     clientType     {@link Message#clientType}; requests carry the client type given to
 *                             {@link NetworkEngine#init}
 * 24     4     clientVersion  requests: the version given to {@link NetworkEngine#init}; replies: 0
 * 28     4     accountType    requests: {@link NetworkEngine#setAccountType} (0 QQ, 1 WeChat); replies: 0
 * 32     8     uin            requests: the uin given to {@link NetworkEngine#onLogin}, 0 before login
 * 40     4     result         {@link Message#result}; 0 in requests, the server's status in replies
 * 44     ...   four byte blocks, in this order: payload, reserved, extra, signature.
 *              Each block is an int32 byte count followed by that many bytes; a count of -1
 *              stands for null (no bytes follow). signature is the token given to
 *              {@link NetworkEngine#sendRequestWithSignature}, null otherwise.
 * </pre>
 * Bodies travel as given (protobuf bytes); the codec neither compresses nor encrypts them.
 * A frame whose length is above {@link #MAX_FRAME_LENGTH} is not kept: {@link #read} reads its
 * header, skips the rest and returns it with null blocks and result {@link #RESULT_TOO_BIG}.
 */
public final class PacketCodec {

    public static final int MAGIC = 0x51544E45;

    /** Fixed header bytes after the length field, before the byte blocks. */
    public static final int HEADER_LENGTH = 40;

    /** Largest accepted value of the length field: 4 MiB. */
    public static final int MAX_FRAME_LENGTH = 4 * 1024 * 1024;

    /** Result given to a received frame that was too big to keep. */
    public static final int RESULT_TOO_BIG = 314159265;

    /** Header values of a request that are not in {@link Message}. */
    public static class Header {
        public int clientVersion;
        public int accountType;
        public long uin;
    }

    private PacketCodec() {
    }

    /**
     * Encodes one frame.
     */
    public static byte[] encode(Message msg, Header header, byte[] signature) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(HEADER_LENGTH + 4 + 16
                    + size(msg.payload) + size(msg.reserved) + size(msg.extra) + size(signature));
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(0); // length, filled in below
            out.writeInt(MAGIC);
            out.writeInt(msg.command);
            out.writeInt(msg.subcmd);
            out.writeInt(msg.sequenceNumber);
            out.writeInt(msg.clientType);
            out.writeInt(header == null ? 0 : header.clientVersion);
            out.writeInt(header == null ? 0 : header.accountType);
            out.writeLong(header == null ? 0 : header.uin);
            out.writeInt(msg.result);
            writeBlock(out, msg.payload);
            writeBlock(out, msg.reserved);
            writeBlock(out, msg.extra);
            writeBlock(out, signature);
            out.flush();
            byte[] frame = bytes.toByteArray();
            int length = frame.length - 4;
            frame[0] = (byte) (length >>> 24);
            frame[1] = (byte) (length >>> 16);
            frame[2] = (byte) (length >>> 8);
            frame[3] = (byte) length;
            return frame;
        } catch (IOException e) {
            // a ByteArrayOutputStream does not throw
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes one frame to the stream.
     */
    public static void write(OutputStream out, Message msg, Header header, byte[] signature) throws IOException {
        out.write(encode(msg, header, signature));
        out.flush();
    }

    /**
     * Reads one whole frame from the stream and decodes it. The request-only header values
     * (clientVersion, accountType, uin) and the signature go into {@code header} and
     * {@code signatureOut[0]} when those are given.
     *
     * @throws EOFException when the stream ends, IOException on a malformed frame
     */
    public static Message read(InputStream stream, Header header, byte[][] signatureOut) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        int length = in.readInt();
        if (length < HEADER_LENGTH + 16) {
            throw new IOException("bad frame length " + length);
        }
        if (length > MAX_FRAME_LENGTH) {
            byte[] head = new byte[HEADER_LENGTH];
            in.readFully(head);
            long left = length - HEADER_LENGTH;
            while (left > 0) {
                int skipped = in.skipBytes((int) Math.min(left, 64 * 1024));
                if (skipped <= 0) {
                    in.readByte();
                    skipped = 1;
                }
                left -= skipped;
            }
            DataInputStream headIn = new DataInputStream(new java.io.ByteArrayInputStream(head));
            headIn.readInt();
            Message msg = new Message();
            msg.command = headIn.readInt();
            msg.subcmd = headIn.readInt();
            msg.sequenceNumber = headIn.readInt();
            msg.clientType = headIn.readInt();
            msg.result = RESULT_TOO_BIG;
            return msg;
        }
        byte[] frame = new byte[length];
        in.readFully(frame);
        return decode(frame, header, signatureOut);
    }

    /**
     * Decodes the bytes of one frame that follow its length field.
     */
    public static Message decode(byte[] frame, Header header, byte[][] signatureOut) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(frame));
        try {
            int magic = in.readInt();
            if (magic != MAGIC) {
                throw new IOException("bad frame magic 0x" + Integer.toHexString(magic));
            }
            Message msg = new Message();
            msg.command = in.readInt();
            msg.subcmd = in.readInt();
            msg.sequenceNumber = in.readInt();
            msg.clientType = in.readInt();
            int clientVersion = in.readInt();
            int accountType = in.readInt();
            long uin = in.readLong();
            msg.result = in.readInt();
            msg.payload = readBlock(in, frame.length);
            msg.reserved = readBlock(in, frame.length);
            msg.extra = readBlock(in, frame.length);
            byte[] signature = readBlock(in, frame.length);
            if (header != null) {
                header.clientVersion = clientVersion;
                header.accountType = accountType;
                header.uin = uin;
            }
            if (signatureOut != null && signatureOut.length > 0) {
                signatureOut[0] = signature;
            }
            return msg;
        } catch (EOFException e) {
            throw new IOException("truncated frame", e);
        }
    }

    private static int size(byte[] block) {
        return block == null ? 0 : block.length;
    }

    private static void writeBlock(DataOutputStream out, byte[] block) throws IOException {
        if (block == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(block.length);
            out.write(block);
        }
    }

    private static byte[] readBlock(DataInputStream in, int frameLength) throws IOException {
        int count = in.readInt();
        if (count == -1) {
            return null;
        }
        if (count < 0 || count > frameLength) {
            throw new IOException("bad block length " + count);
        }
        byte[] block = new byte[count];
        in.readFully(block);
        return block;
    }
}
