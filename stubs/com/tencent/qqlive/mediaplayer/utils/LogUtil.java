// Stand-in for the video player SDK's LogUtil (com.tencent.qqlive.mediaplayer.utils), which cannot be
// had: log lines and exceptions, handed on to Logger2; extra texts are appended to the message.
package com.tencent.qqlive.mediaplayer.utils;

public class LogUtil {

	public static void printTag(String file, int line, int level, String tag, String msg, String... more) {
		StringBuilder text = new StringBuilder(String.valueOf(msg));
		for (String s : more) {
			text.append(s);
		}
		Logger2.log(file, line, level, tag, text.toString());
	}

	public static void printException(String tag, Throwable t) {
		Logger2.logThrowable(tag, t);
	}
}
