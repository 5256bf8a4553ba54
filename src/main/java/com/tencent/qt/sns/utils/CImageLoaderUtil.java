/*
 * Saves an image that the image loader already holds into the CF_Images folder, and builds the
 * loader's shared display options. saveImage prefers the disk-cache file and falls back to
 * re-encoding the memory-cached bitmap. On success it asks the media scanner to index the new
 * file.
 */
package com.tencent.qt.sns.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.tencent.common.base.BaseApp;
import com.tencent.common.log.TLog;
import com.tencent.imageloader.core.DisplayImageOptions;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.imageloader.core.assist.ImageScaleType;
import com.tencent.qt.alg.util.FileUtils;

import java.io.File;

public class CImageLoaderUtil {

    public static final String imageSaveDir = CDirectoryUtil.cfImagesDir;

    /**
     * Returns 0 on success, 1 when the copy or encode fails, and -1 when the target folder cannot
     * be made. The image must still be in one of the loader's caches, since nothing is downloaded
     * here.
     */
    public static int saveImage(Context context, String uri) {
        int result = 0;
        ImageLoader imageLoader = ImageLoader.getInstance();
        File source = imageLoader.getDiskCache().get(uri);
        File dstDir = new File(imageSaveDir);
        if ( !dstDir.exists() ) {
            // mkdir creates only the last folder in the path, so the parent Gamer folder must
            // already exist.
            result = dstDir.mkdir() ? 0 : 1;
        }
        if ( result != 0 ) {
            TLog.e("CImageLoaderUtil", "save fail: mkdir" );
            return -1;
        }
        boolean saveOk = false;
        // Named after the current time in milliseconds. The disk-cache file is copied byte for
        // byte under this .jpg name, whatever its real format.
        File dstFile = new File(imageSaveDir, String.valueOf( System.currentTimeMillis()) + ".jpg");
        if ( null != source && source.exists() ) {
            saveOk = FileUtils.copyFile(source, dstFile);
            if ( !saveOk ) {
                TLog.e("CImageLoaderUtil", "save fail: copy file" );
            }
        } else {
            Bitmap bitmap = imageLoader.getMemoryCache().get(uri);
            // Re-encodes the bitmap at JPEG quality 100.
            saveOk = FileUtils.saveBitmap(bitmap, dstFile, Bitmap.CompressFormat.JPEG, 100);
            if ( !saveOk ) {
                TLog.e("CImageLoaderUtil", "save fail: save file" );
            }
        }

        if ( saveOk ) {
            Uri scannerUri = Uri.parse("file://" + dstFile.getAbsolutePath());
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scannerUri));
        }

        result = (saveOk ? 0 : 1);
        return result;
    }

    public static DisplayImageOptions createDisplayOptions(Drawable defaultDrawable) {
        // RGB_565 uses half the memory per pixel of ARGB_8888 and has no alpha channel. The same
        // drawable is shown while loading, on failure and for an empty URI.
        return new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnLoading(defaultDrawable).showImageOnFail(defaultDrawable).showImageForEmptyUri(defaultDrawable).build();
    }

    public static DisplayImageOptions createDisplayOptionsFromRes( int resourceId ) {
        return createDisplayOptions( BaseApp.getInstance().getResources().getDrawable(resourceId));
    }
}
