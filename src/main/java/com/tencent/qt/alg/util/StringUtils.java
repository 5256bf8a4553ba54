/*
 * Converts between bytes and hexadecimal text. Output uses uppercase digits, and parsing accepts
 * either case, with hexCharToInt decoding each character for hexToBytes.
 */
package com.tencent.qt.alg.util;

import android.annotation.SuppressLint;

/**
 * 字符创处理工具类
 */
@SuppressLint("DefaultLocale")
public class StringUtils {

	/**
	 * Indices 0 to 15 are the uppercase digits used for output, and indices 16 to 21 are lowercase
	 * letters used only as a bound when parsing.
	 */
	private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5',  
        '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F',  
        'a', 'b', 'c', 'd', 'e', 'f'};  
	
    private static CharSpeller speller = null;
    
    
    /**
     * 字节数据转换为<code>16</code>进制字符串
     */
    public static String toHexString(byte b) {
    	int value = b;
    	// Maps the signed byte to 0..255; for example -1 becomes 255, which splits into high 15
    	// and low 15, giving "FF".
    	if (value < 0) value += 256;/// 将负数转换为正数
    	int low, high;
    	
    	high = value / 16;
    	low = value % 16;
    	
    	return "" + hexDigits[high] + hexDigits[low];
    }
    
    /**
     * 数据转换为<code>16</code>进制字符串
     *  
     * @param data 数据
     * @return 十六进制字符串
     */
    public static String bytesToHex(byte[] data) {
        // Null or empty input returns null, not an empty string.
        if(data == null || data.length == 0) return null;
            
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<data.length; i++) {
            sb.append(toHexString(data[i]));
        }
        
        return sb.toString();
    }
    
    /**
     * <code>16</code>进制字符转换为数字
     * @param c 字符
     * @return 数值
     */
    public static int hexCharToInt(char c) {
    	// Checks 'a' first, then 'A', then digits, so 'f' gives 15, 'B' gives 11 and '7' gives 7.
    	// Input is not checked, so results only make sense for 0-9, A-F and a-f.
    	if (c >= hexDigits[16]) {
    		return c - hexDigits[16] + 10;
    	}
    	
    	if (c >= hexDigits[10]) {
    		return c - hexDigits[10] + 10;
    	}
    	
    	return c - hexDigits[0];
    }

    /**
     * 字符串转换为<code>16</code>进制<code>byte</code>数组
     * 
     * @param hexString 字符串
     * @return 字节数组
     */
    public static byte[] hexToBytes(String hexString) {
        byte[] bytes = null;
    	if (hexString == null || hexString.length() == 0) {
    		return bytes;
    	}
    	
    	int length = hexString.length();
		// Rounds up for odd lengths, and the last character then fills only the high nibble; for
		// example "ABC" gives [0xAB, 0xC0].
		int e = (length + 1) / 2;
		int pos = 0;
		bytes = new byte[e];
		while (pos < e) {
			 int hex = hexCharToInt(hexString.charAt(pos * 2)) * 16;
	    	 if (pos * 2 + 1 < length) {
	    		 hex += hexCharToInt(hexString.charAt(pos * 2 + 1));
	    	}
	    	
	    	bytes[pos] = (byte) (hex & 0xff);
	    	++pos;
		}
        
        return bytes;
    }
	
	public static interface CharSpeller {
	}
}
