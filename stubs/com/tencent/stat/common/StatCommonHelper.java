// Stand-in for the statistics SDK's StatCommonHelper (com.tencent.stat.common), which cannot be
// had: the two helpers the app calls. Member names are the ones the app calls.
package com.tencent.stat.common;

import android.content.Context;

public class StatCommonHelper {

	public static boolean isValidString(String s) {
		return s != null && s.trim().length() != 0;
	}

	/** The page name of a screen: its class name. */
	public static String h(Context context) {
		return context == null ? "" : context.getClass().getName();
	}
}
