package com.tencent.qt.base.video;

/**
 * Posted on the event bus when a video view asks to go full screen; source is the fragment
 * playing it.
 */
public class FullScreenEvent {

    public final Object source;

    public FullScreenEvent(Object source) {
        this.source = source;
    }
}
