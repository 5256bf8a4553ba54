/*
 * Compresses a bitmap to JPEG, writes it to a fixed cache file, then passes that file path to a
 * head-image uploader whose callback reports the outcome. uploadBitmap returns -1 at once for a
 * null bitmap or an unreachable network, and 0 once the work has been handed to CTaskUtil. A 0
 * therefore says nothing about whether the upload succeeded.
 */
package com.tencent.qt.sns.utils;

import com.tencent.qt.alg.util.ResCloser;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.NetworkHelper;
import com.tencent.qt.sns.pic.CAbsImageUploader;
import com.tencent.qt.sns.pic.CCustomUserHeadUploader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageUploadHelper {

    public static int uploadBitmap(final Context context, final Bitmap bitmap, final CAbsImageUploader.Callback callback) {
        if (bitmap == null) return -1;
        if (NetworkHelper.sharedHelper().getNetworkStatus() == NetworkHelper.NetworkStatus.NetworkNotReachable) {
            return -1;
        }

        // The bitmap is read inside this runnable, so it must not be recycled before the runnable
        // has run.
        CTaskUtil.execute(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // Compressed as JPEG at quality 60 of 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, output);
                byte[] outBuffer = output.toByteArray();
                String fileName = "headcache.png";
                String filePath;
                // With external storage mounted the file goes under CDirectoryUtil.cacheDir,
                // otherwise under the app's internal cache dir. Each call reuses the same file
                // name and overwrites the previous contents.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    filePath = CDirectoryUtil.cacheDir + "/" + fileName;
                } else {
                    File cacheDir = context.getCacheDir();
                    filePath = (new File(cacheDir, fileName)).getAbsolutePath();
                }

                FileOutputStream fos = null;
                File file = new File(filePath);
                try {
                    if (file.exists()) {
                        fos = new FileOutputStream(file);
                        fos.write(outBuffer);
                    } else {
                        if (file.createNewFile()) {
                            fos = new FileOutputStream(file);
                            fos.write(outBuffer);
                        }
                    }
                } catch (Exception e) {
                    TLog.e("ImageUploader", e.getMessage());
                } finally {
                    ResCloser.close(fos);
                    ResCloser.close(output);
                }

                CCustomUserHeadUploader imageUploader = new CCustomUserHeadUploader();
                imageUploader.setCallback(callback);
                // The uploader gets the original bitmap's width and height alongside the file
                // path, and a final byte argument of 1.
                imageUploader.uploadImage(file.getAbsolutePath(), bitmap.getWidth(), bitmap.getHeight(), (byte) 1);
            }
        });
        return 0;
    }
}
