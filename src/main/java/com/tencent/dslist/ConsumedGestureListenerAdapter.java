/*
 * No-op ConsumedGestureListener, so implementers override only the gesture callbacks they need.
 */
package com.tencent.dslist;

public class ConsumedGestureListenerAdapter implements ConsumedGestureListener {
    @Override
    public void onGestureStart() {

    }

    @Override
    public void onGestureEnd() {

    }

    @Override
    public void onGestureCancel() {

    }
}
