/*
 * Holds a type code and raw value bytes. toString decodes a non-empty value as UTF-8 and otherwise
 * falls back to Object's default string.
 */
package com.tencent.qt.sns.utils;

import java.io.UnsupportedEncodingException;

public class TLV {
	public int  type;
	public byte value[];

	public TLV() {
	}
	
	public TLV(int tp, byte[] data) {
		type = tp;
		value = data;
	}
	
	public String toString() {
    	if (value != null && value.length > 0) {
			try {
				return new String(value, "utf-8");
			} catch (UnsupportedEncodingException e) {
			}
		}

		return super.toString();
	}
}
