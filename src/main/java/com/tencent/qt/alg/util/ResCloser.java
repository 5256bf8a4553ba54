/*
 * Closes a possibly null resource in one call and drops any IOException from close.
 */
package com.tencent.qt.alg.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes resources, ignoring null and close errors.
 */
public class ResCloser {

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                // Runtime exceptions thrown by close still propagate.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
