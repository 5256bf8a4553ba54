// Stand-in for the video player SDK's internal settings class "f" (com.tencent.qqlive.mediaplayer.config),
// which cannot be had: its nested settings "c" that the download setup reads. Nothing sets them here,
// so they keep their unset values (0).
package com.tencent.qqlive.mediaplayer.config;

public class f {

	public static class c {
		/** The play capacity level given by the server; 0 or below means none was given. */
		public static int f = 0;
		/** The key version of the play requests. */
		public static int y = 0;
	}
}
