/*
 * Declares the video source kinds that VideoPlayerUtils turns into numeric codes.
 */
package com.tencent.sns.player;

public interface PlayerManager {

    public static enum VideoType {
        VIDEO_TYPE_VOD,
        VIDEO_TYPE_LIVE,
        VIDEO_TYPE_URL,
        VIDEO_TYPE_LOCAL,
        VIDEO_TYPE_OFFLINE
    }
}
