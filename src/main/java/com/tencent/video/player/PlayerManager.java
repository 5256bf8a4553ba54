package com.tencent.video.player;

/**
 * Names of the kinds of video the player opens (VideoType) and of how a video is given to it
 * (PlayType: by video id, by url, or as a local file).
 */
public interface PlayerManager {

    /**
     * The numeric codes come from VideoPlayerUtils by name, not from ordinal order.
     */
    enum VideoType {
        VIDEO_TYPE_VOD,
        VIDEO_TYPE_LIVE,
        VIDEO_TYPE_URL,
        VIDEO_TYPE_LOCAL,
        VIDEO_TYPE_OFFLINE
    }

    enum PlayType {
        PLAY_TYPE_VID,
        PLAY_TYPE_URL,
        PLAY_TYPE_LOCAL
    }
}
