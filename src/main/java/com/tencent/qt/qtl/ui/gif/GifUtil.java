/*
 * Holds a public static format name; it is not final, so any code may change it.
 */
package com.tencent.qt.qtl.ui.gif;

public class GifUtil {
	public static String FORMAT = "GIF";  
	
}
