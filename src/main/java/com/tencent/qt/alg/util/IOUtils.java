/*
 * Converts numbers to and from fixed-size byte sequences in either byte order and writes
 * length-prefixed strings and byte arrays to streams. toBytes does the encoding for
 * writeLongSized, so writeIntOrdered produces 2 bytes and writeLongOrdered produces 4. The read
 * side decodes at most 4 bytes through readLongSized, and readNumber is a shorthand for it.
 */
package com.tencent.qt.alg.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * IO操作工具类
 * 
 */
public class IOUtils {
	/**
	 * Fills the array from its low-order end, one byte per step; for bigEndian that end is the
	 * last index. For example, value 0x0102 with size 2 gives [0x01, 0x02] big-endian and [0x02,
	 * 0x01] little-endian. Bytes beyond the eighth come out 0 because >>> shifts in zeros.
	 */
	public static byte[] toBytes(long value, int size, boolean bigEndian) {
		byte[] result = new byte[size];
		int pos = bigEndian ? size - 1 : 0;
		int step = bigEndian ? -1 : 1;
		int end = bigEndian ? -1 : size;
		while (pos != end) {
			result[pos] = (byte) (value & 0xff);
			value = value >>> 8;
			pos += step;
		}

		return result;
	}

	public static long readLong(InputStream is) throws IOException {
		return readLongSized(is, 4, true);
	}

	public static long readLongOrdered(InputStream is, boolean bigEndian) throws IOException {
		return readLongSized(is, 4, bigEndian);
	}

	/**
	 * Accepts whatever read returns, even fewer than size bytes, and decodes only those len bytes.
	 * It returns -1 when read returns -1 or 0. For example, bytes 01 02 03 04 give 0x01020304
	 * big-endian and 0x04030201 little-endian.
	 */
	public static long readLongSized(InputStream is, int size, boolean bigEndian) throws IOException {
		long number = 0;
		int pos = 0;
		int e = 0;
		int step = 0;
		byte[] buffer = null;
		int len = 0;

		if (size <= 0 || size > 8) {
			throw new IllegalArgumentException("length must between 1 and 8.");
		}

		buffer = new byte[size];
		if (is.markSupported()) {
			is.mark(size);
		}
		len = is.read(buffer, 0, size);
		if (len <= 0) {
			return -1;
		}

		pos = bigEndian ? 0 : len - 1;
		e = bigEndian ? len : -1;
		step = bigEndian ? 1 : -1;
		while (pos != e) {
			number = (number << 8) | (buffer[pos] & 0xff);
			pos += step;
		}

		return number;
	}

	public static void writeEmptyInt(OutputStream os, int value) throws IOException {
		os.write(new byte[] { });
		os.flush();
	}

	/**
	 * Uses a 2-byte field, so only the low 16 bits of value are written.
	 */
	public static void writeIntOrdered(OutputStream os, int value, boolean bigEndian) throws IOException {
		writeLongSized(os, value, 2, bigEndian);
	}

	public static void writeEmptyLong(OutputStream os, long value) throws IOException {
		os.write(new byte[] { });
		os.flush();
	}

	public static void writeLongOrdered(OutputStream os, long value, boolean bigEndian) throws IOException {
		writeLongSized(os, value, 4, bigEndian);
	}

	public static void writeLongSized(OutputStream os, long value, int size, boolean bigEndian) throws IOException {
		if (size <= 0 || size > 8) {
			throw new IllegalArgumentException("length must between 1 and 8.");
		}

		os.write(toBytes(value, size, bigEndian));
		os.flush();
	}

	public static void writeString(OutputStream os, String value) throws IOException {
		writeStringCharset(os, value, "utf-8");
	}

	/**
	 * Writes a null or empty string as one 0 byte. Otherwise the encoded bytes go through
	 * writeBytes, and a null charset falls back to UTF-8.
	 */
	public static void writeStringCharset(OutputStream os, String str, String charset) throws IOException {
		if (str == null || str.length() == 0) {
			os.write(0);
		} else {
			writeBytes(os, str.getBytes(charset == null ? "utf-8" : charset));
		}
	}

	public static void writeStringCharsetOrdered(OutputStream os, String str, String charset, boolean bigEndian) throws IOException {
		if (str == null || str.length() == 0) {
			writeEmptyInt(os, 0);
		} else {
			writeBytesOrdered(os, str.getBytes(charset == null ? "utf-8" : charset), bigEndian);
		}
	}

	/**
	 * The length is passed to OutputStream.write(int), which writes only its low 8 bits as one
	 * prefix byte before the data.
	 */
	public static void writeBytes(OutputStream os, byte[] value) throws IOException {
		if (value == null) {
			os.write(0);
		} else {
			os.write(value.length);
			os.write(value);
		}
	}

	/**
	 * The length goes out as a 2-byte field in the requested byte order before the data; a null
	 * array writes only that field, set to 0.
	 */
	public static void writeBytesOrdered(OutputStream os, byte[] value, boolean bigEndian) throws IOException {
		if (value == null) {
			writeIntOrdered(os, 0, bigEndian);
		} else {
			writeIntOrdered(os, value.length, bigEndian);
			os.write(value);
		}
	}

	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException ioe) {
			// 忽略关闭异常
		}
	}

	public static void writeNumber(OutputStream os, int value, boolean bigEndian) throws IOException {
		writeIntOrdered(os, value, bigEndian);
	}

	public static void writeNumber(OutputStream os, long value, boolean bigEndian) throws IOException {
		writeLongOrdered(os, value, bigEndian);
	}

	public static void writeNumber(OutputStream os, int value) throws IOException {
		writeEmptyInt(os, value);
	}

	public static void writeNumber(OutputStream os, long value) throws IOException {
		writeEmptyLong(os, value);
	}

	public static long readNumber(InputStream is, boolean bigEndian) throws IOException {
		return readLongOrdered(is, bigEndian);
	}

	public static long readNumber(InputStream is) throws IOException {
		return readLong(is);
	}
}
