package cn.dalderel.nuwa.ex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.File;
import java.util.Arrays;

/**
 * Checks that a patch file is signed by the same certificates as the installed app, so only the
 * app's own maker can patch it.
 */
public class SecurityChecker {

    private final Context context;

    public SecurityChecker(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** True only when the file's signatures equal the app's. */
    @SuppressWarnings("deprecation")
    public boolean verifyApk(File apkFile) {
        if (apkFile == null || !apkFile.exists()) {
            return false;
        }
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo own = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            PackageInfo patch = manager.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (own == null || patch == null || own.signatures == null || patch.signatures == null
                    || own.signatures.length == 0) {
                return false;
            }
            Signature[] ownSignatures = own.signatures.clone();
            Signature[] patchSignatures = patch.signatures.clone();
            return Arrays.asList(ownSignatures).containsAll(Arrays.asList(patchSignatures))
                    && Arrays.asList(patchSignatures).containsAll(Arrays.asList(ownSignatures));
        } catch (Exception e) {
            return false;
        }
    }
}
