/*
 * Lazily creates one Wire parser shared process-wide; volatile double-checked locking keeps
 * concurrent first calls from building more than one.
 */
package com.tencent.wegame.common.protocol;

import com.squareup.wire.Wire;

/**
 * helper for parse & build protocol buffer entity
 * */
public class WireHelper {
    private static volatile Wire wire = null;

    public static Wire wire() {
        if (wire == null) {
            synchronized (WireHelper.class) {
                if (wire == null) {
                    wire = new Wire();
                }
            }
        }
        return wire;
    }
}
