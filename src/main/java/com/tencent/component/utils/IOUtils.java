package com.tencent.component.utils;

import java.io.Closeable;

/**
 * Stream helpers.
 */
public class IOUtils {

    /** Closes the resource, ignoring null and close errors. */
    public static void closeQuietly(Closeable closeable) {
        com.tencent.qt.alg.util.ResCloser.close(closeable);
    }
}
