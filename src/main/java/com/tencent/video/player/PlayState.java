package com.tencent.video.player;

/**
 * The player screen's playback state shared by the screen and its controller: 0 not started,
 * 1 stopped, 2 playing, 3 paused.
 */
public class PlayState {
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
