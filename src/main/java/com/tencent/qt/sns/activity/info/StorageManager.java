/*
 * Collects at most two storages, the internal one first and then the external one, and sizes each
 * with StatFs. A storage is left out when its root is null or StatFs cannot read it, so the list
 * may be empty.
 */
package com.tencent.qt.sns.activity.info;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.tencent.qtcf.step.CFContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storages a video cache can be put on: the phone's own storage (the app's files folder)
 * and, when one is mounted, the shared external storage, each with its size and free space.
 */
public class StorageManager {

    public static class StorageInfo {
        public String path;
        public boolean isInner;
        public long totalSize;
        public long availableSize;
    }

    public static List<StorageInfo> getStorageList() {
        List<StorageInfo> list = new ArrayList<StorageInfo>();
        Context context = CFContext.getContext();
        if (context != null && context.getFilesDir() != null) {
            StorageInfo inner = create(context.getFilesDir(), true);
            if (inner != null) {
                list.add(inner);
            }
        }
        // Only the exact MEDIA_MOUNTED state counts. A read-only mount has a different state and
        // is skipped.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            StorageInfo ext = create(Environment.getExternalStorageDirectory(), false);
            if (ext != null) {
                list.add(ext);
            }
        }
        return list;
    }

    /**
     * Gives the same list as getStorageList.
     */
    public static List<StorageInfo> getStorages() {
        return getStorageList();
    }

    private static StorageInfo create(File root, boolean inner) {
        if (root == null) {
            return null;
        }
        try {
            StatFs stat = new StatFs(root.getAbsolutePath());
            StorageInfo info = new StorageInfo();
            info.path = root.getAbsolutePath();
            info.isInner = inner;
            // Sizes are in bytes: block count times block size. For example, 1000 blocks of 4096
            // bytes give 4096000.
            info.totalSize = stat.getBlockCountLong() * stat.getBlockSizeLong();
            info.availableSize = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            return info;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
