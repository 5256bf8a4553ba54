/*
 * Callbacks for the start, end and cancellation of a consumed gesture.
 */
package com.tencent.dslist;

public interface ConsumedGestureListener {
    void onGestureStart();

    void onGestureEnd();

    void onGestureCancel();
}
