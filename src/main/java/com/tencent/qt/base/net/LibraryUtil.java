/*
 * Loads the native library libnetworkhelper-1.so from the app's files directory with System.load,
 * copying it there from the APK assets when no loadable copy exists. load tries existing files
 * first. If none loads, it copies libs/<arch>/<name> out of the assets through doCopy and loads
 * the result, deleting the file if copying or loading throws. getLibraryFile maps a version index
 * to the target File, and getCPUArchitectureDirName picks the asset folder.
 */
package com.tencent.qt.base.net;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.common.log.TLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class LibraryUtil {

    public static final String TAG = "LibraryUtil";

    /**
     * Sets both the library file name and the loop count in load. At 1, each loop runs once, with
     * index 0.
     */
    public static final int LIBARY_VERSION = 1;

    public static String getLibaryName() {
        return "libnetworkhelper-" + LIBARY_VERSION + ".so";
    }

    /**
     * Only ABI strings containing "intel", "atom" or "x86" select x86. Anything else, including null,
     * selects armeabi.
     */
    public static String getCPUArchitectureDirName() {
        // For example, "x86_64" gives x86, while "arm64-v8a" gives armeabi.
        final String ARMEABI = "armeabi";
        final String X86 = "x86";
        String name = Build.CPU_ABI;
        String nameLW = name == null ? null : name.toLowerCase();
        if (!TextUtils.isEmpty(nameLW) && (nameLW.contains("intel") || nameLW.contains("atom") || nameLW.contains("x86"))) {
            return X86;
        } else {
            return ARMEABI;
        }

    }

    public static boolean load(Context context) {
        // First pass: load a copy left by an earlier run. A failure here is only logged, and the
        // second pass then overwrites the file from the assets.
        for (int i = 0; i < LIBARY_VERSION; i++) {
            File file = getLibraryFile(context, i);
            if (file == null) {
                continue;
            } else if (file.exists()) {
                try {
                    TLog.info(TAG, "start load from asset");
                    System.load(file.getAbsolutePath());
                    TLog.info(TAG, "load succces :" + file.getAbsolutePath());
                    return true;
                } catch (Throwable e) {
                    TLog.info(TAG, e.getMessage(), e);
                }
            }
        }

        TLog.info(TAG, "start copy form asset and load");
        boolean fileBack = false;
        AssetManager assetManager = context.getAssets();
        for (int i = 0; i < LIBARY_VERSION; i++) {
            File file = getLibraryFile(context, i);
            if (file == null) {
                continue;
            } else {
                // With an x86 ABI the asset path is libs/x86/libnetworkhelper-1.so.
                String pathSrc = "libs/" + getCPUArchitectureDirName() + "/" + getLibaryName();
                try {
                    TLog.info(TAG, "start copy from:" + pathSrc);
                    // openFileOutput writes into the same getFilesDir() directory that
                    // getLibraryFile uses, so passing only the name puts the copy at file's path.
                    doCopy(context, assetManager, pathSrc, file.getName());
                    if (file.exists()) {
                        System.load(file.getAbsolutePath());
                        TLog.info(TAG, "load succces :" + file.getAbsolutePath());
                        fileBack = true;
                        break;
                    } else {
                        Log.w(TAG, "copy fail.");
                    }
                } catch (Throwable e) {
                    // With the copy removed, the next call's first pass finds nothing to load and
                    // copies afresh.
                    delateFile(file);
                    TLog.info(TAG, e.getMessage(), e);
                    e.printStackTrace();
                }
            }
        }
        return fileBack;
    }

    /**
     * If deletion fails, the file is scheduled for removal when the VM exits; exceptions are
     * ignored.
     */
    public static void delateFile(File downloadedOutFile) {
        try {
            if (!downloadedOutFile.delete()) {
                downloadedOutFile.deleteOnExit();
            }
        } catch (Exception ignored) {
        }

    }

    private static void doCopy(Context context, AssetManager assetManager, String pathSrc, String file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(pathSrc);
            // MODE_PRIVATE replaces any existing file of that name.
            out = context.openFileOutput(file, Context.MODE_PRIVATE);
            copy(in, out);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static void closeQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until end of stream; closing both streams is left to the caller.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while (-1 != (read = in.read(buffer))) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Only index 0 is mapped, to <filesDir>/libnetworkhelper-1.so. Null is returned for any other
     * index, when the directory cannot be created, or on any throwable.
     */
    public static File getLibraryFile(Context context, int version) {
        switch (version) {
            case 0:
                try {
                    File dir = context.getFilesDir();

                    Log.i(TAG, "dir path:" + (dir == null ? "NULL" : dir.getAbsolutePath()));
                    if (dir != null && !dir.exists()) {
                        if (dir.mkdirs() == false) {
                            return null;
                        }
                    }
                    if (dir != null && dir.exists()) {
                        return new File(dir, getLibaryName());
                    } else {
                        return null;
                    }
                } catch (Throwable ignored) {
                    return null;
                }

        }
        return null;
    }
}
