package com.tencent.common.base;

/**
 * Posted on the event bus when the app comes to the foreground (visible) or goes to the
 * background.
 */
public class AppVisibleChangedEvent {

    public final boolean visible;

    public AppVisibleChangedEvent(boolean visible) {
        this.visible = visible;
    }
}
