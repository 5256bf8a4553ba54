// Stand-in for the video player SDK's VideoInfoListener (com.tencent.qqlive.mediaplayer.logic), which
// cannot be had: told of a video's play information (getvinfo) or of its failure.
package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

public interface VideoInfoListener {

	void onGetVideoInfoSucceed(int playId, VideoInfo info);

	void onGetVideoInfoFailed(int playId, int errorCode, String detail);
}
