// Stand-in for the download library's FileSystem (pi.android), which cannot be had: the app's
// directories for a named purpose, made when missing.
package pi.android;

import android.content.Context;

import java.io.File;

public class FileSystem {

	/** The external cache dir's sub-directory when there is one, else the internal cache's. */
	public static File getProperCacheDirectory(Context context, String name) {
		File base = context.getExternalCacheDir();
		if (base == null) {
			base = context.getCacheDir();
		}
		return ensure(new File(base, name));
	}

	/** The sub-directory of the app's internal files dir. */
	public static File getInternalDirectory(Context context, String name) {
		return ensure(new File(context.getFilesDir(), name));
	}

	private static File ensure(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
