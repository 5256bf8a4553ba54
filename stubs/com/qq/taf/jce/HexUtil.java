// Stand-in for the JCE library's HexUtil (com.qq.taf.jce), which cannot be had: the hex text of a
// byte array.
package com.qq.taf.jce;

public class HexUtil {

	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	public static String a(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			out[2 * i] = DIGITS[(bytes[i] >> 4) & 0xf];
			out[2 * i + 1] = DIGITS[bytes[i] & 0xf];
		}
		return new String(out);
	}
}
