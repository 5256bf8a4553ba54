// Stand-in for the crash-report SDK's CrashReport (com.tencent.feedback.eup), which cannot be had:
// installs an uncaught-exception handler that tells the app's listener and, when the strategy asks
// for it, writes the crash (stack, extra message) to a file in the app's files dir; nothing is uploaded.
package com.tencent.feedback.eup;

import android.content.Context;
import android.util.Log;

import com.tencent.feedback.upload.UploadHandleListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReport {

	private static final String TAG = "CrashReport";
	private static String userId;

	/**
	 * This stub never calls uploadListener, since nothing is uploaded; the SDK reports its
	 * crash-report uploads to it.
	 */
	public static void initCrashReport(final Context context, final CrashHandleListener crashListener,
			UploadHandleListener uploadListener, boolean enable, final CrashStrategyBean strategy) {
		if (!enable) {
			return;
		}
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				boolean handled = false;
				try {
					if (crashListener != null) {
						crashListener.onCrashHappen(thread, ex);
					}
					if (strategy != null && strategy.isStoreCrashSdcard()) {
						store(context, crashListener, thread, ex, strategy.getCrashSdcardMaxSize());
					}
					if (crashListener != null) {
						handled = crashListener.onCrashFinished(thread, ex);
					}
				} catch (Throwable t) {
					Log.e(TAG, "crash handling failed", t);
				}
				if (!handled && previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}

	public static void initNativeCrashReport(Context context, String tombDir, boolean debug) {
		// native crashes are not caught by this stand-in
	}

	public static void setUserId(Context context, String id) {
		userId = id;
	}

	private static void store(Context context, CrashHandleListener listener, Thread thread, Throwable ex, int maxSizeKb) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("user: " + userId + " thread: " + thread.getName());
		ex.printStackTrace(pw);
		if (listener != null) {
			String extra = listener.getCrashExtraMessage();
			if (extra != null) {
				pw.println(extra);
			}
		}
		pw.flush();
		File dir = new File(context.getFilesDir(), "crash");
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		byte[] data = sw.toString().getBytes();
		if (data.length > maxSizeKb * 1024L) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, "crash_" + System.currentTimeMillis() + ".txt"));
			out.write(data);
		} catch (Exception e) {
			Log.e(TAG, "store crash failed", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
