/*
 * Loads every regular file ending in ".cfg" from a fixed folder on external storage into one
 * shared Properties object, then reads three boolean switches from it. All files merge into the
 * same object, so a key seen in a later file replaces the value from an earlier one, and listFiles
 * does not promise any order. The switches are only refreshed when loadConfigs reaches its end.
 */
package com.tencent.qt.sns.constants;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qt.alg.util.IOUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 为应用加入多个配置文件的功能。
 */
public class AppConfig {
	/**
	 * Shared by getProperties and loadConfigs; keys from every loaded file accumulate here and are
	 * never cleared.
	 */
	@Deprecated
	public static final Properties properties = new Properties();
	/**
	 * Built once when the class loads, from the external storage root plus a fixed relative path
	 * ending in a slash.
	 */
	public static final String externalConfigDir = Environment.getExternalStorageDirectory().getPath() + "/tencent/Gamer/";
	/**
	 * Stays false unless a non-empty debug_mode value is found, because applyDebugFlags leaves a
	 * flag untouched when its key is absent.
	 */
	private static boolean debugMode = false;
	private static boolean dbDebug = false;
	private static boolean picWallDebug = false;
	
	public static final Properties getProperties(){
		return properties;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	/**
	 * 读取相应的配置文件
	 */
	public static void loadConfigs() {
		File file = new File(externalConfigDir);
		// A missing folder returns before applyDebugFlags, so the flags keep whatever values they
		// already had.
		if (!file.exists())
			return;

		File[] cfgFiles = file.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				if (!pathname.isFile() || !pathname.getName().endsWith(".cfg"))
					return false;
				return true;
			}
		});

		// listFiles gives null when the path is not a readable directory.
		if (cfgFiles == null) return;
		for (File cfgFile : cfgFiles) {

			if (cfgFile.exists()) {
				InputStreamReader isr = null;
				try {
					isr = new InputStreamReader(new FileInputStream(cfgFile), "UTF-8");
					properties.load(isr);
				} catch (Exception e) {
					// A file that cannot be opened or parsed is logged and skipped, and the loop
					// goes on to the next file.
					e.printStackTrace();
				} finally {
					IOUtils.closeQuietly(isr);
				}
			}
		}
		// Runs after all files are merged, so each flag reflects the last file that set its key.
		applyDebugFlags();
		Log.d("AppConfig", "Properties:" + properties);
	}

	/**
	 * 解析某些配置信息，用于部分功能的开启和关闭
	 */
	private static void applyDebugFlags() {
		try {
			String value = properties.getProperty("debug_mode");
			// parseBoolean gives true only for "true" in any letter case; any other non-empty text
			// such as "1" or "yes" sets the flag to false.
			if (!TextUtils.isEmpty(value))
				debugMode = Boolean.parseBoolean(value.trim());

			value = properties.getProperty("db_debug");
			if (!TextUtils.isEmpty(value))
				dbDebug = Boolean.parseBoolean(value.trim());

			value = properties.getProperty("pic_wall_debug");
			if (!TextUtils.isEmpty(value)) {
				picWallDebug = Boolean.parseBoolean(value.trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
