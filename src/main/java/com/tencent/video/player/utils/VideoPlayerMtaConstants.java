/*
 * Holds nested groups of constants; the Play group is empty.
 */
package com.tencent.video.player.utils;

public class VideoPlayerMtaConstants {
    public interface Play {
    }
}
