/*
 * Forwards each log call to e.a, passing file, line, level, tag and message unchanged.
 */
package com.tencent.httpproxy;

import com.tencent.qqlive.mediaplayer.d.e;

public class Utils {
	//日志打印
	public static void printTag(String file,int line,int level, String tag, String desc) {
		e.a(file,line,level, tag, desc);
	}
}
