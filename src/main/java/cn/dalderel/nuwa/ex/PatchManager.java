/*
 * Installs a patch dex into the running app. It copies and loads the bundled hack.apk helper from
 * assets, reads the stored patch info and drops stale dexes for the host version. It then checks
 * the crash counters and the patch file itself: the file must exist, match the host versionCode
 * and pass the signature check before it is loaded. One shared instance holds the CrashProcessor,
 * the installed flag and the applied patch info, and the processor is created only once, so its
 * five-second window starts at the first call that needs it. collectPatchPaths runs the same
 * checks but returns paths instead of loading them.
 */
package cn.dalderel.nuwa.ex;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import cn.dalderel.nuwa.ex.loader.AndroidNClassLoader;
import cn.dalderel.nuwa.ex.util.AssetUtils;
import cn.dalderel.nuwa.ex.util.DexUtil;
import cn.dalderel.nuwa.ex.util.FileUtil;
import cn.dalderel.nuwa.ex.util.ProcessUtil;
import cn.dalderel.nuwa.ex.util.SecurityChecker;
import cn.dalderel.nuwa.ex.util.SharePrefUtil;
import cn.dalderel.nuwa.ex.util.VersionUtil;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PatchManager {

    /**
     * Built lazily by getSecurityChecker and reused for every later verification.
     */
    private static SecurityChecker securityChecker;
    private static final String PATCH_DIR = "patch_dexes";

    /**
     * Set only after install succeeds or by setInstalledPatch.
     */
    private boolean installed;
    private PatchInfo patchInfo;

    private CrashProcessor crashProcessor;

    private PatchManager() { }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static final synchronized PatchManager getInstance() {
        if (null == instance) {
            instance = new PatchManager();
        }
        return instance;
    }

    /**
     * 收集hack.apk路径，以及校验通过的应用内补丁路径
     */
    public List<String> collectPatchPaths(Context context, PatchInfo patchInfo) {
        // Without a patch directory or a helper copy the list is empty; when the patch is
        // crash-limited, disabled, invalid or missing, the list holds only the helper path.
        File patchDir = getPatchDir(context);
        if (null == patchDir) {
            return Collections.EMPTY_LIST;
        }

        String helperDexPath = AssetUtils.copyAssetToDir(context, "hack.apk", patchDir);
        if (null == helperDexPath) {
            return Collections.EMPTY_LIST;
        }

        List<String> paths = new ArrayList<String>();
        paths.add(helperDexPath);
        int hostVersionCode = getHostVersionCode(context);
        FileUtil.cleanStaleDex(context, hostVersionCode, patchInfo);

        crashProcessor = getOrCreateCrashProcessor(context, patchInfo);
        // When the processor was created just above, startTime is now, so detectCrash falls inside
        // the window and, with the count already at two or more, marks this patch disabled.
        if (crashProcessor.isCrashTooFrequent()) {
            crashProcessor.detectCrash();
            return paths;    // 返回帮助类路径
        }

        if (crashProcessor.isPatchDisabled()) {
            PatchLogger.debug(TAG, "cur patch " + crashProcessor.getPatchId() + " is disabled");
            return paths;
        }

        // Reloads patch info from preferences instead of using the patchInfo argument, and deletes
        // a file that fails validation.
        String appInnerPatchPath = getValidPatchPath(context);
        if (TextUtils.isEmpty(appInnerPatchPath)) {
            PatchLogger.warn(TAG, "patch file is empty");
            return paths;
        }

        File appInnerPatchFile = new File(appInnerPatchPath);
        if(!appInnerPatchFile.exists()) {
            PatchLogger.info(TAG, appInnerPatchPath + " not exist, return");
            return paths;
        }

        paths.add(appInnerPatchFile.getAbsolutePath());
        return paths;
    }

    public CrashProcessor getOrCreateCrashProcessor(Context context, PatchInfo patchInfo) {
        // Only the first call's context and patchInfo are used; later calls get the same processor
        // even if they pass different patch info.
        if (crashProcessor == null) {
            crashProcessor = new CrashProcessor(context, patchInfo, System.currentTimeMillis());
        }

        return crashProcessor;
    }

    public boolean install(Context context) {
        // Only logs; the rest of the method still runs.
        if (installed) {
            PatchLogger.info(TAG, "patch is installed");
        }

        File patchDir = getPatchDir(context);
        if (null == patchDir) {
            return false;
        }

        boolean isInstalledSuccess = true;
        try {
            PatchLogger.info(TAG, "cur proc:" + ProcessUtil.getProcessName(context));
            // The helper dex is loaded before any patch check, so it stays loaded even when
            // install later returns false.
            installHackDex(context, patchDir);

            PatchInfo patchInfo = loadPatchInfo(context);

            int hostVersionCode = getHostVersionCode(context);
            FileUtil.cleanStaleDex(context, hostVersionCode, patchInfo);

            crashProcessor = getOrCreateCrashProcessor(context, patchInfo);
            // Same crash check as collectPatchPaths: a freshly created processor disables the
            // patch when two early crashes are already counted.
            if (crashProcessor.isCrashTooFrequent()) {
                crashProcessor.detectCrash();
                PatchLogger.debug(TAG, "cur patch " + crashProcessor.getPatchId() + " crash to frequency");
                return false;
            } else if (crashProcessor.isPatchDisabled()) {
                PatchLogger.debug(TAG, "cur patch " + crashProcessor.getPatchId() + " is disabled");
                return false;
            }

            String appInnerPatchPath = getValidPatchPath(context);

            if (TextUtils.isEmpty(appInnerPatchPath)) {
                PatchLogger.warn(TAG, "patch file is empty");
                return false;
            }

            File appInnerPatchFile = new File(appInnerPatchPath);
            if(!appInnerPatchFile.exists()) {
                PatchLogger.info(TAG, appInnerPatchPath + " not exist, return");
                return false;
            }

            // Set before the patch dex loads, so exceptions raised from here on reach a handler
            // holding this crashProcessor.
            Thread.setDefaultUncaughtExceptionHandler(
                    new PatchUncaughtExceptionHandler(context, crashProcessor));

            PatchLogger.info(TAG, "begin to install '" + appInnerPatchPath + "' start");

            // On API 24 and above, this class's loader first goes through
            // AndroidNClassLoader.install; an exception there is only logged and loading
            // continues.
            if (Build.VERSION.SDK_INT >= 24) {
                try {
                    PathClassLoader patchClassLoader = (PathClassLoader) getClass().getClassLoader();
                    if (null != patchClassLoader) {
                        PatchLogger.info(TAG,"replace dexcache success: patchClassloader:"
                                + AndroidNClassLoader.install(patchClassLoader, context));
                    }
                } catch (Exception e) {
                    PatchLogger.exception(TAG, "", e);
                }
            }

            DexUtil.loadPatchDex(context, appInnerPatchPath);
            // Stores version:reversion under the applied key; detectCrash clears that key when it
            // disables the patch.
            crashProcessor.markPatchApplied();
            PatchLogger.info(TAG, "install '" + appInnerPatchPath + "' end");

            this.patchInfo = patchInfo;
            installed = true;

            return isInstalledSuccess;

        } catch (Throwable e) {
            // Any Throwable, including one from loading the dex, ends in false with installed and
            // patchInfo left unchanged.
            PatchLogger.exception(TAG, "", e);
        }

        return false;
    }

    /**
     * Marks a patch as installed without loading or checking anything.
     */
    public void setInstalledPatch(PatchInfo patchInfo) {
        this.patchInfo = patchInfo;
        installed = true;
    }

    public CrashProcessor getCrashProcessor() {
        return crashProcessor;
    }

    public PatchInfo getPatchInfo() {
        return this.patchInfo;
    }

    public boolean isInstalled() {
        return this.installed;
    }

    private void installHackDex(Context context, File patchDir) {
        try {
            // 从assets拷贝hack.apk到补丁目录并安装
            PatchLogger.info(TAG, "copy assets");
            String helperDexPath = AssetUtils.copyAssetToDir(context, "hack.apk", patchDir);
            PatchLogger.info(TAG, "begin to install hack.dex");
            DexUtil.loadPatchDex(context, helperDexPath);
            PatchLogger.info(TAG, "install hack.dex end");

        } catch (Exception e) {
            PatchLogger.debug(TAG, "copy hack.apk failed");
            e.printStackTrace();
        }
    }
    /**
     * A lookup result is cached only when it is positive; after NameNotFoundException, -1 is
     * returned and the next call looks the code up again.
     */
    private static int cachedVersionCode = -1;
    public static int getHostVersionCode(Context context) {
        if (cachedVersionCode > 0) {
            return cachedVersionCode;
        }

        int versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            cachedVersionCode = versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    private boolean isPatchValid(Context context, PatchInfo patchInfo) {
        if (patchInfo != null && !TextUtils.isEmpty(patchInfo.appInnerPath)) {
            File apkFile = new File(patchInfo.appInnerPath);
            if (!apkFile.exists()) {
                PatchLogger.warn(TAG, "patch file '" + apkFile + "' not exist");
                return false;
            }
            Pair<Integer, Integer> patchVersionPair = VersionUtil.readVersionFromZip(patchInfo.appInnerPath);
            int hostVersionCode = getHostVersionCode(context);
            // The first value read from the zip must equal the host versionCode; for example, a
            // patch carrying 42 is rejected on a host whose code is 43.
            if (patchVersionPair.first != hostVersionCode) {
                PatchLogger.debug(TAG, "patch version not match host version, " +
                        "patchVersion:<" + patchVersionPair.first + ", " + patchVersionPair.second +">");
                return false;
            }
            if (!getSecurityChecker(context).verifyApk(apkFile)) {
                PatchLogger.debug(TAG, "signature does not match, return");
                return false;
            } else {
                PatchLogger.info(TAG, "validApkOk");
                return true;
            }
        } else {
            //no patch exist
            PatchLogger.info(TAG, "appInnerPatch is null, return");
            return false;
        }
    }

    public static File getPatchDir(Context context) {
        File patchDir = new File(context.getFilesDir(), PATCH_DIR);
        // mkdirs returns false when the directory already exists, so failure means a false result
        // and no directory.
        boolean mkDirSuccess = patchDir.mkdirs();
        if (!mkDirSuccess && !patchDir.exists()){
            PatchLogger.debug(TAG, "create dir '" + patchDir + "'"+ " failed");
            return null;
        }

        return patchDir;
    }

    public static File getPatchFile(Context context, PatchInfo patchInfo) {
        File patchDir = getPatchDir(context);
        if (null == patchDir) {
            // Returns a File with an empty path instead of null when the directory cannot be
            // created.
            return new File("");
        }
        // Version 3 with reversion 1 becomes patch_3_1.apk inside patch_dexes.
        File patchFile = new File(patchDir,
                String.format("patch_%d_%d.apk", patchInfo.version, patchInfo.reversion));
        return patchFile;
    }

    public static synchronized SecurityChecker getSecurityChecker(Context context) {
        if (securityChecker == null) {
            securityChecker = new SecurityChecker(context);
        }
        return securityChecker;
    }


    public PatchInfo loadPatchInfo(Context context){
        return SharePrefUtil.getInstance(context).loadPatchInfo();
    }

    public String getPatchVersion(Context context) {
        SharePrefUtil sharePrefUtil = SharePrefUtil.getInstance(context);
        PatchInfo patchInfo = sharePrefUtil.loadPatchInfo();
        return patchInfo.getPatchVersion();
    }

    /**
     * 返回校验通过的应用内补丁路径，校验失败时删除补丁文件并返回null
     */
    private String getValidPatchPath(Context context) {
        SharePrefUtil sharePrefUtil = SharePrefUtil.getInstance(context);
        PatchInfo patchInfo = sharePrefUtil.loadPatchInfo();

        PatchLogger.info(TAG, "load patchInfo:" + patchInfo);
        String appInnerPatchPath = null;

        // A patch that fails validation is deleted, so callers get null and skip it.
        if (patchInfo != null && !TextUtils.isEmpty(patchInfo.appInnerPath)) {
            appInnerPatchPath = patchInfo.appInnerPath;
            if (!isPatchValid(context, patchInfo)) {
                File file = new File(appInnerPatchPath);
                boolean ret = file.delete();
                PatchLogger.debug(TAG, "validatePatch false, delete " +
                        appInnerPatchPath + (ret ? " success" : " failed"));
                appInnerPatchPath = null;
            }
        } else {
            appInnerPatchPath = null;
            PatchLogger.warn(TAG, " app inner patch not exist");
        }
        return appInnerPatchPath;
    }

    private static final String TAG = "patch.PatchManager";
    private static PatchManager instance;
}
