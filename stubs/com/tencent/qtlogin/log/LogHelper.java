// Stand-in for the QT sign-in library's LogHelper (com.tencent.qtlogin.log), which is not in the
// first commit: a tagged logger writing to the device log when enabled.
package com.tencent.qtlogin.log;

import android.util.Log;

public class LogHelper {

	public static class Logger {
		private final String tag;
		private boolean enabled = true;

		public Logger(String module, String name) {
			this.tag = module + "." + name;
		}

		public Logger setEnabled(boolean enabled) {
			this.enabled = enabled;
			return this;
		}

		public void verbose(String msg) {
			if (enabled) {
				Log.v(tag, msg);
			}
		}

		public void info(String msg) {
			if (enabled) {
				Log.i(tag, msg);
			}
		}

		public void warn(String msg) {
			if (enabled) {
				Log.w(tag, msg);
			}
		}

		public void error(String msg) {
			if (enabled) {
				Log.e(tag, msg);
			}
		}
	}
}
