/*
 * Installs a downloaded patch. It copies the file under a temporary name, replaces the previous
 * patch file with it, and checks the MD5 against the expected value. It then builds a
 * DexClassLoader over the patch plus the app's own code. installPatch returns a PatchResult
 * holding success, the patch info on success, elapsed time, or any Throwable. A static lock
 * serialises installs across all instances.
 */
package cn.dalderel.nuwa.ex;

import android.content.Context;
import android.util.Log;

import cn.dalderel.nuwa.ex.util.AssetUtils;
import cn.dalderel.nuwa.ex.util.DexUtil;
import cn.dalderel.nuwa.ex.util.SignatureUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;

public class PreInstallPatchTask  {


    PatchInfo patchInfo;
    Context context;
    /**
     * Static, so two tasks never delete, rename and verify the same patch file at the same time.
     */
    private static Object lock = new Object();

    public PreInstallPatchTask(Context context, PatchInfo patchInfo) {
        this.patchInfo = patchInfo;
        this.context = context;



    }

    public PatchResult installPatch() {
        PatchResult result = new PatchResult();

        try {
            long start = System.currentTimeMillis();

            synchronized (lock) {
                result.isSuccess = installPatchFile(context, patchInfo);
                PatchLogger.info("PreInstallPatchTask", "appInnerPatch: " + patchInfo.appInnerPath + ", success:" + result.isSuccess);

                if (result.isSuccess) {
                    // The loader object is discarded; it is built for its side effect of preparing
                    // the dex into the dex directory, which the "dexopt takes" log times. Entries
                    // are joined with ":", patch first, with the app class loader as parent.
                    new DexClassLoader(patchInfo.appInnerPath + ":" + context.getPackageCodePath(), DexUtil.getDexDir(context).getAbsolutePath(), null, context.getClassLoader());
                    result.patchInfo = patchInfo;
                } else {
                    PatchLogger.info("PreInstallPatchTask", "download patch ok, copy to app inner failed!!!");
                }

                long cost = System.currentTimeMillis() - start;
                PatchLogger.info("PreInstallPatchTask", "dexopt takes " + cost);

            }
            // Unlike the logged cost, this total also includes time spent waiting for the lock.
            result.costTime = System.currentTimeMillis() - start;

        } catch (Throwable t) {
            Log.i("PreInstallPatchTask", "", t);

            // Failures are returned, not thrown; isSuccess keeps its false default if the throw
            // came before it was set.
            result.e = t;
        }

        return result;

    }




    /**
     * Returns true only when the copy, replacement and MD5 check all pass; on true,
     * patch.appInnerPath points at the verified file. A null patch returns false.
     */
    private boolean installPatchFile(Context context, PatchInfo patch) {
        boolean isSuccess = false;

        if (patch != null) {
            File dir = PatchManager.getPatchDir(context);


            try {
                // A unique temporary name keeps the current patch file intact until the new copy
                // exists.
                File patchFile = File.createTempFile("patch_", ".apk", dir);



                boolean copied = AssetUtils.copyFile(patch.localPath, patchFile.getAbsolutePath());

                if (copied) {
                    File oldAppInnerPatchFile = PatchManager.getPatchFile(context, patch);

                    //delete old version file
                    if (oldAppInnerPatchFile != null && oldAppInnerPatchFile.exists() && !oldAppInnerPatchFile.delete()) {
                        PatchLogger.info("PreInstallPatchTask", "cannot delete old file");
                        return isSuccess;
                    }


                    // On rename failure the temp copy is deleted and false is returned.
                    if (!patchFile.renameTo(oldAppInnerPatchFile)) {
                        boolean deleted = patchFile.delete();

                        PatchLogger.info("PreInstallPatchTask", "rename to '" + oldAppInnerPatchFile + "' failed, delete patch " + (deleted ? "deleted" : "success"));
                        return isSuccess;
                    }

                    String localMd5 = SignatureUtil.toHexString(SignatureUtil.computeMd5(oldAppInnerPatchFile));
                    if (localMd5 == null) {
                        PatchLogger.warn("PreInstallPatchTask", "MD5Hex is null, local file:" + oldAppInnerPatchFile);
                        return isSuccess;
                    }

                    // A mismatch returns false but leaves the renamed file in place.
                    if (!localMd5.equals(patch.md5)) {
                        PatchLogger.error("PreInstallPatchTask", "md5 not match, localMd5:" + localMd5 + ", patchMd5:" + patch.md5);
                        return isSuccess;
                    }

                    // Set only after verification; installPatch passes this path to the class
                    // loader.
                    patch.appInnerPath = oldAppInnerPatchFile.getAbsolutePath();
                }
                // A failed copy returns false without touching the old file.
                isSuccess = copied;
            } catch (IOException e) {
                // IOException from creating the temp file or copying ends in false.
                Log.e("PreInstallPatchTask", "e", e);
            }
        }

        return isSuccess;

    }

}
