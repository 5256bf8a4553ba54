/*
 * Maps each VideoType to an int format code, for example LIVE gives 1, LOCAL 4 and URL 5.
 */
package com.tencent.sns.player;

public class VideoPlayerUtils {
    public static int getVideoTypeCode(PlayerManager.VideoType type) {
        // Starts at 2, the VOD code, so a null type also returns 2.
        int formatCode = 2;
        if ( type != null ) {
            switch ( type ) {
                case VIDEO_TYPE_VOD:
                    formatCode = 2;
                    break;
                case VIDEO_TYPE_LIVE:
                    formatCode = 1;
                    break;
                case VIDEO_TYPE_URL:
                    formatCode = 5;
                    break;
                case VIDEO_TYPE_LOCAL:
                    formatCode = 4;
                    break;
                case VIDEO_TYPE_OFFLINE:
                    formatCode = 3;
                    break;
            }
        }
        return formatCode;
    }
}
