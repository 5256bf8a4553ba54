/*
 * Callback the player invokes once each time pauseVideo actually pauses playback.
 */
package com.tencent.video.player.better;

public interface VideoPlayerListener {

	/**
	 * vid may be "" when the player has no video info.
	 */
	public void onVideoPaused(String vid);

}
