/*
 * Adds preview start and end callbacks to the MediaPlayerListener contract.
 */
package com.tencent.video.player.uicontroller;

public interface LolMediaPlayerListener extends MediaPlayerListener {
	
	public void onPreviewStart();
	public void onPreviewEnd();

}
