/*
 * Builds and tracks the app's folder tree described by a DirectroyContext. The single instance
 * walks the tree depth-first, creates each folder on disk and records it as a (level, File) entry
 * in an in-memory list. Lookups by level scan that list, so a folder can only be found after it
 * has been registered. Folders that already exist and are marked checked have their stale files
 * purged, using the folder's size value as the expiry age.
 */
package com.tencent.qt.sns.utils;

import com.tencent.common.log.TLog;
import com.tencent.qt.alg.fs.CacheChecker;
import com.tencent.qt.alg.fs.Directory;
import com.tencent.qt.alg.fs.DirectroyContext;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qtcf.step.CFContext;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.LinkedList;

public class CDirectoryManager {

    static private CDirectoryManager instance = null;
    private DirectroyContext context;
    private LinkedList<DirectoryEntry> entries;

    private CDirectoryManager(DirectroyContext context) {
        this.context = context;
        this.entries = new LinkedList<DirectoryEntry>();
    }

    /**
     * Lazily creates the singleton under the class lock. The tree is built only once: the instance
     * is assigned before createDirectories runs, so a false result from it is not retried.
     */
    synchronized static public CDirectoryManager getInstance() {
        if (instance == null) {
            String tcRoot = "Tencent" + File.separator + "Gamer";
            instance = new CDirectoryManager(new CDoubiDirectoryContext(CFContext.getContext(), tcRoot));
            instance.createDirectories();
        }
        return instance;
    }

    public boolean createDirectories() {
        return createDirectory(this.context.getRoot(), true);
    }

    /**
     * Returns the first registered folder with this level. It returns null for an unknown level
     * and for any level of 0 or below, and when levels repeat the earliest registration wins.
     */
    public File getDirectory(int type) {
        if (type > 0) {
            for (DirectoryEntry entry : entries) {
                if (entry.type == type) {
                    return entry.dir;
                }
            }
            return null;
        }
        return null;
    }

    public String getDirectoryPath(int type) {
        File dir = getDirectory(type);
        // Gives an empty string, not null, when no folder is registered for the level.
        return (dir == null ? "" : dir.getAbsolutePath());
    }

    /**
     * Deletes only regular files directly inside dir that CacheChecker reports as stale for
     * expireTime, and does not descend into subfolders. A failed delete is logged and the loop
     * moves on to the next file.
     */
    private void deleteExpiredFiles(File dir, final long expireTime) {
        final File[] filesToDelete = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile()
                        && CacheChecker.isStale(pathname, expireTime);
            }
        });
        if (!CollectionUtils.isArrayEmpty(filesToDelete)) {
            for (int i = 0; i < filesToDelete.length; i++) {
                if (!filesToDelete[i].delete()) {
                    TLog.warn(getClass().getName(), "error delete");
                }
            }
        }
    }

    /**
     * Builds the path from the parent's registered File, creates or cleans the folder, registers
     * it and then recurses into its children. Returns false when the parent is not registered,
     * when mkdirs fails or when any child fails.
     */
    private boolean createDirectory(Directory directory, boolean isRoot) {
        String dirPath = null;
        Directory parent = directory.getParent();
        if (parent == null) {
            dirPath = directory.getName();
        } else {
            File parentDir = getDirectory(parent.getLevel());
            if (parentDir != null) {
                dirPath = parentDir.getAbsolutePath() + File.separator + directory.getName();
            }
        }
        if (dirPath == null) {
            return false;
        }
        File currDir = new File(dirPath);
        boolean result = true;
        if (!currDir.exists()) {
            result = currDir.mkdirs();
        } else if (isRoot && directory.isChecked()) {
            deleteExpiredFiles(currDir, directory.getSize());
        }
        if (!result) {
            return false;
        }
        // Must be registered before the children are processed, because each child looks up this
        // entry by level to build its own path.
        entries.add(new DirectoryEntry(directory.getLevel(), currDir));
        Collection<Directory> children = directory.getChildren();
        if (children != null) {
            for (Directory child : children) {
                // Stops at the first child that fails. Siblings created before it stay registered,
                // and the false result propagates up to the caller.
                result = createDirectory(child, true);
                if (result) {
                    continue;
                }
                break;
            }
        }
        return result;
    }

    private static class DirectoryEntry {
        public DirectoryEntry(int type, File dir) {
            this.type = type;
            this.dir = dir;
        }

        int type;
        File dir;
    }
}
