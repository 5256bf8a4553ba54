// Stand-in for the module update SDK's SystemLoadFactory (com.tencent.moduleupdate), which cannot be
// had: loads native libraries, an updated module's copy first. Updated modules live under
// <cache directory>/modules/<module>/; no update server is contacted here, so none ever arrives
// and an update check only logs. Without an updated copy a library is loaded from the app's own
// libraries (System.loadLibrary).
package com.tencent.moduleupdate;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

public class SystemLoadFactory {

	private static SystemLoadFactory instance;

	private boolean updateEnabled = true;
	private boolean loadEnabled = true;
	private String cachePath;

	public static synchronized SystemLoadFactory getInstance() {
		if (instance == null) {
			instance = new SystemLoadFactory();
		}
		return instance;
	}

	public synchronized void setUpdateConfig(boolean updateEnabled, boolean loadEnabled) {
		this.updateEnabled = updateEnabled;
		this.loadEnabled = loadEnabled;
	}

	/** Keeps the cache directory; without one there is no place for modules, and setup fails. */
	public synchronized boolean init(String cachePath, String host, int port, String reportHost, String path, Context context) {
		this.cachePath = cachePath;
		return cachePath != null;
	}

	public boolean loadLibrary(String moduleName, String fileName) {
		File updated = moduleDir(moduleName) == null ? null : new File(moduleDir(moduleName), fileName);
		if (loadEnabled && updated != null && updated.isFile()) {
			try {
				System.load(updated.getAbsolutePath());
				return true;
			} catch (Throwable t) {
				ModuleUpdateLog.log("SystemLoadFactory.java", 0, 6, "ModuleUpdate", "load " + updated + " failed: " + t);
			}
		}
		return loadSystemLibrary(fileName);
	}

	/** Loads "libname.so" as the app's own library "name". */
	public boolean loadSystemLibrary(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return false;
		}
		String name = fileName;
		if (name.startsWith("lib")) {
			name = name.substring(3);
		}
		if (name.endsWith(".so")) {
			name = name.substring(0, name.length() - 3);
		}
		try {
			System.loadLibrary(name);
			return true;
		} catch (Throwable t) {
			ModuleUpdateLog.log("SystemLoadFactory.java", 0, 5, "ModuleUpdate", "loadLibrary " + name + " failed: " + t);
			return false;
		}
	}

	public void checkUpdate(String moduleName, String version, String[] files) {
		if (!updateEnabled) {
			return;
		}
		ModuleUpdateLog.log("SystemLoadFactory.java", 0, 4, "ModuleUpdate", "[checkUpdate] no update server, module = "
				+ moduleName + " version = " + version + " stays");
	}

	/** The directory of the module's updated copy when all its files are there, else "". */
	public String getModuleFilePath(Context context, String moduleName, List<String> files) {
		File dir = moduleDir(moduleName);
		if (dir == null || files == null || files.isEmpty()) {
			return "";
		}
		for (String file : files) {
			if (!new File(dir, file).isFile()) {
				return "";
			}
		}
		return dir.getAbsolutePath();
	}

	private synchronized File moduleDir(String moduleName) {
		if (cachePath == null || TextUtils.isEmpty(moduleName)) {
			return null;
		}
		return new File(new File(cachePath, "modules"), moduleName);
	}
}
