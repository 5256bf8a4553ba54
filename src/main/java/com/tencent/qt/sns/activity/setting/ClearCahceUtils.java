/*
 * Static helpers for the cache screen: a KB, MB or GB label for a byte count, a size total for a
 * directory tree, and emptying a directory tree.
 */
package com.tencent.qt.sns.activity.setting;

import com.tencent.common.log.TLog;

import java.io.File;
import java.text.DecimalFormat;

public class ClearCahceUtils {

	/**
	 * 把字节数转换为 KB、MB 或 GB 表示的字符串
	 */
	public static String formatSize(long dir) {
		String size = "";
		try {
			// Below 10 bytes shows 0KB, and below 1024 shows 1KB. Larger values use two decimals:
			// 1536 becomes 1.50KB and 3145728 becomes 3.00MB.
			if (dir < 10) {
				size = "0KB";
			} else if (dir < 1024) {
				size = "1KB";
			} else if (dir < 1024 * 1024) {
                size = new DecimalFormat("###.00").format(dir * 1.0 / 1024) + "KB";
            } else if (dir < 1024 * 1024 * 1024) {
                size = new DecimalFormat("###.00").format(dir * 1.0 / (1024 * 1024)) + "MB";
            } else {
                size = new DecimalFormat("###.00").format(dir * 1.0 / (1024 * 1024 * 1024)) + "GB";
            }
		} catch (Exception ex) {
			TLog.logException(ex);
		}
		
		return size;
	}

	/**
	 * Recursively adds the lengths of files under dir, skipping any file whose name contains .zip.
	 * A directory that cannot be listed adds 0, and any exception turns the whole result into 0.
	 */
	public static long calculateDirSize(File dir) {
		long size = 0;
		try {

			File[] files = dir.listFiles();
			if (files != null) {
    			for(File f : files) {
    				if (f.isDirectory()) {
                        size += calculateDirSize(f);
    				}
    				else {
                        if (!f.getName().contains(".zip")) {
                            size += f.length();
                        }
                    }
    			}
			}

		} catch (Exception e) {
			size = 0;
		}
		
		return size;
	}

    /**
     * 递归删除文件夹中的文件, 文件夹本身保留
     */
    public static boolean deleteRecursively(File file) {
        // Deletes files and descends into directories but never deletes a directory. It returns
        // false for null, a missing path or an unlistable directory. Otherwise a directory yields
        // true whatever its children did, and a file yields its delete result.
        boolean res = false;
        if (file == null || !file.exists()) {
            return res;
        }
        if (file.isFile()) {
            res = file.delete();
        } else {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null) {
                    return res;
                }
                for(int i = 0; i < files.length; ++i) {
                    deleteRecursively(files[i]);
                }
            }
            res = true;
        }
        return res;
    }
}
