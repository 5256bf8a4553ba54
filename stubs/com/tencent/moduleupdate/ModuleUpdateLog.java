// Stand-in for the module update SDK's ModuleUpdateLog (com.tencent.moduleupdate), which cannot be had:
// its log lines (file, line, Android log priority, tag, text) go to android.util.Log.
package com.tencent.moduleupdate;

import android.util.Log;

public class ModuleUpdateLog {

	public static void log(String file, int line, int level, String tag, String msg) {
		int priority = Math.max(Log.VERBOSE, Math.min(Log.ASSERT, level));
		Log.println(priority, tag, (file == null ? "" : "[" + file + "] ") + msg);
	}
}
