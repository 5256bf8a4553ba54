/*
 * Reports MTA configuration as enabled: isEnabled unconditionally returns true.
 */
package com.tencent.qtcf.system;

public class MTACfgManager {

	public static boolean isEnabled() {
		return true;
	}
}
