package com.tencent.qt.base.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

/** Framing of the packets that every channel of the protocol engine reads and writes. */
public class PacketCodecTest {

    @Test
    public void requestSurvivesEncodeAndReadWithHeaderAndNullVersusEmptyBlocks() throws IOException {
        Message msg = Message.createMessage(0x22a, 1, 15, 77, new byte[]{1, 2, 3}, null, new byte[0], 0);
        PacketCodec.Header header = new PacketCodec.Header();
        header.clientVersion = 1234;
        header.accountType = 1;
        header.uin = 0x1_2345_6789L;
        byte[] frame = PacketCodec.encode(msg, header, new byte[]{9});

        PacketCodec.Header gotHeader = new PacketCodec.Header();
        byte[][] gotSignature = new byte[1][];
        Message got = PacketCodec.read(new ByteArrayInputStream(frame), gotHeader, gotSignature);

        assertEquals(0x22a, got.command);
        assertEquals(1, got.subcmd);
        assertEquals(15, got.clientType);
        assertEquals(77, got.sequenceNumber);
        assertArrayEquals(new byte[]{1, 2, 3}, got.payload);
        assertNull(got.reserved);
        assertArrayEquals(new byte[0], got.extra);
        assertArrayEquals(new byte[]{9}, gotSignature[0]);
        assertEquals(1234, gotHeader.clientVersion);
        assertEquals(1, gotHeader.accountType);
        assertEquals(0x1_2345_6789L, gotHeader.uin);
    }

    @Test
    public void backToBackFramesAreReadOneAtATimeUntilTheStreamEnds() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PacketCodec.write(out, Message.createMessage(1, 1, 0, 1, new byte[]{10}, null, null, 0), null, null);
        PacketCodec.write(out, Message.createMessage(2, 2, 0, 2, new byte[]{20}, null, null, 5), null, null);
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());

        Message first = PacketCodec.read(in, null, null);
        Message second = PacketCodec.read(in, null, null);
        assertEquals(1, first.sequenceNumber);
        assertArrayEquals(new byte[]{10}, first.payload);
        assertEquals(2, second.sequenceNumber);
        assertEquals(5, second.result);
        try {
            PacketCodec.read(in, null, null);
            fail("a drained stream must end with EOFException");
        } catch (EOFException expected) {
        }
    }

    @Test
    public void oversizedFrameIsSkippedAndMarkedSoTheNextFrameStillReads() throws IOException {
        int bodyLength = PacketCodec.MAX_FRAME_LENGTH + 1;
        byte[] big = new byte[4 + bodyLength];
        writeInt(big, 0, bodyLength);
        writeInt(big, 4, PacketCodec.MAGIC);
        writeInt(big, 8, 7);   // command
        writeInt(big, 12, 8);  // subcmd
        writeInt(big, 16, 42); // sequence
        byte[] next = PacketCodec.encode(Message.createMessage(3, 4, 0, 43, new byte[]{5}, null, null, 0), null, null);
        byte[] stream = Arrays.copyOf(big, big.length + next.length);
        System.arraycopy(next, 0, stream, big.length, next.length);
        ByteArrayInputStream in = new ByteArrayInputStream(stream);

        Message skipped = PacketCodec.read(in, null, null);
        assertEquals(PacketCodec.RESULT_TOO_BIG, skipped.result);
        assertEquals(7, skipped.command);
        assertEquals(42, skipped.sequenceNumber);
        assertNull(skipped.payload);
        Message after = PacketCodec.read(in, null, null);
        assertEquals(43, after.sequenceNumber);
        assertArrayEquals(new byte[]{5}, after.payload);
    }

    @Test
    public void malformedFramesAreRefused() {
        byte[] good = PacketCodec.encode(Message.createMessage(1, 1, 0, 1, new byte[]{1, 2}, null, null, 0), null, null);

        byte[] badMagic = good.clone();
        badMagic[4] ^= 0x7f;
        byte[] shortLength = new byte[8];
        writeInt(shortLength, 0, 3);
        byte[] truncated = Arrays.copyOf(good, good.length - 1);
        byte[] blockTooLong = good.clone();
        writeInt(blockTooLong, 4 + PacketCodec.HEADER_LENGTH, 1000); // payload count beyond the frame

        for (byte[] frame : new byte[][]{badMagic, shortLength, truncated, blockTooLong}) {
            try {
                PacketCodec.read(new ByteArrayInputStream(frame), null, null);
                fail("accepted a malformed frame of " + frame.length + " bytes");
            } catch (IOException expected) {
            }
        }
    }

    private static void writeInt(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) (value >>> 24);
        buffer[offset + 1] = (byte) (value >>> 16);
        buffer[offset + 2] = (byte) (value >>> 8);
        buffer[offset + 3] = (byte) value;
    }
}
