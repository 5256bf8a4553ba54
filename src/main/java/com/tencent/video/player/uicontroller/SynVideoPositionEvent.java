package com.tencent.video.player.uicontroller;

import java.util.Map;

/**
 * Posted when a video list closes: the play position reached for each video id, so other
 * screens showing the same videos can resume from there.
 */
public class SynVideoPositionEvent {
    public final Map<String, Long> positions;

    public SynVideoPositionEvent(Map<String, Long> positions) {
        this.positions = positions;
    }
}
