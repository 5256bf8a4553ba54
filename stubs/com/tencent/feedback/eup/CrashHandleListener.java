// Stand-in for the crash-report SDK's CrashHandleListener (com.tencent.feedback.eup), which cannot
// be had: what the app is told when an uncaught exception happens.
package com.tencent.feedback.eup;

public interface CrashHandleListener {

	void onCrashHappen(Thread thread, Throwable ex);

	/** Returns true when the app has handled the crash itself. */
	boolean onCrashFinished(Thread thread, Throwable ex);

	String getCrashExtraMessage();

	byte[] getCrashExtraData();

	void onNativeCrash(int pid, int tid, String stack);
}
