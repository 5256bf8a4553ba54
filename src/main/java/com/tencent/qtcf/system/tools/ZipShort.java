/*
 * Holds an unsigned 16-bit value in an int and converts between it and its 2-byte little-endian
 * form, with equality and hashing by value.
 */
package com.tencent.qtcf.system.tools;

public final class ZipShort implements Cloneable {
    private int value;

    public ZipShort(byte[] bytes) {
        this(bytes, 0);
    }

    public ZipShort(byte[] bytes, int offset) {
        // Bytes 34 12 give 0x1234 = 4660; masking keeps the result in 0..65535 even when a byte is
        // negative.
        value = (bytes[offset+1] << 8) & 0xFF00;
        value += bytes[offset] & 0xFF;
    }

    public ZipShort(int value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ZipShort)) {
            return false;
        }
        return value == ((ZipShort) o).getValue();
    }

    public byte[] toBytes() {
        byte[] result = new byte[2];
        result[0] = (byte) (value & 0xFF);
        result[1] = (byte) ((value & 0xFF00) >> 8);
        return result;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
