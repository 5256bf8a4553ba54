/*
 * Removes patch files left from older versions and names where the current patch dex lives. Patch
 * files are named patch_<version>_<reversion>.dex inside the same private "dex" directory that
 * DexUtil uses. cleanStaleDex deletes the installed patch when its version differs from the app
 * version. It then sweeps that directory and PatchManager's patch directory for files whose
 * version is lower than the patch info's. safeDeleteFile and getCrashLogFile are separate helpers.
 */
package cn.dalderel.nuwa.ex.util;

import android.content.Context;
import android.util.Log;

import cn.dalderel.nuwa.ex.PatchInfo;
import cn.dalderel.nuwa.ex.PatchLogger;
import cn.dalderel.nuwa.ex.PatchManager;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 删除老版本补丁，文件操作
 * <p/>
 * clean stale dex
 * get patch dex file
 */
public class FileUtil {

    /**
     * 这里的参数appVersion必须是int
     *
    */
    public static void cleanStaleDex(Context context, int appVersion, final PatchInfo patchInfo) {
        long cleanStart = System.currentTimeMillis();
        File patchedDexFile = FileUtil.getPatchDexFile(context, patchInfo);
        // Any mismatch, whether older or newer, deletes the current patch file, and a matching
        // version keeps it.
        if (patchInfo.version != appVersion) {
            PatchLogger.warn("patch.FileUtil", "cleanStaleOdex installed patch version not match current appversion, patch version "
                    + patchInfo + ", appVersion:" + appVersion);

            if (patchedDexFile.exists()) {
                boolean ret = patchedDexFile.delete();
                PatchLogger.info("patch.FileUtil", "patch version not match, patch version:" + patchInfo
                        + ", appVersion:" + appVersion + ", delete patchDex:" + patchedDexFile+(ret?" success":" failed"));
            } else {
                PatchLogger.info("patch.FileUtil", "patch dex not exist:" + patchedDexFile);
            }
        }

        /** 其他版本数据清除相关操作
         */
        File patchedDexDir = patchedDexFile.getParentFile();
        // The sweep runs whether or not the versions matched, and it compares against
        // patchInfo.version, not appVersion.
        if (patchedDexDir != null) {
            deleteStalePatches(patchedDexDir, patchInfo);
            deleteStalePatches(PatchManager.getPatchDir(context), patchInfo);

            PatchLogger.info("patch.FileUtil", "clean stale dex takes:" + (System.currentTimeMillis() - cleanStart));
        }
    }

    /**
     * 删除老版本补丁
     *
    */
    private static void deleteStalePatches(File dexDir, final PatchInfo patchInfo) {//删除所有旧版本的dex文件
        // matches() needs the whole name to fit, and group 1 is the version number; with
        // patchInfo.version 5, "patch_3_1.dex" and "patch_4_2.apk" are deleted while
        // "patch_5_0.dex" and "patch_6_1.dex" stay.
        final Pattern pattern = Pattern.compile("patch_(\\d+)_(\\d+).(apk|dex)");

        File[] staleDexes = dexDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String name = pathname.getName();
                Matcher matcher = pattern.matcher(name);
                if (matcher.matches() && NumUtil.parseInt(matcher.group(1)/*版本号*/) < patchInfo.version) {
                    return true;
                }
                return false;
            }
        });
        // listFiles returns null when dexDir is not a readable directory, and that case is treated
        // like finding no match.
        if (staleDexes == null || staleDexes.length == 0) {
            PatchLogger.info("patch.FileUtil", "no match file, parent:" + dexDir);
            return;
        }

        for (File stale : staleDexes) {
            boolean ret = stale.delete();
            PatchLogger.info("patch.FileUtil", "delete patch " + stale.getAbsolutePath() + ((ret) ? " success" : " failed"));
        }
    }

    public static File getPatchDexFile(Context context, PatchInfo patchInfo) {
        File patchedDexDir = DexUtil.getDexDir(context);//得到dex文件夹
        // Example: version 12 and reversion 3 give "patch_12_3.dex".
        return new File(patchedDexDir, String.format("patch_%d_%d.dex", patchInfo.version, patchInfo.reversion));
    }

    /**
     * Delete file safe
     *
     * @param file will be deleted
     * @return file is not exists or file is deleted return true, or return false
     */
    public static final boolean safeDeleteFile(File file) {
        // A null or absent file counts as success; when delete fails, deleteOnExit schedules
        // removal at normal VM exit and false is returned.
        boolean fileExist = true;
        if (file != null) {
            Log.i("patch.FileUtil", "safeDeleteFile, try to delete path: " + file.getPath());
            if (file.exists()) {
                fileExist = file.delete();
                if (!fileExist) {
                    Log.e("patch.FileUtil", "Failed to delete file, try to delete when exit. path: " + file.getPath());
                    file.deleteOnExit();
                }
            }
        }

        return fileExist;
    }



    public static File getCrashLogFile(Context context, String crashFileProcessPostfix) {
        String crashFileName = "crash_" + crashFileProcessPostfix + ".txt";
        // getExternalCacheDir may return null when external storage is unavailable, and File(null,
        // name) then gives a path relative to the working directory.
        return new File(context.getExternalCacheDir(), crashFileName);
    }

}
