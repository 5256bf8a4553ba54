package com.tencent.video.player.uicontroller;

/**
 * State of player
 */
public interface MediaplayerStateInterface {

}
