package com.tencent.component.utils;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public class ImageUtils {

    /** The bitmap scaled to exactly width x height; null for a null bitmap or a size of 0. */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
