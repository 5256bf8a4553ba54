/*
 * Guards the shared cache pool from Pool.Factory against empty keys and null values, and reads
 * entries back as booleans or ints. Empty keys are ignored on put and remove, and read as null.
 * getBoolean and getInt accept either the boxed type or a string converted by NumUtil. Anything
 * else, or a logged exception, gives false or 0.
 */
package com.tencent.qt.sns.utils;

import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.common.util.NumUtil;
import com.tencent.tgp.cache.Pool;

import java.io.Serializable;

public class PoolHelper {
	public static void put(String key, Serializable value) {
		if (TextUtils.isEmpty(key) || value == null) {
			return;
		}
		
		Pool.Factory.getPool().put(key, value);
	}
	
	public static Serializable get(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		
		return (Serializable) Pool.Factory.getPool().get(key);
	}
	
	public static void remove(String key) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		
		Pool.Factory.getPool().remove(key);
	}
	
	public static boolean getBoolean(String key) {
		try {
			Serializable s = get(key);
			
			if (s instanceof Boolean) {
				return (Boolean) s;
			}
			
			if (s instanceof String) {
				return NumUtil.toBoolean((String) s);
			}
			
		} catch (Exception e) {
			TLog.logException("PoolHelper", "", e);
		}
		
		return false;
	}
	
	public static int getInt(String key) {
		try {
			Serializable s = get(key);
			
			if (s instanceof Integer) {
				return (Integer) s;
			}
			
			if (s instanceof String) {
				return NumUtil.toInt((String) s);
			}
			
		} catch (Exception e) {
			TLog.logException("PoolHelper", "", e);
		}
		
		return 0;
	}
}
