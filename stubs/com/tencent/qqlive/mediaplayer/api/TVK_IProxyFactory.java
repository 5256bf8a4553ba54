// Stand-in for the video player SDK's TVK_IProxyFactory (com.tencent.qqlive.mediaplayer.api), which
// cannot be had: makes video views and players.
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public interface TVK_IProxyFactory {

	IVideoViewBase createVideoView_Scroll(Context context);

	TVK_IMediaPlayer createMediaPlayer(Context context, IVideoViewBase videoView);
}
