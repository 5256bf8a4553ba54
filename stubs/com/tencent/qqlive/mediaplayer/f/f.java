// Stand-in for the video player SDK's internal getvinfo data class "f" (com.tencent.qqlive.mediaplayer.f),
// which cannot be had: its nested logo-info ("e") and format ("b") types, which IGetvinfoResult hands
// out. No caller reads a member of them.
package com.tencent.qqlive.mediaplayer.f;

public class f {

	/** The logo information of a video. */
	public static class e {
	}

	/** One format a video is served in. */
	public static class b {
	}
}
