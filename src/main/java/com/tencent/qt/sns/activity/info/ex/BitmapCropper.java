package com.tencent.qt.sns.activity.info.ex;

import android.graphics.Bitmap;

/**
 * Cuts a full-width band of the given height out of a bitmap, starting at top.
 */
public class BitmapCropper {

    public static Bitmap crop(Bitmap bitmap, int top, int height) {
        return TitleBkgCropHelper.cropBitmap(bitmap, top, top + height);
    }
}
