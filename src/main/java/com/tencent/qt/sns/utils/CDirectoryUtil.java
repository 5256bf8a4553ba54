/*
 * Holds fixed absolute paths for the app's folders under the external storage root and creates
 * them on request. The paths are computed once when the class initializes and are built
 * independently of the tree that CDirectoryManager manages. createAllDirectories calls mkdirs for
 * each folder in turn and only logs failures. The CF_Images folder is not created here;
 * CImageLoaderUtil.saveImage makes it on demand.
 */
package com.tencent.qt.sns.utils;

import android.os.Environment;

import com.tencent.common.log.TLog;

import java.io.File;

public class CDirectoryUtil {

    /**
     * Read once at class initialization. Every constant below is a string concatenated onto this
     * value and ends with a slash.
     */
    public static final String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static final String gamerDir = externalDir + "/tencent/Gamer/";

    public static final String crashDir = externalDir + "/tencent/Gamer/crash/";

    public static final String logDir = externalDir + "/tencent/Gamer/log/";

    public static final String championDir = externalDir + "/tencent/Gamer/hero/champion/";

    public static final String accountDir = externalDir + "/tencent/Gamer/account/";

    public static final String cacheDir = externalDir + "/tencent/Gamer/cache/";

    public static final String imageDir = externalDir + "/tencent/Gamer/image/";

    public static final String requestDir = externalDir + "/tencent/Gamer/request/";

    public static final String searchDir = externalDir + "/tencent/Gamer/search/";

    public static final String skinDir = externalDir + "/tencent/Gamer/skin/";

    public static final String userDir = externalDir + "/tencent/Gamer/user/";

    /**
     * Not part of createAllDirectories; it is used as the save target for images copied out of the
     * image loader's caches.
     */
    public static final String cfImagesDir = externalDir+"/tencent/Gamer/CF_Images/";


    /**
     * mkdirs returns false both when it fails and when the folder already exists, so after the
     * first call the debug log fires for every folder. A failure never stops the remaining folders
     * from being attempted.
     */
    public static void createAllDirectories() {
        File dir = new File(gamerDir);
        if (!dir.mkdirs()) {
            TLog.d("CDirectoryUtil", "error make dir:" + dir.getPath());
        }
        dir = new File(crashDir);
        if (!dir.mkdirs()) {
            TLog.d("CDirectoryUtil", "error make dir:" + dir.getPath());
        }
        dir = new File(logDir);
        if (!dir.mkdirs()) {
            TLog.d("CDirectoryUtil", "error make dir:" + dir.getPath());
        }
        dir = new File(championDir);
        if (!dir.mkdirs()) {
            TLog.d("CDirectoryUtil", "error make dir:" + dir.getPath());
        }
        dir = new File(accountDir);
        if (!dir.mkdirs()) {
            TLog.d("CDirectoryUtil", "error make dir:" + dir.getPath());
        }
        dir = new File(cacheDir);
        if (!dir.mkdirs()) {
            TLog.d("CDirectoryUtil", "error make dir:" + dir.getPath());
        }
        dir = new File(imageDir);
        if (!dir.mkdirs()) {
            TLog.d("CDirectoryUtil", "error make dir:" + dir.getPath());
        }
        dir = new File(requestDir);
        if (!dir.mkdirs()) {
            TLog.d("CDirectoryUtil", "error make dir:" + dir.getPath());
        }
        dir = new File(searchDir);
        if (!dir.mkdirs()) {
            TLog.d("CDirectoryUtil", "error make dir:" + dir.getPath());
        }
        dir = new File(skinDir);
        if (!dir.mkdirs()) {
            TLog.d("CDirectoryUtil", "error make dir:" + dir.getPath());
        }
        dir = new File(userDir);
        if (!dir.mkdirs()) {
            TLog.d("CDirectoryUtil", "error make dir:" + dir.getPath());
        }
    }
}
