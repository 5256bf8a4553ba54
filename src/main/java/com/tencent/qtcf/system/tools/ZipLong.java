/*
 * Holds an unsigned 32-bit value as a long and converts between it and its 4-byte little-endian
 * form, with equality and hashing by value.
 */
package com.tencent.qtcf.system.tools;

public final class ZipLong implements Cloneable {
    private long value;

    public ZipLong(byte[] bytes) {
        this(bytes, 0);
    }

    public ZipLong(byte[] bytes, int offset) {
        // The byte at offset is least significant, so bytes 01 02 03 04 give 0x04030201. The masks
        // drop sign extension, so a top byte of 0xFF still yields a positive long.
        value =  (bytes[offset+3] << 24) & 0xFF000000L;
        value += (bytes[offset+2] << 16) & 0xFF0000;
        value += (bytes[offset+1] << 8) & 0xFF00;
        value += bytes[offset] & 0xFF;
    }

    public ZipLong(long value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ZipLong)) {
            return false;
        }
        return value == ((ZipLong) o).getValue();
    }

    public byte[] toBytes() {
        byte[] result = new byte[4];
        result[0] = (byte) (value & 0xFF);
        result[1] = (byte) ((value & 0xFF00) >> 8);
        result[2] = (byte) ((value & 0xFF0000) >> 16);
        result[3] = (byte) ((value & 0xFF000000L) >> 24);
        return result;
    }

    public long getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // Truncates to the low 32 bits, which equal values share.
        return (int) value;
    }
}
