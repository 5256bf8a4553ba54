/*
 * Declares an empty subclass of WrapMotionEvent.
 */
package com.tencent.qt.sns.zoomable;

public class EclairMotionEvent extends WrapMotionEvent {
}
