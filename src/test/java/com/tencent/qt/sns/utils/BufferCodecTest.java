/*
 * Checks OutBuffer and InBuffer against hand-written byte arrays. Values are written as
 * fixed-width unsigned integers in big-endian order by default, or little-endian when false is
 * passed. Names are read as two-byte length-prefixed arrays; an empty name reads as null, and
 * reading past the end gives -1.
 */
package com.tencent.qt.sns.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;

import org.junit.Test;

/** The byte layout of the old binary packets (server name lists, uploads): fixed-width unsigned integers. */
public class BufferCodecTest {

    @Test
    public void integersKeepTheirUnsignedValueAndByteOrder() throws IOException {
        OutBuffer big = new OutBuffer();
        // Passed as a long, so the full unsigned 32-bit value is written as FF FF FF FE.
        big.writeInt(0xFFFFFFFEL);
        // 258 is 0x0102 in two bytes: 1 then 2 in big-endian order.
        big.writeInteger(258, 2);
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE, 1, 2}, big.toByteArray());
        InBuffer in = new InBuffer(big.toByteArray());
        assertEquals(0xFFFFFFFEL, in.readInt());
        assertEquals(258, in.readShort());

        OutBuffer little = new OutBuffer(false);
        // In little-endian order the same 258 is written low byte first: 2 then 1.
        little.writeInteger(258, 2);
        assertArrayEquals(new byte[]{2, 1}, little.toByteArray());
        assertEquals(258, new InBuffer(little.toByteArray(), false).readShort());
    }

    @Test
    public void lengthPrefixedNamesAndTheEndOfDataAreRecognised() throws Exception {
        // The prefix 0,3 gives a length of three bytes; the trailing 0,0 is a zero length.
        byte[] data = {0, 3, 'a', 'b', 'c', 0, 0}; // "abc", then an empty name

        InBuffer in = new InBuffer(data);
        assertArrayEquals("abc".getBytes("UTF-8"), in.readByteArray());
        assertNull(in.readByteArray());
        // With every byte consumed, readInt signals the end of data with -1 instead of throwing.
        assertEquals(-1, in.readInt());
    }
}
