// Stand-in for the video player SDK's internal log class "e" (com.tencent.qqlive.mediaplayer.d), which
// cannot be had: file, line, level, tag, text, handed on to Logger2.
package com.tencent.qqlive.mediaplayer.d;

import com.tencent.qqlive.mediaplayer.utils.Logger2;

public class e {

	public static void a(String file, int line, int level, String tag, String msg) {
		Logger2.log(file, line, level, tag, msg);
	}
}
