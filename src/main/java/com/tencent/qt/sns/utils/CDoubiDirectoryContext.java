/*
 * Describes the folder tree that CDirectoryManager builds. The root sits under external storage,
 * or under the app's private files folder when storage is not mounted. It has eight top-level
 * folders plus a history folder nested under user. Each folder's level comes from its CDirType
 * value, which is the key CDirectoryManager uses for lookups.
 */
package com.tencent.qt.sns.utils;

import android.content.Context;
import android.os.Environment;

import com.tencent.qt.alg.fs.Directory;
import com.tencent.qt.alg.fs.DirectroyContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CDoubiDirectoryContext extends DirectroyContext {
	Context context;
	public CDoubiDirectoryContext(Context context,String dir) {
		// Must be set before initRoot runs, because the override reads it to reach the private
		// files folder.
		this.context = context;
		initRoot(dir);
	}
	@Override
	public void initRoot(String dirPath) {
		if (!Environment.getExternalStorageState()
				.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			super.initRoot(context.getFilesDir().getAbsolutePath()
					+ File.separator + dirPath);
		} else {
			super.initRoot(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator + dirPath);
		}
	}

	@Override
	protected Collection<Directory> buildChildren() {
		List<Directory> dirList = new ArrayList<Directory>();
		dirList.add(buildDirectory(CDirType.log));
		dirList.add(buildDirectory(CDirType.cache));
		dirList.add(buildDirectory(CDirType.image));
		dirList.add(buildDirectory(CDirType.search));
		dirList.add(buildDirectory(CDirType.skin));
		dirList.add(buildDirectory(CDirType.crash));
		Directory d = buildDirectory(CDirType.user);
		dirList.add(d);
		d.addChild(buildDirectory(CDirType.history));
		dirList.add(buildDirectory(CDirType.account));

		return dirList;
	}

	private Directory buildDirectory(CDirType type) {
		Directory d = new Directory(type.toString(), null);
		d.setLevel(type.value());
		if (type.equals(CDirType.cache)) {
			d.setChecked(true);
			// One day in milliseconds (1000*60*60*24 = 86,400,000). CDirectoryManager passes this
			// value as the expiry age when it purges the existing cache folder.
			d.setSize((long) 1000 * 60 * 60 * 24);
		}
		return d;
	}
}
