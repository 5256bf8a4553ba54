/*
 * Small helpers: a CRC32 checksum of a byte array, and a dp-to-pixel conversion offered under
 * three names that all return the same value.
 */
package com.tencent.qt.sns.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class CCommonUtil {

    /**
     * CRC32 of the bytes, read through a checked stream.
     */
    public static long getChecksum(byte[] bytes) throws IOException {
        CheckedInputStream in = new CheckedInputStream(new ByteArrayInputStream(bytes), new CRC32());
        try {
            byte[] buffer = new byte[256];
            // Each read updates the CRC; the loop stops when read returns -1 at the end.
            while (in.read(buffer) >= 0) {
                // reading feeds the checksum
            }
            return in.getChecksum().getValue();
        } finally {
            in.close();
        }
    }

    public static long hash(byte[] bytes) throws IOException {
        return getChecksum(bytes);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest for non-negative values, e.g. 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }
}
