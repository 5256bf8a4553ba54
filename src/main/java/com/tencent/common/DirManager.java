/*
 * Defines fixed directory paths under the device's external storage root, nested below a
 * tencent/Qtl/ application folder. appRootDir ends with a separator, so child folders are joined
 * by plain concatenation. All values are computed once, when the class loads, so they reflect the
 * storage path at that moment.
 */
package com.tencent.common;

import android.os.Environment;

import java.io.File;

public class DirManager {

    /**外部存储根目录*/
    public static final String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**应用根目录*/
    public static final String appRootDir = externalStorageRoot + File.separator + "tencent" + File.separator + "Qtl" + File.separator;
    /**lol根目录*/
    public static final String lolDir = appRootDir + "lol";
    /**奔溃日志目录*/
    public static final String crashDir = appRootDir + "crash";
    /**日志目录**/
    public static final String logDir = appRootDir + "log";
    /**
     * Asset folders nest under lolDir, so heroDir resolves to <root>/tencent/Qtl/lol/hero.
     */
    public static final String heroDir = lolDir + File.separator + "hero";
    public static final String itemDir = lolDir + File.separator + "item";
    public static final String skinDir = lolDir + File.separator + "skin";
    /**
     * Goes one level deeper, to <root>/tencent/Qtl/lol/hero/champion.
     */
    public static final String championDir = heroDir + File.separator + "champion";


    /**应用缓存目录*/
    public static final String cacheDir = appRootDir + "cache";
    /**应用图片目录*/
    public static final String imageDir = appRootDir + "image";
    /**搜索缓存目录*/
    public static final String searchDir = appRootDir + "search";
    /**个人缓存目录*/
    public static final String userDir = appRootDir + "user";
    /**
     * Direct children of the application root, like cacheDir and imageDir.
     */
    public static final String findDir = appRootDir + "find";
    public static final String vidsDir = appRootDir + "vids";

    /**定位相关缓存目录*/
    public static final String geolocationDir = appRootDir + "geolocation";
    /**分享相关目录*/
    public static final String shareDir = appRootDir + "share";

    /**下载目录*/
    public static final String downloadDir = appRootDir + "download/";

    /**
     * Constructing these File objects only records paths; nothing in this class creates the
     * directories on disk.
     */
    private static final File[] allDirs = new File[]{
            new File(appRootDir),
            new File(crashDir),
            new File(logDir),
            new File(heroDir),
            new File(championDir),
            new File(cacheDir),
            new File(imageDir),
            new File(searchDir),
            new File(userDir),
            new File(shareDir),
            new File(findDir),
            new File(vidsDir),
            new File(geolocationDir),
            new File(downloadDir)
    };

}
