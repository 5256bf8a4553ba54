/*
 * Marker interface with no methods, implemented by the player class.
 */
package com.tencent.video.player.better;

public interface VideoPlayerInteface {
}
