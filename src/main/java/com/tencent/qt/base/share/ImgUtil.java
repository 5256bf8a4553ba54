/*
 * Compresses a bitmap to JPEG, retrying at lower quality until the output fits within maxSize or
 * the quality reaches zero, and optionally recycles the source.
 */
package com.tencent.qt.base.share;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImgUtil
{
	/**
	 * 获取JPEG压缩数据，逐步降低质量直到不超过maxSize
	 */
    public static byte[] compressJpeg(Bitmap source, boolean isRecycle, long maxSize) {
        byte[] bytes = null;
        int quality = 0;
        do {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                source.compress(Bitmap.CompressFormat.JPEG, 100 - quality * 5, bos);

                bytes = bos.toByteArray();
                bos.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Each retry lowers the JPEG quality by 10 (100, 90, ... 0), so there are at most
            // eleven attempts, and an oversized result at quality 0 is still returned. If the
            // first compress throws, bytes stays null and null is returned.
            if (bytes != null && bytes.length > maxSize && 100 - (quality + 2) * 5 >= 0) {
                quality += 2;
            } else {
                break;
            }
        } while (true);

        if (isRecycle) {
            source.recycle();
        }
        return bytes;
    }
}
