/*
 * Holds three private constants: the lengths of "lib/", "/lib" and ".so", 4, 4 and 3.
 */
package com.tencent.component.utils;

public class NativeLibraryHelper {
	
	private final static int libPrefixLength = "lib/".length();
	private final static int libDirSuffixLength = "/lib".length();
	private final static int soSuffixLength = ".so".length();

}
