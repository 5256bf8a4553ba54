/*
 * Typed getters over a parsed JSON map that catch every exception, including a null map, a wrong
 * type or a bad number, print it and return the default. Scalar getters treat a null value like a
 * missing key. The list and map getters use containsKey instead, so a key mapped to null returns
 * null rather than the default. The getValue and optString overloads only forward to these
 * getters.
 */
package com.tencent.qt.sns.activity.info.ex.framework;

import java.util.List;
import java.util.Map;

public class JsonUtil {

	public static Integer getInteger(Map<String, Object> jsonObj, String key) {
		return getInteger(jsonObj, key, Integer.valueOf(0));
	}
	
	/**
	 * Integers are returned as is; other values go through toString and parseInt, so Long 5 gives
	 * 5, while Double 3.0 gives "3.0", which fails to parse and leaves the default.
	 */
	public static Integer getInteger(Map<String, Object> jsonObj, String key, Integer defValue) {
		Integer value = defValue;
		try {
			Object objValue = jsonObj.get(key);
			if (objValue == null) {
				return value;
			}
			else if (objValue instanceof Integer) {
				value = (Integer)objValue;
			}
			else {
				value = Integer.parseInt(objValue.toString());
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static String getString(Map<String, Object> jsonObj, String key) {
		return getString(jsonObj, key, null);
	}
	
	/**
	 * Any non-null value is converted with toString, so Integer 7 yields "7".
	 */
	public static String getString(Map<String, Object> jsonObj, String key,
			String defValue) {
		String value = defValue;
		try {
			Object objValue = jsonObj.get(key);
			if (objValue == null) {
				return value;
			}
			else {
				value = objValue.toString();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static Boolean getBoolean(Map<String, Object> jsonObj, String key) {
		return getBoolean(jsonObj, key, Boolean.FALSE);
	}
	
	public static Boolean getBoolean(Map<String,Object> jsonObj, String key, Boolean defValue) {
		Boolean value = defValue;
		try {
			// A key mapped to null counts as absent. A non-Boolean value yields the default.
			if (jsonObj.get(key) != null) {
				value = (Boolean)jsonObj.get(key);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * The cast checks only that the value is a List; element types are not checked, so a wrong
	 * element type surfaces later, where an element is used.
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> getMapList(Map<String, Object> jsonObj, String key, List<Map<String,Object>> defValue) {
		List<Map<String,Object>> value = defValue;
		try {
			if (jsonObj.containsKey(key)) {
				value = (List<Map<String,Object>>)jsonObj.get(key);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static List<Integer> getIntegerList(Map<String, Object> jsonObj, String key) {
		return getIntegerList(jsonObj, key, null);
	}
	
	@SuppressWarnings("unchecked")
	public static List<Integer> getIntegerList(Map<String, Object> jsonObj, String key, List<Integer> defValue) {
		List<Integer> value = defValue;
		try {
			if (jsonObj.containsKey(key)) {
				value = (List<Integer>)jsonObj.get(key);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static <T> List<T> getList(Map<String, Object> jsonObj, String key) {
		return getList(jsonObj, key, null);
	}
	
	@SuppressWarnings("unchecked")
	public static <T> List<T> getList(Map<String, Object> jsonObj, String key, List<T> defValue) {
		List<T> value = defValue;
		try {
			if (jsonObj.containsKey(key)) {
				value = (List<T>)jsonObj.get(key);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * A present value that is not a Map throws ClassCastException inside the try, so the default
	 * is returned.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getMap(Map<String, Object> jsonObj, String key, Map<String, Object> defValue) {
		Map<String, Object> value = defValue;
		try {
			if (jsonObj.containsKey(key)) {
				value = (Map<String,Object>)jsonObj.get(key);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static Map<String, Object> getMap(Map<String, Object> jsonObj, String key) {
		return getMap(jsonObj, key, null);
	}

	public static String getValue(Map<String, Object> jsonObj, String key, String defValue) {
		return getString(jsonObj, key, defValue);
	}

	/**
	 * getInteger cannot return null here, since the boxed default and every value it assigns are
	 * non-null, so the unboxing cannot fail.
	 */
	public static int getValue(Map<String, Object> jsonObj, String key, int defValue) {
		return getInteger(jsonObj, key, defValue);
	}

	public static String optString(Map<String, Object> jsonObj, String key, String defValue) {
		return getString(jsonObj, key, defValue);
	}

	public static boolean getValue(Map<String, Object> jsonObj, String key, boolean defValue) {
		return getBoolean(jsonObj, key, defValue);
	}
}
