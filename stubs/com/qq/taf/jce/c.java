// Stand-in for the JCE library's output stream (com.qq.taf.jce.c), which cannot be had: writes each
// field as its tag byte, a type byte, then the value (big-endian).
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class c {

	static final int TYPE_BYTE = 0;
	static final int TYPE_LONG = 3;

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);

	/** Writes a long under the tag. */
	public void a(long value, int tag) {
		try {
			out.writeByte(tag);
			out.writeByte(TYPE_LONG);
			out.writeLong(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Writes a byte under the tag. */
	public void b(byte value, int tag) {
		try {
			out.writeByte(tag);
			out.writeByte(TYPE_BYTE);
			out.writeByte(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The bytes written so far. */
	public byte[] a() {
		return bytes.toByteArray();
	}
}
