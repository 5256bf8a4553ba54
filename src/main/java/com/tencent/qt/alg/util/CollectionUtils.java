/*
 * Null-tolerant emptiness checks: a null collection, array or byte array counts as empty, and
 * isNotEmpty is the exact negation of isEmpty.
 */
package com.tencent.qt.alg.util;

import java.util.Collection;

/**
 * 集合工具类
 */
public class CollectionUtils 
{
	public static boolean isNotEmpty(Collection<?> collection)
	{
		return !(collection == null || collection.size() == 0);
	}
	
	public static boolean isEmpty(Collection<?> collection)
	{
		return (collection == null || collection.size() == 0);
	}
	
	public static boolean isArrayEmpty(Object[] array)
	{
		return (array == null || array.length == 0);
	}
	
	public static boolean isBytesEmpty(byte[] bytes)
	{
		return (bytes == null || bytes.length == 0);
	}
}
