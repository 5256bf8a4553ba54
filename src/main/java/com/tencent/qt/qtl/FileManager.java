/*
 * Resolves, creates and caches the app's base storage directory. getBaseDir uses double-checked
 * locking on the volatile field, so resolution runs once even when several threads make the first
 * call together.
 */
package com.tencent.qt.qtl;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.tencent.common.base.BaseApp;
import com.tencent.common.log.TLog;

import java.io.File;

public class FileManager {
	public static final String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

	private static volatile File cachedDir;

    public static File getBaseDir() {
        if (cachedDir == null) {
            synchronized (FileManager.class) {
                if (cachedDir == null) {
                    cachedDir = resolveBaseDir();
                }
            }
        }
        return cachedDir;
    }

	private static File resolveBaseDir() {
        if (Build.VERSION.SDK_INT >= 23) {
            Context context = BaseApp.getInstance();
            File cacheDir = context.getExternalFilesDir(null);
            if (cacheDir != null) {
                // getExternalFilesDir usually ends in a "files" child, as in
                // .../Android/data/<package>/files, so its parent, the package folder, is used
                // instead.
                if (!cacheDir.getAbsolutePath().endsWith(context.getPackageName())) {
                    return ensureDir(cacheDir.getParentFile());
                }
                return ensureDir(cacheDir);
            }
        }
        // Reached below API 23, or when the external files dir is null: a fixed tencent/Qtl folder
        // on shared storage is used.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        String app_dir = path + File.separator + "tencent" + File.separator + "Qtl" + File.separator;
        File file = new File(app_dir);
        return ensureDir(file);
    }
	
	private static File ensureDir(File file) {
		if (!file.exists()) {
			boolean result = file.mkdirs();
			// A failed mkdirs is only logged, and the File is returned anyway.
			if (!result) {
				TLog.e("FileManager", "Make dirs error !" + file.getAbsolutePath());
			}
		}
		return file;
	}
}
