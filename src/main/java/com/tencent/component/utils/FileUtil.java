/*
 * Deletes files and directory trees, and resolves per-app directories on external storage,
 * creating them as needed. getExternalDirectory checks that storage is mounted, asks
 * ExternalAppDirs for a '-ext' cache or files/cache base, then creates the requested subdirectory
 * under a shared lock. isExternalStorageMounted and the broadcast receiver both write the volatile
 * externalStorageState. Failures to create directories are logged, and some of them return null.
 */
package com.tencent.component.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class FileUtil {
    
    private static final String TAG = "FileUtil";

    /**
     * 递归删除文件和文件夹
     * 
     * @param file 要删除的根目录
     */
    public static void deleteFile(File file) {
        // Passes false, so directories are removed together with their contents.
        deleteFile(file, false);
    }

    /**
     * 递归删除文件和文件夹
     * 
     * @param file 要删除的根目录
     * @param isStillFileDir 是否保留文件夹
     */
    public static void deleteFile(File file, boolean isStillFileDir) {
        // A null or nonexistent path returns at once, with nothing logged.
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isFile()) {
            if (!file.delete()) {
                Log.w(TAG, "file delete failure");
            }
        } else {
            // listFiles returns null when the directory can't be listed; then neither its children
            // nor the directory itself are deleted.
            File files[] = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    // Children go before the parent because File.delete fails on a non-empty
                    // directory; with isStillFileDir true, every nested directory is kept too,
                    // leaving an empty tree.
                    deleteFile(f, isStillFileDir);
                }
                if (!isStillFileDir) {
                    if (!file.delete()) {
                        Log.w(TAG, "file delete failure");
                    }
                }
            }
        }
    }
    
    /**
     * An interface with no methods; FILE_COMPARATOR is its shared anonymous instance.
     */
    public static interface FileComparator {
    	
    }
    
    public static final FileComparator FILE_COMPARATOR = new FileComparator() {};
    
    /**
     * Guards the recheck and creation of target directories in getExternalDirectory across
     * threads.
     */
    private static final Object lock = new Object();
    
    /**
     * Refreshes the cached state, which isExternalStorageMounted also updates, whenever it
     * receives a broadcast.
     */
    private static BroadcastReceiver storageStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FileUtil.externalStorageState = Environment.getExternalStorageState();
        }
    };
    
    private static volatile boolean initialized = false;
    
    /**
     * Last state read by isExternalStorageMounted or the receiver; volatile so a write on one
     * thread is seen on others.
     */
    private static volatile String externalStorageState = null;
    
    private static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
    
    public static String getExternalDirectory(Context context, String subdir) {
        return getExternalDirectory(context, subdir, false);
    }
    
    public static String getExternalDirectory(Context context, String subdir, boolean isInnerStoreOnly) {
        // Null when storage is not mounted or the base directory can't be made, and that null is
        // returned to the caller.
        String baseDir = getExternalBaseDir(context, isInnerStoreOnly);
        if (baseDir == null) {
            return null;
        }
        // A null or empty subdir returns the base directory itself, with no creation step.
        if (isEmpty(subdir)) {
            return baseDir;
        }
        File targetDir = new File(baseDir + File.separator + subdir);
        
        // Fast path: an existing directory skips the lock entirely.
        if (!targetDir.exists() || !targetDir.isDirectory()) {

            synchronized (lock) {
                // Rechecked under the lock; if the path is a plain file it is deleted first so
                // mkdirs can put a directory in its place.
                if (!targetDir.isDirectory()) {
                    FileUtil.deleteFile(targetDir);
                    boolean succ = targetDir.mkdirs();
                    if (!succ) {
                        // Failure is only logged; the path is still returned, so callers can't
                        // assume it exists.
                        Log.w(TAG, "Unable to create external media directory " + baseDir);
                    }
                } else if (!targetDir.exists()) {
                    boolean succ = targetDir.mkdirs();
                    if (!succ) {
                        Log.w(TAG, "Unable to create external media directory " + baseDir);
                    }
                }
            }
        }
        return targetDir.getAbsolutePath();
    }    
    
    private static String getExternalBaseDir(Context context, boolean isInnerStoreOnly) {
        String externalBaseDir = null;
        // Without mounted storage no base is looked up and null results.
        if (isExternalStorageMounted()) {
            File base = null;
            // Both branches pass true, so both use hand-built '-ext' paths: for package p, false
            // gives Android/data/p-ext/cache and true gives Android/data/p-ext/files/cache.
            if (!isInnerStoreOnly) {
                base = ExternalAppDirs.getExternalCacheDir(context, true);
            } else {
                base = ExternalAppDirs.getExternalFilesDir(context, "cache", true);
            }
            if (base != null) {
                externalBaseDir = base.getAbsolutePath();
            }
        }
        return externalBaseDir;
    }
    
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // The state is read on every call, so a later unmount or remount is seen.
        externalStorageState = state;
        return Environment.MEDIA_MOUNTED.equals(state);
    }
    
    
    // App directories under <external storage>/Android/data
    static class ExternalAppDirs {
        /**
         * Resolved once when the class loads, from the external storage root at that moment.
         */
        private static final File rootDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        public static File getRootDir() {
            return rootDir;
        }
        
        public static File getCacheDir(String packageName) {
            return new File(new File(rootDir, packageName), "cache");
        }
        
        public static File getFilesDir(String packageName) {
            return new File(new File(rootDir, packageName), "files");
        }
        
        public static File getExternalCacheDir(Context context, boolean isInnerStoreOnly) {
            // The path is built by hand when forced or when PlatformUtil.version() is below 8;
            // otherwise Context.getExternalCacheDir is used.
            if (isInnerStoreOnly || PlatformUtil.version() < 8) {
                // The class-level lock serializes the exists-then-mkdirs sequence and is shared
                // with getExternalFilesDir.
                synchronized (ExternalAppDirs.class) {
                    File externalCacheDir = getCacheDir(context.getPackageName() + (isInnerStoreOnly ? "-ext" : ""));

                    if (!externalCacheDir.exists()) {
                        try {
                            // .nomedia goes in Android/data before the directory is made; if
                            // createNewFile returns false or throws, that is only logged or
                            // printed.
                            File noMediaFile = new File(getRootDir(), ".nomedia");
                            if (!noMediaFile.createNewFile()) {
                                Log.w("InnerEnvironment", "Unable to create failure");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // A null return here makes getExternalBaseDir yield null too.
                        if (!externalCacheDir.mkdirs()) {
                            Log.w("InnerEnvironment", "Unable to create external cache directory");
                            return null;
                        }
                    }
                    return externalCacheDir;
                }
            } else {
                // The platform method can return null, which flows up the same way.
                return context.getExternalCacheDir();
            }
        }

        public static File getExternalFilesDir(Context context, String type, boolean isInnerStoreOnly) {
            // Same choice between the hand-built path and the platform method as for the cache
            // directory.
            if (isInnerStoreOnly || PlatformUtil.version() < 8) {
                synchronized (ExternalAppDirs.class) {
                    File extFilesDir = getFilesDir(context.getPackageName() + (isInnerStoreOnly ? "-ext" : ""));

                    if (!extFilesDir.exists()) {
                        try {
                            File noMediaFile = new File(getRootDir(), ".nomedia");
                            if (!noMediaFile.createNewFile()) {
                                Log.w("InnerEnvironment", "Unable to create external files directory");
                            }
                        } catch (IOException e) {
                            // IGNORE

                        }
                        if (!extFilesDir.mkdirs()) {
                            Log.w("InnerEnvironment", "Unable to create external files directory");
                            return null;
                        }
                    }

                    // A null type returns the files root; otherwise a type subdirectory such as
                    // "cache" is created under it.
                    if (type == null) {
                        return extFilesDir;
                    }

                    File finalFile = new File(extFilesDir, type);
                    if (!finalFile.exists()) {
                        // Failure to create the type subdirectory also yields null.
                        if (!finalFile.mkdirs()) {
                            Log.w("InnerEnvironment", "fill util op failure");
                            return null;
                        }
                    }
                    return finalFile;
                }
            } else {
                return context.getExternalFilesDir(type);
            }
        }
       
    }

}
