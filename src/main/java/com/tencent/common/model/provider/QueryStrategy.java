/*
 * Query strategies that choose between cache and network, with a parser that matches names without
 * regard to case.
 */
package com.tencent.common.model.provider;

import android.text.TextUtils;

/**
 * 统一查询策略
 */
public enum QueryStrategy {
	CachePriority,    // cache net
	CacheThenNetwork, // cache,net
	CacheOnly,        // only cache
	NetworkOnly,      // only net
	NetworkWithoutCache;

	/**
	 * Null or empty input and unknown names return null; matching ignores case, so "cacheonly"
	 * gives CacheOnly.
	 */
	public static QueryStrategy parse(String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}
		QueryStrategy[] values = QueryStrategy.values();
		for (QueryStrategy value : values) {
			if (value.name().toLowerCase().equals(content.toLowerCase())) {
				return value;
			}
		}
		return null;
	}
}
