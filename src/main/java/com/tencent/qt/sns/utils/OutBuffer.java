/*
 * Builds a byte array from single bytes, fixed-width integers and length-prefixed arrays. Integers
 * are big-endian by default, with the same byte order rules as InBuffer.
 */
package com.tencent.qt.sns.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class OutBuffer {
	private ByteArrayOutputStream stream = null;
	private boolean bigEndian = false;

	public OutBuffer() {
		stream = new ByteArrayOutputStream();
		bigEndian = true;
	}

	public OutBuffer(boolean isBigEndian) {
		stream = new ByteArrayOutputStream();
		bigEndian = isBigEndian;
	}

	public void writeByte(int value) throws IOException {
		stream.write(value);
		stream.flush();
	}

	public void writeInt(long value) throws IOException {
		writeInteger(value, 4);
	}

	/**
	 * The length prefix is one byte, keeping only the low 8 bits of value.length. A null array
	 * writes just a 0.
	 */
	public void writeBytes(byte[] value) throws IOException {
		if (value == null) {
			stream.write(0);
		} else {
			stream.write(value.length);
			stream.write(value);
		}
	}

	public void writeInteger(long value, int len) throws IOException {
		if ((len <= 0) || (len > 8)) {
			throw new IllegalArgumentException("argument len should be >0 and <=8");
		}

		byte buf[] = new byte[len];
		int start;
		int end;
		int delta;
		long nValue = value;

		if (bigEndian) {
			start = len - 1;
			end = -1;
			delta = -1;
		} else {
			start = 0;
			end = len;
			delta = 1;
		}

		// Bytes are filled from the least significant end. Value 258 with len 2 gives 0x01 0x02
		// big-endian and 0x02 0x01 little-endian. Bits beyond len bytes are dropped.
		for (int i = start; i != end; i += delta) {
			buf[i] = (byte) (0xffL & nValue);
			nValue >>>= 8;
		}

		stream.write(buf);
		stream.flush();
	}

	public byte[] toByteArray() {
		return stream.toByteArray();
	}

}
