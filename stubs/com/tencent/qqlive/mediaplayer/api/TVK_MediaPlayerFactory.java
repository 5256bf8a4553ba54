// Stand-in for the video player SDK's TVK_MediaPlayerFactory (com.tencent.qqlive.mediaplayer.api),
// which cannot be had: makes a player drawing into the given view.
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public class TVK_MediaPlayerFactory {

	public static TVK_IMediaPlayer createMediaPlayer(Context context, IVideoViewBase videoView) {
		return new StandInMediaPlayer(context, videoView);
	}
}
