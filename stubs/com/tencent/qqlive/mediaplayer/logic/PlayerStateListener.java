// Stand-in for the video player SDK's PlayerStateListener (com.tencent.qqlive.mediaplayer.logic),
// which cannot be had: told when the player's state changes.
package com.tencent.qqlive.mediaplayer.logic;

public interface PlayerStateListener {

	void onPlayerStateChange(int state, int arg1, int arg2, Object extra);
}
