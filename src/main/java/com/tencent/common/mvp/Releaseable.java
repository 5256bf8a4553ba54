/*
 * Cleanup contract, with a helper that releases any object implementing it.
 */
package com.tencent.common.mvp;

public interface Releaseable {
    void release();

    class Helper {
        /**
         * Null objects and objects that do not implement Releaseable are ignored without error.
         */
        public static void releaseObject(Object object) {
            if (object != null && (object instanceof Releaseable)) {
                ((Releaseable) object).release();
            }
        }
    }
}
