/*
 * Computes fixed path strings for the app's storage tree under FileManager.getBaseDir(), and File
 * objects for most of them. This happens once, when the class is initialized. Paths are only built
 * here; nothing in this class creates directories or touches the disk.
 */
package com.tencent.qt.base.lol.utils;

import com.tencent.qt.qtl.FileManager;

import java.io.File;

@Deprecated
public class DirManager {
    /**
     * rootDir carries a trailing separator, while lolDir, cacheDir and imageDir do not.
     */
    public static final String rootDir;
    public static final String lolDir;

    public static final String cacheDir;
    public static final String imageDir;

    private static final String lolImgDir;
    private static final String lolJsonDir;
    private static final String lolItemDir;
    private static final String lolSkinDir;
    private static final String lolMasteryDir;
    private static final String lolRuneDir;
    private static final String userDir;
    private static final String findDir;
    private static final String vidsDir;

    private static final String masteryLocalDir;
    private static final String masteryPcDir;
    private static final String runeLocalDir;
    private static final String runePcDir;
    private static final String jsonGoodDir;
    private static final String jsonHeroDir;

    private static final String championImgDir;
    private static final String skinImgDir;

    private static final File[] allDirs;
    static {
        // Because rootDir ends in a separator, its children append a bare name. With a base of
        // /base, lolDir is /base/lol and masteryLocalDir is /base/lol/mastery/local.
        rootDir = FileManager.getBaseDir().getAbsolutePath() + File.separator; //from FileManager

        lolDir = rootDir + "lol";
        lolImgDir = lolDir + File.separator + "img";
        lolJsonDir = lolDir + File.separator + "json";
        lolItemDir = lolDir + File.separator + "item";
        lolSkinDir = lolDir + File.separator + "skin";
        lolMasteryDir = lolDir + File.separator + "mastery";
        lolRuneDir = lolDir + File.separator + "rune";

        cacheDir = rootDir + "cache";
        imageDir = rootDir + "image";
        userDir = rootDir + "user";
        findDir = rootDir + "find";
        vidsDir = rootDir + "vids";

        masteryLocalDir = lolMasteryDir +  File.separator + "local";
        masteryPcDir = lolMasteryDir + File.separator + "pc";
        runeLocalDir = lolRuneDir +  File.separator + "local";
        runePcDir = lolRuneDir + File.separator + "pc";
        jsonGoodDir = lolJsonDir + File.separator + "good";
        jsonHeroDir = lolJsonDir + File.separator + "hero";

        // Gives the same string as lolImgDir plus a separator and "champion" ("skin" on the next
        // line), though it is built from lolDir directly.
        championImgDir = lolDir + File.separator + "img" + File.separator + "champion";
        skinImgDir = lolDir + File.separator + "img" + File.separator + "skin";

        // Holds nineteen directories, with rootDir first and every parent placed before its own
        // children.
        allDirs = new File[] {
            new File(rootDir),
            new File(lolDir),
            new File(lolJsonDir),
            new File(lolImgDir),
            new File(cacheDir),
            new File(imageDir),
            new File(userDir),
            new File(findDir),
            new File(vidsDir),
            new File(lolMasteryDir),
            new File(masteryLocalDir),
            new File(masteryPcDir),
            new File(lolRuneDir),
            new File(runeLocalDir),
            new File(runePcDir),
            new File(jsonGoodDir),
            new File(jsonHeroDir),
            new File(championImgDir),
            new File(skinImgDir)
        };
    }


}
