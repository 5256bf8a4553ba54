package com.tencent.qt.alg.fs;

import java.io.File;

/**
 * 文件缓存检测
 */
public final class CacheChecker {

	/**
	 * 判断文件是否过期
	 * @param file 文件
	 * @param ttl 文件过期时间
	 * @return 是否过期
	 */
	public static boolean isStale(File file, long ttl) {
		long now = 1000 * (System.currentTimeMillis() / 1000);
		long expires = file.lastModified();
		long age = now - expires;

		return age < 0 || age >= ttl;
	}
}
