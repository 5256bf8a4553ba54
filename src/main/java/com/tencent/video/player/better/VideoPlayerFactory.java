/*
 * Class with no members and no construction logic.
 */
package com.tencent.video.player.better;

public class VideoPlayerFactory {
}
