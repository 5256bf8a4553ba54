/*
 * Reads single bytes, fixed-width integers and length-prefixed byte arrays from a byte array.
 * Multi-byte integers are big-endian by default and little-endian when the constructor flag asks
 * for it. readInteger does the decoding for readShort and readInt. readByteArray reads a two-byte
 * length and then that many bytes.
 */
package com.tencent.qt.sns.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class InBuffer {
    public ByteArrayInputStream stream = null;

    private boolean bigEndian = false;

    public InBuffer(byte[] bytes) {
        stream = new ByteArrayInputStream(bytes);
        bigEndian = true;
    }

    public InBuffer(byte[] bytes, boolean isBigEndian) {
        stream = new ByteArrayInputStream(bytes);
        bigEndian = isBigEndian;
    }

    public int readByte() {
        return stream.read();
    }

    public int readShort() {
        return (int) readInteger(2);
    }

    public long readInt() {
        return readInteger(4);
    }

    public int readBytes(byte b[]) throws IOException {
        return stream.read(b);
    }

    public long readInteger(int len) {
        if ((len <= 0) || (len > 8)) {
            throw new IllegalArgumentException("integer length must between 1 and 8 bytes.");
        }

        byte buf[] = new byte[len];
        long result = 0;

        if (stream.markSupported()) {
            stream.mark(len);
        }

        // A short read decodes only the count bytes it got. At the end of the data, read returns
        // -1, so the result is -1 and stream becomes null, which makes any later read throw
        // NullPointerException.
        int count = stream.read(buf, 0, len);

        if (count > 0) {
            int start, end;
            int delta;

            if (bigEndian) {
                start = 0;
                end = count;
                delta = 1;
            } else {
                start = count - 1;
                end = -1;
                delta = -1;
            }

            // Example: for bytes 0x01 0x02, big-endian gives 0x0102 = 258. Little-endian walks
            // from the last byte and gives 0x0201 = 513.
            for (int i = start; i != end; i += delta) {
                result <<= 8;
                result = result | (0xff & buf[i]);
            }
        } else {
            result = -1;
            stream = null;
        }

        return result;
    }

    public byte[] readByteArray() throws IOException {
        int len = readShort();
        // A zero length yields null, not an empty array.
        if (len == 0) {
            return null;
        }
        byte[] buffer = new byte[len];
        readBytes(buffer);
        return buffer;
    }
}
