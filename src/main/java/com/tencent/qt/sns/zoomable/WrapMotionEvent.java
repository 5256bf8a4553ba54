package com.tencent.qt.sns.zoomable;

/**
 * Declares no members.
 */
public class WrapMotionEvent {
}
