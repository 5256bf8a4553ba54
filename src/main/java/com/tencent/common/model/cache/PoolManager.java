/*
 * Holds one global debug switch, false by default, read through a static getter.
 */
package com.tencent.common.model.cache;

public class PoolManager {

	private static boolean debug = false;

	public static boolean getDebug() {
		return debug;
	}

}
