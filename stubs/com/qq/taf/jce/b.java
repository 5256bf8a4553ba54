// Stand-in for the JCE library's input stream (com.qq.taf.jce.b), which cannot be had: reads the
// fields that c writes, finding each by its tag.
package com.qq.taf.jce;

import java.nio.ByteBuffer;

public class b {

	private final ByteBuffer buffer;

	public b(byte[] data) {
		this.buffer = ByteBuffer.wrap(data);
	}

	/** Reads the long under the tag; the given value when absent and not required. */
	public long a(long defaultValue, int tag, boolean required) {
		if (!seek(tag, c.TYPE_LONG, required)) {
			return defaultValue;
		}
		return buffer.getLong();
	}

	/** Reads the byte under the tag; the given value when absent and not required. */
	public byte a(byte defaultValue, int tag, boolean required) {
		if (!seek(tag, c.TYPE_BYTE, required)) {
			return defaultValue;
		}
		return buffer.get();
	}

	private boolean seek(int tag, int type, boolean required) {
		buffer.rewind();
		while (buffer.remaining() >= 2) {
			int t = buffer.get() & 0xff;
			int ty = buffer.get() & 0xff;
			if (t == tag && ty == type) {
				return true;
			}
			buffer.position(buffer.position() + (ty == c.TYPE_LONG ? 8 : 1));
		}
		if (required) {
			throw new IllegalStateException("required field " + tag + " missing");
		}
		return false;
	}
}
